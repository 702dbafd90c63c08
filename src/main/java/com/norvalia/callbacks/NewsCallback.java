package com.norvalia.callbacks;

/** Hands the news text to the caller. */
public interface NewsCallback {

    void onSuccess(String news);
}
