package com.norvalia.callbacks;

import com.norvalia.beans.OrderInfo;

import java.util.ArrayList;

/** Hands the received top-up rows to the caller. */
public interface ReceiveCallback {

    void onSuccess(ArrayList<OrderInfo> rows);
}
