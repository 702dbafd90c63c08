package com.norvalia.beans;

/**
 * An operator or service row (GetServiceList and the operator table) held in bank-account fields:
 * bankName the service id, accountNo the name, ifsc the SMS code, branch the service type, city
 * the operator id, holder the service mode and status the plan link.
 */
public class BankDetails {

    private String bankName;
    private String accountNo;
    private String ifsc;
    private String branch;
    private String city;
    private String holder;
    private String status;

    public String getBankName() { return bankName; }

    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountNo() { return accountNo; }

    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }

    public String getIfsc() { return ifsc; }

    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    public String getBranch() { return branch; }

    public void setBranch(String branch) { this.branch = branch; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getHolder() { return holder; }

    public void setHolder(String holder) { this.holder = holder; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
