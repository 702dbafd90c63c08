package com.norvalia.beans;

/** A menu entry in LoginPage's maps: its label and the drawable id of its icon. */
public class CountResult {

    private String label;
    private int iconId;

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getIconId() { return iconId; }

    public void setIconId(int iconId) { this.iconId = iconId; }
}
