package com.norvalia.callback;

import com.norvalia.beans.CodedValue;

import java.util.ArrayList;

/** Hands the DTH offers to the caller. */
public interface OfferCallback {

    void onOffersReceived(ArrayList<CodedValue> offers);
}
