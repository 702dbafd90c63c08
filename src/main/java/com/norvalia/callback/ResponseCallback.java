package com.norvalia.callback;

/** Hands a request's reply to the caller once its status and message are stored in AppConfig. */
public interface ResponseCallback {

    void onResponse(String response);
}
