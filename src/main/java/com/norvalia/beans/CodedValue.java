/*
 * Holds four string values behind plain accessors. Nothing is checked or converted, so each getter
 * returns what its setter last stored, or null if it was never set.
 */
package com.norvalia.beans;

/** A DTH offer: its code, label, amount and discount. */
public class CodedValue {

    private String code;
    private String label;
    /**
     * Amount is text, so callers must parse it before any arithmetic.
     */
    private String amount;
    private String discount;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getDiscount() { return discount; }

    public void setDiscount(String discount) { this.discount = discount; }
}
