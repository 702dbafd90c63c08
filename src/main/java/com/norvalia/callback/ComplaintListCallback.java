package com.norvalia.callback;

import com.norvalia.beans.ComplaintDetails;

import java.util.ArrayList;

/** Hands the complaint status rows to the caller. */
public interface ComplaintListCallback {

    void onResult(ArrayList<ComplaintDetails> list);
}
