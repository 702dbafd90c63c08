package com.JaltaTix.model;

public class CodeMessage {

    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.message = message;
        this.code = code;
    }
}
