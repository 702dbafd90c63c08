package com.norvalia.beans;

/** A list entry of IconListAdapter: its text and the drawable id of its icon. */
public class TextCount {

    private String text;
    private int iconId;

    public String getText() { return text; }

    public int getIconId() { return iconId; }
}
