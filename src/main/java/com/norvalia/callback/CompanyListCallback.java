package com.norvalia.callback;

import com.norvalia.beans.BankAccount;

import java.util.ArrayList;

/** Hands the complaint status rows to the caller. */
public interface CompanyListCallback {

    void onResult(ArrayList<BankAccount> list);
}
