package com.norvalia.beans;

/** A firm found by the member search: name the firm name, category its mobile no, code its member code. */
public class ItemRecord {

    private String name;
    private String category;
    private String code;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getFirmName() { return name; }

    public String getMobileNo() { return category; }

    public String getMemberCode() { return code; }
}
