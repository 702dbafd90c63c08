package com.norvalia.beans;

import java.util.ArrayList;

/**
 * A ledger row: name the date, url the particulars, icon the credit, parentId the debit and
 * sortOrder the balance. The cache hands the last loaded rows to the ledger report screen.
 */
public class MenuItem2 {

    private static ArrayList<MenuItem2> cache;

    private String name;
    private String url;
    private String icon;
    private String parentId;
    private String sortOrder;

    public static ArrayList<MenuItem2> getCache() { return cache; }

    public static void setCache(ArrayList<MenuItem2> items) { cache = items; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getParentId() { return parentId; }

    public void setParentId(String parentId) { this.parentId = parentId; }

    public String getSortOrder() { return sortOrder; }

    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
}
