package com.norvalia.interfaces;

import com.norvalia.beans.PayerInfo;

import java.util.ArrayList;

/** Hands the transaction status rows to the caller. */
public interface StatusResultListener {

    void onSuccess(ArrayList<PayerInfo> rows);
}
