package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

/**
 * Spinner of the discount patterns (flag true) or of the member groups (flag false): a pattern
 * keeps its name in operator, a group in name.
 */
public class FlaggedDescriptionAdapter extends OptionListAdapter {
    boolean patternList;

    public FlaggedDescriptionAdapter(Context context, int textViewResourceId,
                                     ArrayList<CircleOperator> objects, boolean patternList) {
        super(context, textViewResourceId, objects);
        this.patternList = patternList;
    }

    @Override
    protected String getDescription(CircleOperator item) {
        return patternList ? item.getOperator() : item.getName();
    }
}
