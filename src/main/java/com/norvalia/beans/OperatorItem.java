package com.norvalia.beans;

/** A bank account to pay into (GetBankList): id the bank id, label the bank name, name the account no. */
public class OperatorItem {

    private String id;
    private String label;
    private String name;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
