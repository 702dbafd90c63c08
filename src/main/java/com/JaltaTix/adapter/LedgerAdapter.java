package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.MenuItem2;

import java.util.ArrayList;

public class LedgerAdapter extends ArrayAdapter<MenuItem2> {

    int layoutResId;
    Context context;
    ArrayList<MenuItem2> items = new ArrayList<>();

    public LedgerAdapter(Context context, int layoutResourceId,
                         ArrayList<MenuItem2> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.particulars = (TextView) row.findViewById(R.id.particulars);
            holder.date = (TextView) row.findViewById(R.id.trndate);
            holder.credit = (TextView) row.findViewById(R.id.credit);
            holder.debit = (TextView) row.findViewById(R.id.debit);
            holder.balance = (TextView) row.findViewById(R.id.bal);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        MenuItem2 outstanding = items.get(position);
        holder.particulars.setText(outstanding.getUrl());
        holder.date.setText(outstanding.getName());
        holder.credit.setText(outstanding.getIcon());
        holder.debit.setText(outstanding.getParentId());
       holder.balance.setText(outstanding.getSortOrder());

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
