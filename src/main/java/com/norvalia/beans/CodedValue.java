package com.norvalia.beans;

/** A DTH offer: its code, label, amount (value) and discount (unit). */
public class CodedValue {

    private String code;
    private String label;
    private String value;
    private String unit;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }
}
