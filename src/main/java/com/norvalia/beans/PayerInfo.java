package com.norvalia.beans;

/**
 * A recharge report row, shown by RechargeReportAdapter. TrnReportRequest fills it through the
 * payer setters, TrnStatusRequest through the shorter ones, which set the same fields: payerAddress
 * the transaction no, payerName the date, payerMobile the mobile, payerPincode the amount,
 * payerCity the status, payerEmail the operator ref, itemCount the logo's drawable id.
 */
public class PayerInfo {

    private String payerAddress;
    private String payerName;
    private String payerMobile;
    private String payerPincode;
    private String payerCity;
    private String payerEmail;
    private int itemCount;
    private String payerState;
    private String payerCountry;

    public String getPayerAddress() { return payerAddress; }

    public void setPayerAddress(String payerAddress) { this.payerAddress = payerAddress; }

    public String getPayerName() { return payerName; }

    public void setPayerName(String payerName) { this.payerName = payerName; }

    public String getPayerMobile() { return payerMobile; }

    public void setPayerMobile(String payerMobile) { this.payerMobile = payerMobile; }

    public String getPayerPincode() { return payerPincode; }

    public void setPayerPincode(String payerPincode) { this.payerPincode = payerPincode; }

    public String getPayerCity() { return payerCity; }

    public void setPayerCity(String payerCity) { this.payerCity = payerCity; }

    public String getPayerEmail() { return payerEmail; }

    public void setPayerEmail(String payerEmail) { this.payerEmail = payerEmail; }

    public int getItemCount() { return itemCount; }

    public void setItemCount(int itemCount) { this.itemCount = itemCount; }

    public String getPayerState() { return payerState; }

    public void setPayerState(String payerState) { this.payerState = payerState; }

    public String getPayerCountry() { return payerCountry; }

    public void setPayerCountry(String payerCountry) { this.payerCountry = payerCountry; }

    public void setId(String id) { this.payerAddress = id; }

    public void setName(String name) { this.payerName = name; }

    public void setAmount(String amount) { this.payerMobile = amount; }

    public void setDate(String date) { this.payerPincode = date; }

    public void setStatusText(String statusText) { this.payerCity = statusText; }

    public void setImageResource(int imageResource) { this.itemCount = imageResource; }

    public void setRemark(String remark) { this.payerEmail = remark; }
}
