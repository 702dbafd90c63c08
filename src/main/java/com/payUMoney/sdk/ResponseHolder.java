package com.payUMoney.sdk;

/**
 * Holder for response with status code and payload Object
 * Payload Object can be null and contain any type of object
 *
 */
public class ResponseHolder {
    private int statusCode;
    private boolean success;
    private Object payload;

    public ResponseHolder(int statusCode, boolean success) {
        this(statusCode, success, null);
    }

    public ResponseHolder(int statusCode, boolean success, Object payload) {
        this.statusCode = statusCode;
        this.success = success;
        this.payload = payload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getPayload() {
        return payload;
    }
}
