package com.norvalia.callback;

import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/** Tells the DTH activation screen that the box type, connection type and language lists are loaded. */
public interface ListCallback {

    void onListReceived(ArrayList<TransactionInfo> list);
}
