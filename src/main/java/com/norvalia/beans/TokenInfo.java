package com.norvalia.beans;

/** A chat history entry: token holds the message text and expiry its date. */
public class TokenInfo {

    private String token;
    private String expiry;

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getExpiry() { return expiry; }

    public void setExpiry(String expiry) { this.expiry = expiry; }
}
