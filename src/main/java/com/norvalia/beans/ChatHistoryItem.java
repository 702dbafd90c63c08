package com.norvalia.beans;

/** A chat history entry: the message text and its date. */
public class ChatHistoryItem {

    private String text;
    private String date;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }
}
