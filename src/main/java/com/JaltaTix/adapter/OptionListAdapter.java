package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

/**
 * Spinner of the membership schemes: each row shows the scheme's label.
 */
public class OptionListAdapter extends ArrayAdapter<CircleOperator> {
    int layoutId;
    Context context;

    ArrayList<CircleOperator> items = null;

    public OptionListAdapter(Context context,
                             int textViewResourceId, ArrayList<CircleOperator> objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    /** The name shown for an entry. */
    protected String getDescription(CircleOperator item) {
        return item.getLabel();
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
