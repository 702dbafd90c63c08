package com.norvalia.callback;

import java.util.ArrayList;

/** Hands the payment mode names to the top-up request screen. */
public interface PaymentModeCallback {

    void onListLoaded(ArrayList<String> list);
}
