package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

/**
 * Spinner of the membership schemes: each row shows the scheme's label.
 */
public class OptionListAdapter extends DescriptionRowAdapter<CircleOperator> {

    public OptionListAdapter(Context context, int textViewResourceId, ArrayList<CircleOperator> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected String getDescription(CircleOperator item) {
        return item.getLabel();
    }
}
