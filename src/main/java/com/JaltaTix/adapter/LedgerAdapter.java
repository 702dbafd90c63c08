/*
 * Shows one LedgerEntry per row, with particulars, date, credit, debit and balance copied as text.
 * Rows are inflated through the Activity context on first use and their five TextViews cached in a
 * ViewHolder tag, which recycled rows reuse.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.LedgerEntry;

import java.util.ArrayList;

public class LedgerAdapter extends ArrayAdapter<LedgerEntry> {

    int layoutResId;
    Context context;
    /**
     * Overwritten by the constructor with the list also given to ArrayAdapter.
     */
    ArrayList<LedgerEntry> items = new ArrayList<>();

    public LedgerAdapter(Context context, int layoutResourceId,
                         ArrayList<LedgerEntry> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context given to the constructor must be an Activity or this cast fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.particulars = (TextView) row.findViewById(R.id.particulars);
            holder.date = (TextView) row.findViewById(R.id.trndate);
            holder.credit = (TextView) row.findViewById(R.id.credit);
            holder.debit = (TextView) row.findViewById(R.id.debit);
            holder.balance = (TextView) row.findViewById(R.id.bal);

            // Later binds of this row read the cached views from the tag instead of searching the
            // layout again.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The position indexes the same list handed to ArrayAdapter in the constructor.
        LedgerEntry entry = items.get(position);
        holder.particulars.setText(entry.getParticulars());
        holder.date.setText(entry.getDate());
        holder.credit.setText(entry.getCredit());
        holder.debit.setText(entry.getDebit());
       holder.balance.setText(entry.getBalance());

        return row;
    }


    static class ViewHolder {
        TextView particulars;
        TextView date;
        TextView credit;
        TextView debit;
        TextView balance;


    }
}
