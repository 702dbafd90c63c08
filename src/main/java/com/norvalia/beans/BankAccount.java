package com.norvalia.beans;

/**
 * One complaint row of GetComplaintStatus. ComplaintStatusRequest fills it in the order of the keys
 * ComplaintStatus passes (id, date, type, description, status, reply); ComplaintAdapter reads the
 * same values under other names.
 */
public class BankAccount {

    private String name;
    private String date;
    private String type;
    private String description;
    private String status;
    private String reply;

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setValue(String value) { this.date = value; }

    public String getHolder() { return date; }

    public void setCode(String code) { this.type = code; }

    public String getBranch() { return type; }

    public void setDescription(String description) { this.description = description; }

    public String getNumber() { return description; }

    public void setExtra(String extra) { this.status = extra; }

    public String getIfsc() { return status; }

    public void setRemark(String remark) { this.reply = remark; }

    public String getType() { return reply; }
}
