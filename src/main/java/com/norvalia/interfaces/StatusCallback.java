package com.norvalia.interfaces;

/** Implemented by a screen that shows the outcome of an action a dialog over it has finished. */
public interface StatusCallback {

    void showStatusDialog();
}
