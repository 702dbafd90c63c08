/*
 * Lists discount entries, one row per slab, showing the slab name and its discount text colored by
 * sign. getView parses the percent string to a double only to choose the color: green above zero,
 * red below, black at zero. In every case the text shown is the original string plus a space and
 * the discount type.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.DiscountMatrix.DiscountEntry;
import com.JaltaTix.R;

import java.util.ArrayList;

public class DiscountAdapter extends ArrayAdapter<DiscountEntry> {
    int layoutId;
    Context context;
    /**
     * Scratch value overwritten on each getView call; it holds only the parsed percent of the last
     * bound row.
     */
    double discountValue;

    ArrayList<DiscountEntry> items = null;

    public DiscountAdapter(Context context,
                           int layoutResourceId, ArrayList<DiscountEntry> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Requires an Activity context for the cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.serviceName = (TextView) row.findViewById(R.id.service_name);
            holder.discount = (TextView) row.findViewById(R.id.discount);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        DiscountEntry currentItem = items.get(position);


        holder.serviceName.setText(currentItem.getSlabName());
        // A non-numeric or empty percent throws NumberFormatException here. As examples, "2.5"
        // parses to 2.5 and paints green, and "-1" paints red.
        discountValue = Double.parseDouble(currentItem.getDiscountPercent());

        if (discountValue > 0.00) {
            holder.discount.setTextColor(Color.GREEN);
            holder.discount.setText(currentItem.getDiscountPercent() + " " + currentItem.getDiscountType());
        } else if (discountValue < 0.00) {
            holder.discount.setTextColor(Color.RED);
            holder.discount.setText(currentItem.getDiscountPercent() + " " + currentItem.getDiscountType());
        } else {
            // Zero, including "0.00" and "-0", fails both comparisons and lands here in black.
            holder.discount.setTextColor(Color.BLACK);
            holder.discount.setText(currentItem.getDiscountPercent() + " " + currentItem.getDiscountType());
        }

        return row;
    }


    static class ViewHolder {
        TextView serviceName;
        TextView discount;
    }

}
