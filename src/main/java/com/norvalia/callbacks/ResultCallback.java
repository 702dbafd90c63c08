package com.norvalia.callbacks;

/** Implemented by a screen that shows the outcome of an action a dialog over it has finished. */
public interface ResultCallback {

    void onCancel();
}
