package com.norvalia.callbacks;

import com.norvalia.beans.LedgerEntry;

import java.util.ArrayList;

/** Hands the ledger rows to the caller. */
public interface LedgerListener {

    void onLedgerLoaded(ArrayList<LedgerEntry> rows);
}
