package com.norvalia.interfaces;

import com.norvalia.beans.VoucherReportRow;

import java.util.ArrayList;

/** Hands the voucher report rows to the caller. */
public interface ReportListCallback {

    void onResponse(ArrayList<VoucherReportRow> rows);
}
