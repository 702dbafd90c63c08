package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.BankDetails;

import java.util.ArrayList;

/**
 * Spinner of the services of one family: each row shows the service name, which BankDetails keeps
 * in accountNo.
 */
public class DescriptionSpinnerAdapter2 extends ArrayAdapter<BankDetails> {
    int layoutId;
    Context context;

    ArrayList<BankDetails> items = null;

    public DescriptionSpinnerAdapter2(Context context,
                                      int textViewResourceId, ArrayList<BankDetails> objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    public BankDetails getItemAt(int position) {
        return items.get(position);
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
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.description = (TextView) v.findViewById(R.id.desc);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        holder.description.setText(items.get(position).getAccountNo());

        return v;
    }

    static class ViewHolder {
        TextView description;
    }

}
