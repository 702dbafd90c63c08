package com.norvalia.beans;

import java.util.ArrayList;

/**
 * A ledger row: its date, particulars, credit, debit and balance. The cache hands the last loaded
 * rows to the ledger report screen.
 */
public class LedgerEntry {

    private static ArrayList<LedgerEntry> cache;

    private String date;
    private String particulars;
    private String credit;
    private String debit;
    private String balance;

    public static ArrayList<LedgerEntry> getCache() { return cache; }

    public static void setCache(ArrayList<LedgerEntry> items) { cache = items; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getParticulars() { return particulars; }

    public void setParticulars(String particulars) { this.particulars = particulars; }

    public String getCredit() { return credit; }

    public void setCredit(String credit) { this.credit = credit; }

    public String getDebit() { return debit; }

    public void setDebit(String debit) { this.debit = debit; }

    public String getBalance() { return balance; }

    public void setBalance(String balance) { this.balance = balance; }
}
