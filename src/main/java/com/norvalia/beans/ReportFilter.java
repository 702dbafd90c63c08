package com.norvalia.beans;

/**
 * A recharge row of OnlineDetailRequest: title the transaction no, fromDate the date, subtitle the
 * service, endDate the customer no, startDate the amount, region the status, toDate the operator
 * ref, code and note the discount percent and amount, level the operator logo's drawable id.
 */
public class ReportFilter {

    private String title;
    private String fromDate;
    private String subtitle;
    private String endDate;
    private String startDate;
    private String region;
    private int level;
    private String toDate;
    private String code;
    private String note;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getFromDate() { return fromDate; }

    public void setFromDate(String fromDate) { this.fromDate = fromDate; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getEndDate() { return endDate; }

    public void setEndDate(String endDate) { this.endDate = endDate; }

    public String getStartDate() { return startDate; }

    public void setStartDate(String startDate) { this.startDate = startDate; }

    public String getRegion() { return region; }

    public void setRegion(String region) { this.region = region; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public String getToDate() { return toDate; }

    public void setToDate(String toDate) { this.toDate = toDate; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }
}
