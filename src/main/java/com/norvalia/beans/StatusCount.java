package com.norvalia.beans;

/** A home menu item built by LoginPage: its title and the drawable id of its icon. */
public class StatusCount {

    private String status;
    private int count;

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }
}
