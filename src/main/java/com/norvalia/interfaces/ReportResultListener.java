package com.norvalia.interfaces;

import com.norvalia.beans.PayerInfo;

import java.util.ArrayList;

/** Hands the transaction report rows to the caller. */
public interface ReportResultListener {

    void onSuccess(ArrayList<PayerInfo> rows);
}
