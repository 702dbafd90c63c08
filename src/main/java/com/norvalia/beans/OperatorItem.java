package com.norvalia.beans;

/** A bank account to pay into (GetBankList): its bank id, bank name and account no. */
public class OperatorItem {

    private String id;
    private String bankName;
    private String accountNo;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getBankName() { return bankName; }

    public void setBankName(String bankName) { this.bankName = bankName; }

    public String getAccountNo() { return accountNo; }

    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
}
