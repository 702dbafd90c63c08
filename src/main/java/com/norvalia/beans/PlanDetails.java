package com.norvalia.beans;

/**
 * An offline service transaction row (OfflineReportRequest): the transaction id, date, customer
 * mobile, amount, customer email, customer name, customer no, bill no, service name and the FILE
 * flag (0 hides the receipt download in OfflineTransactionAdapter), with type the status and
 * benefit the service type.
 */
public class PlanDetails {

    private String transactionId;
    private String transactionDate;
    private String customerMobile;
    private String amount;
    private String type;
    private String customerEmail;
    private String customerName;
    private String customerNo;
    private String billNo;
    private String serviceName;
    private String benefit;
    private int fileFlag;

    public String getTransactionId() { return transactionId; }

    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getTransactionDate() { return transactionDate; }

    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

    public String getCustomerMobile() { return customerMobile; }

    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public void setCustomerEmail(String customerEmail) { this.customerEmail = customerEmail; }

    public String getCustomerName() { return customerName; }

    public void setCustomerName(String customerName) { this.customerName = customerName; }

    public String getCustomerNo() { return customerNo; }

    public void setCustomerNo(String customerNo) { this.customerNo = customerNo; }

    public String getBillNo() { return billNo; }

    public void setBillNo(String billNo) { this.billNo = billNo; }

    public String getServiceName() { return serviceName; }

    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    public void setBenefit(String benefit) { this.benefit = benefit; }

    public int getFileFlag() { return fileFlag; }

    public void setFileFlag(int fileFlag) { this.fileFlag = fileFlag; }
}
