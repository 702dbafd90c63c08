package com.norvalia.callback;

import com.norvalia.beans.OutstandingDetails;

import java.util.ArrayList;

/** Hands the member outstanding rows to the caller. */
public interface ListResponseCallback {

    void onResult(ArrayList<OutstandingDetails> list);
}
