package com.norvalia.interfaces;

import com.norvalia.beans.RechargeReportRow;

import java.util.ArrayList;

/** Hands the transaction report rows to the caller. */
public interface ReportResultListener {

    void onSuccess(ArrayList<RechargeReportRow> rows);
}
