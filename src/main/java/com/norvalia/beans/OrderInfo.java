/*
 * Holds two sets of string fields behind plain accessors: an order-style set (order no through
 * tracking id) and an operator-style set (operator code through wallet type). Nothing ties the two
 * sets together or checks their values. Each getter returns the last value set, or null, and one
 * getter reads another getter's field.
 */
package com.norvalia.beans;

/**
 * A received top-up row (ReceiveRequest) or a member transaction row (TopupListRequest). The
 * transfer adapters show paymentStatus, the TOPUPBY firm, also as the delivery column.
 */
public class OrderInfo {

    private String orderNo;
    private String customerId;
    private String totalAmount;
    private String orderDate;
    /**
     * Item count is a string, so it must be parsed before any counting or numeric sorting.
     */
    private String itemCount;
    private String paymentStatus;
    private String trackingId;

    /**
     * This second group is independent of the first, so a row may fill either group and leave the
     * other null.
     */
    private String operatorCode;
    private String operatorName;
    /**
     * Amount is stored as text: for example, "150.00" stays exactly as given, with no rounding.
     */
    private String amount;
    private String status;
    private String reference;
    private String recharge;
    private String wallet;
    private String walletType;

    public String getOrderNo() { return orderNo; }

    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }

    public String getCustomerId() { return customerId; }

    public void setCustomerId(String customerId) { this.customerId = customerId; }

    public String getTotalAmount() { return totalAmount; }

    public void setTotalAmount(String totalAmount) { this.totalAmount = totalAmount; }

    public String getOrderDate() { return orderDate; }

    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }

    public String getItemCount() { return itemCount; }

    public void setItemCount(String itemCount) { this.itemCount = itemCount; }

    public String getPaymentStatus() { return paymentStatus; }

    public void setPaymentStatus(String paymentStatus) { this.paymentStatus = paymentStatus; }

    /**
     * Has no field of its own and returns paymentStatus, so setPaymentStatus changes what both
     * getters return. For example, after setPaymentStatus("X"), getDeliveryDate() returns "X".
     */
    public String getDeliveryDate() { return paymentStatus; }

    public String getTrackingId() { return trackingId; }

    public void setTrackingId(String trackingId) { this.trackingId = trackingId; }

    public String getOperatorCode() { return operatorCode; }

    public void setOperatorCode(String operatorCode) { this.operatorCode = operatorCode; }

    public String getOperatorName() { return operatorName; }

    public void setOperatorName(String operatorName) { this.operatorName = operatorName; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getReference() { return reference; }

    public void setReference(String reference) { this.reference = reference; }

    public void setRecharge(String recharge) { this.recharge = recharge; }

    public void setWallet(String wallet) { this.wallet = wallet; }

    public String getWalletType() { return walletType; }

    public void setWalletType(String walletType) { this.walletType = walletType; }
}
