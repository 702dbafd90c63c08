/*
 * Spinner adapter for operator items that uses one layout for both the closed spinner and its
 * drop-down list. Both getView and getDropDownView delegate to bindView, which inflates or reuses
 * a row. It writes the bank name, followed by " - " and the account number unless the name is the
 * "select" placeholder.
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
import com.norvalia.beans.OperatorItem;

import java.util.ArrayList;

public class DescriptionSpinnerAdapter extends ArrayAdapter<OperatorItem> {
    int layoutId;
    Context context;

    ArrayList<OperatorItem> items = null;

    public DescriptionSpinnerAdapter(Context context,
                                     int textViewResourceId, ArrayList<OperatorItem> objects) {
        super(context, textViewResourceId, objects);
        // The resource is a whole row layout that must contain a TextView with id desc.
        layoutId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return bindView(position, convertView, parent);

    }


    public View bindView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            // Requires the context to be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();

            holder.description = (TextView) v.findViewById(R.id.desc);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        OperatorItem bank = items.get(position);

        // Matches regardless of case, so "Select" also shows only the name. Otherwise a name X
        // with account Y shows as "X - Y".
        if (bank.getBankName().equalsIgnoreCase("select")) {
            holder.description.setText(bank.getBankName());
        } else {
            holder.description.setText(bank.getBankName() + " - " + bank.getAccountNo());
        }

        return v;
    }

    static class ViewHolder {
        TextView description;

    }

}
