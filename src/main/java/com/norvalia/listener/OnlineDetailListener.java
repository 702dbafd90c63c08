package com.norvalia.listener;

import com.norvalia.beans.ReportFilter;

import java.util.ArrayList;

/** Hands the last recharge rows to the caller. */
public interface OnlineDetailListener {

    void onResult(ArrayList<ReportFilter> rows);
}
