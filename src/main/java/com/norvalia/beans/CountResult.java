package com.norvalia.beans;

/** A menu entry in LoginPage's maps: its label and the drawable id of its icon. */
public class CountResult {

    private String label;
    private int count;

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }
}
