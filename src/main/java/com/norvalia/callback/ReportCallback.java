package com.norvalia.callback;

import com.norvalia.beans.PlanDetails;

import java.util.ArrayList;

/** Hands the offline service report rows to the caller. */
public interface ReportCallback {

    void onResponse(ArrayList<PlanDetails> reports);
}
