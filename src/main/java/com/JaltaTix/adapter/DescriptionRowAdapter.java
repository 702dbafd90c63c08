/*
 * Binds each entry of a list to one row and writes a string chosen by the subclass into the row's
 * desc TextView. The closed spinner and its drop-down both go through bindView, so they share one
 * layout and one text, and a subclass only supplies getDescription.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;

import java.util.ArrayList;

/**
 * Spinner rows that show one text of each entry in the row's desc view; a subclass says which.
 */
public abstract class DescriptionRowAdapter<T> extends ArrayAdapter<T> {
    int layoutId;
    Context context;

    ArrayList<T> items = null;

    public DescriptionRowAdapter(Context context, int textViewResourceId, ArrayList<T> objects) {
        super(context, textViewResourceId, objects);
        layoutId = textViewResourceId;
        this.context = context;
        this.items = objects;
    }

    /** The name shown for an entry. */
    protected abstract String getDescription(T item);

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given and otherwise inflates layoutId. The context must be an
     * Activity, because its inflater is reached through a cast, and the layout must hold a view
     * with id desc.
     */
    public View bindView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
        }
        ((TextView) v.findViewById(R.id.desc)).setText(getDescription(items.get(position)));
        return v;
    }
}
