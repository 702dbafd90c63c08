package com.norvalia.interfaces;

import com.norvalia.beans.RechargeReportRow;

import java.util.ArrayList;

/** Hands the transaction status rows to the caller. */
public interface StatusResultListener {

    void onSuccess(ArrayList<RechargeReportRow> rows);
}
