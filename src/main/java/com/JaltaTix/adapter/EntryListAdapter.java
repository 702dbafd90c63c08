package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.CodedValue;

import java.util.ArrayList;

/**
 * Spinner of the DTH offer packs: each row shows the offer's label.
 */
public class EntryListAdapter extends ArrayAdapter<CodedValue> {
    int layoutId;
    Context context;

    ArrayList<CodedValue> items = null;

    public EntryListAdapter(Context context,
                            int textViewResourceId, ArrayList<CodedValue> objects) {
        super(context, textViewResourceId, objects);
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
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.description = (TextView) v.findViewById(R.id.desc);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        holder.description.setText(items.get(position).getLabel());

        return v;
    }

    static class ViewHolder {
        TextView description;
    }

}
