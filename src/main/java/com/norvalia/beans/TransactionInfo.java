package com.norvalia.beans;

/**
 * An entry of the DTH activation lists. DthActivationRequest keeps a box type in orderId/status,
 * a connection type in amount/date and a language in remarks/reference (id, then name).
 */
public class TransactionInfo {

    private String orderId;
    private String status;
    private String amount;
    private String date;
    private String remarks;
    private String reference;

    public String getOrderId() { return orderId; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getRemarks() { return remarks; }

    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getReference() { return reference; }

    public void setReference(String reference) { this.reference = reference; }
}
