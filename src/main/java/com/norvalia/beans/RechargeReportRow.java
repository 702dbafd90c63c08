/*
 * Holds one report row as eight strings and one int behind plain accessors. Values are stored
 * exactly as passed, and no field is computed from another. Getters return null for unset strings
 * and 0 for an unset image id.
 */
package com.norvalia.beans;

/**
 * A recharge report row, shown by RechargeReportAdapter and filled by TrnReportRequest and
 * TrnStatusRequest: the transaction no, date, customer mobile, amount, status text, operator ref,
 * the operator logo's drawable id, and the discount percent and amount.
 */
public class RechargeReportRow {

    private String transactionNo;
    private String transactionDate;
    private String customerMobile;
    private String amount;
    private String statusText;
    private String operatorRef;
    /**
     * This is an int that defaults to 0, so a row never given an image id reports 0. A caller that
     * loads it as a resource needs a real id set first.
     */
    private int imageResource;
    /**
     * Percent and amount are kept apart as text. For example, a percent of "2" on an amount of
     * "500" is not turned into "10" here, so the caller must supply both.
     */
    private String discountPercent;
    private String discountAmount;

    public String getTransactionNo() { return transactionNo; }

    public void setTransactionNo(String transactionNo) { this.transactionNo = transactionNo; }

    public String getTransactionDate() { return transactionDate; }

    public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate; }

    public String getCustomerMobile() { return customerMobile; }

    public void setCustomerMobile(String customerMobile) { this.customerMobile = customerMobile; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getStatusText() { return statusText; }

    public void setStatusText(String statusText) { this.statusText = statusText; }

    public String getOperatorRef() { return operatorRef; }

    public void setOperatorRef(String operatorRef) { this.operatorRef = operatorRef; }

    public int getImageResource() { return imageResource; }

    public void setImageResource(int imageResource) { this.imageResource = imageResource; }

    public String getDiscountPercent() { return discountPercent; }

    public void setDiscountPercent(String discountPercent) { this.discountPercent = discountPercent; }

    public String getDiscountAmount() { return discountAmount; }

    public void setDiscountAmount(String discountAmount) { this.discountAmount = discountAmount; }
}
