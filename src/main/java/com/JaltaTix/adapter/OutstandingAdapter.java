/*
 * Shows one OutstandingDetails entry per row: firm name, received, refill, debit and outstanding
 * values, and member code, each copied as text. Rows are inflated through the Activity context the
 * first time and their six TextViews are cached in a ViewHolder tag for recycled rows.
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
import com.norvalia.beans.OutstandingDetails;

import java.util.ArrayList;

public class OutstandingAdapter extends ArrayAdapter<OutstandingDetails>{

    int layoutResId;
    Context context;
    /**
     * Overwritten by the constructor with the list also given to ArrayAdapter; the initial empty
     * list is never read.
     */
    ArrayList<OutstandingDetails> items = new ArrayList<OutstandingDetails>();

    public OutstandingAdapter(Context context, int layoutResourceId,
                         ArrayList<OutstandingDetails> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Requires the context to be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.firm = (TextView) row.findViewById(R.id.firm);
            holder.receivedValue = (TextView) row.findViewById(R.id.receivedValue);
            holder.refillValue = (TextView) row.findViewById(R.id.refillValue);
            holder.debitValue= (TextView) row.findViewById(R.id.debitvalue);
            holder.memberCode= (TextView) row.findViewById(R.id.mcode);
            holder.outstandingValue= (TextView) row.findViewById(R.id.outstandingValue);

            // Later binds of this row take views from the tag rather than searching the layout
            // again.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The position from the list view indexes items directly.
        OutstandingDetails outstanding = items.get(position);
        holder.firm.setText(outstanding.getFirmName());
        holder.receivedValue.setText(outstanding.getReceived());
        holder.refillValue.setText(outstanding.getRefill());
        holder.debitValue.setText(outstanding.getDebit());
        holder.outstandingValue.setText(outstanding.getOutstanding());
        holder.memberCode.setText(outstanding.getMemberCode());

        return row;
    }


    static class ViewHolder {
        TextView firm;
        TextView receivedValue;
        TextView refillValue;
        TextView debitValue;
        TextView outstandingValue;
        TextView memberCode;

    }
}
