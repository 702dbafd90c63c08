package com.norvalia.callbacks;

import com.norvalia.beans.MenuItem2;

import java.util.ArrayList;

/** Hands the ledger rows to the caller. */
public interface LedgerListener {

    void onLedgerLoaded(ArrayList<MenuItem2> rows);
}
