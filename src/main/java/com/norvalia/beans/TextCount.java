package com.norvalia.beans;

/** A list entry of IconListAdapter: its text and the drawable id of its icon. */
public class TextCount {

    private String text;
    private int count;

    public String getText() { return text; }

    public int getCount() { return count; }
}
