package com.norvalia.beans;

/**
 * One complaint row of GetComplaintStatus. ComplaintStatusRequest fills it in the order of the keys
 * ComplaintStatus passes (id, date, type, description, status, reply); ComplaintAdapter shows them.
 */
public class ComplaintDetails {

    private String id;
    private String date;
    private String type;
    private String description;
    private String status;
    private String reply;

    public void setId(String id) { this.id = id; }

    public String getId() { return id; }

    public void setDate(String date) { this.date = date; }

    public String getDate() { return date; }

    public void setType(String type) { this.type = type; }

    public String getType() { return type; }

    public void setDescription(String description) { this.description = description; }

    public String getDescription() { return description; }

    public void setStatus(String status) { this.status = status; }

    public String getStatus() { return status; }

    public void setReply(String reply) { this.reply = reply; }

    public String getReply() { return reply; }
}
