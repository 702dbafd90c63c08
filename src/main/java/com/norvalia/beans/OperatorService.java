package com.norvalia.beans;

/**
 * An operator or service row (GetServiceList and the operator table): its service id, service name,
 * SMS code, service type, operator id, service mode and plan link.
 */
public class OperatorService {

    private String serviceId;
    private String serviceName;
    private String smsCode;
    private String serviceType;
    private String operatorId;
    private String serviceMode;
    private String planLink;

    public String getServiceId() { return serviceId; }

    public void setServiceId(String serviceId) { this.serviceId = serviceId; }

    public String getServiceName() { return serviceName; }

    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public String getSmsCode() { return smsCode; }

    public void setSmsCode(String smsCode) { this.smsCode = smsCode; }

    public String getServiceType() { return serviceType; }

    public void setServiceType(String serviceType) { this.serviceType = serviceType; }

    public String getOperatorId() { return operatorId; }

    public void setOperatorId(String operatorId) { this.operatorId = operatorId; }

    public String getServiceMode() { return serviceMode; }

    public void setServiceMode(String serviceMode) { this.serviceMode = serviceMode; }

    public String getPlanLink() { return planLink; }

    public void setPlanLink(String planLink) { this.planLink = planLink; }
}
