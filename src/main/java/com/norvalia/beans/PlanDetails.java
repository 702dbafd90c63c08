package com.norvalia.beans;

/**
 * An offline service transaction row (OfflineReportRequest): plan the transaction id, dueDate the
 * date, tax the customer mobile, validity the amount, type the status, price the customer name,
 * discount the customer no, total the bill no, amount the service name, level the FILE flag.
 */
public class PlanDetails {

    private String plan;
    private String dueDate;
    private String tax;
    private String validity;
    private String type;
    private String offer;
    private String price;
    private String discount;
    private String total;
    private String amount;
    private String benefit;
    private int level;

    public String getPlan() { return plan; }

    public void setPlan(String plan) { this.plan = plan; }

    public String getDueDate() { return dueDate; }

    public void setDueDate(String dueDate) { this.dueDate = dueDate; }

    public String getTax() { return tax; }

    public void setTax(String tax) { this.tax = tax; }

    public String getValidity() { return validity; }

    public void setValidity(String validity) { this.validity = validity; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public void setOffer(String offer) { this.offer = offer; }

    public String getPrice() { return price; }

    public void setPrice(String price) { this.price = price; }

    public String getDiscount() { return discount; }

    public void setDiscount(String discount) { this.discount = discount; }

    public String getTotal() { return total; }

    public void setTotal(String total) { this.total = total; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public void setBenefit(String benefit) { this.benefit = benefit; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }
}
