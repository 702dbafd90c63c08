package com.norvalia.beans;

/** A home menu item built by LoginPage: its title and the drawable id of its icon. */
public class StatusCount {

    private String title;
    private int iconId;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public int getIconId() { return iconId; }

    public void setIconId(int iconId) { this.iconId = iconId; }
}
