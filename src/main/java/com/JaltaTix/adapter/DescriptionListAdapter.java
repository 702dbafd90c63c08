package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/**
 * Spinner of the DTH activation box types: each row shows an entry's name, which the box type
 * list keeps in status.
 */
public class DescriptionListAdapter extends ArrayAdapter<TransactionInfo> {
    int layoutId;
    Context context;

    ArrayList<TransactionInfo> items = null;

    public DescriptionListAdapter(Context context,
                                  int textViewResourceId, ArrayList<TransactionInfo> objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    /** The name shown for an entry. */
    protected String getDescription(TransactionInfo item) {
        return item.getStatus();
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

        holder.description.setText(getDescription(items.get(position)));

        return v;
    }

    static class ViewHolder {
        TextView description;
    }

}
