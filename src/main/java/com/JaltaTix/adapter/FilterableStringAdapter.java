package com.JaltaTix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * A list of plain labels shown in the given TextView of each row, for spinners and lists alike;
 * ArrayAdapter gives it the drop-down rows and the filter.
 */
public class FilterableStringAdapter extends ArrayAdapter<String> {

    public FilterableStringAdapter(Context context, int layoutResourceId, int textViewResourceId,
                                   ArrayList<String> items) {
        super(context, layoutResourceId, textViewResourceId, items);
    }
}
