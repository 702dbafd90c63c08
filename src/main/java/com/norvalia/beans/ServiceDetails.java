package com.norvalia.beans;

/**
 * A member outstanding row (TransactionListRequest). The screens read the balance through
 * getColorCode and the outstanding through getIcon.
 */
public class ServiceDetails {

    private String label;
    private String amount;
    private String title;
    private String subtitle;
    private String caption;
    private String hint;
    private String icon;
    private String colorCode;

    public void setLabel(String label) { this.label = label; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getCaption() { return caption; }

    public void setCaption(String caption) { this.caption = caption; }

    public String getHint() { return hint; }

    public void setHint(String hint) { this.hint = hint; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getColorCode() { return colorCode; }

    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
}
