package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.CodedValue;

import java.util.ArrayList;

/**
 * Spinner of the DTH offer packs: each row shows the offer's label.
 */
public class EntryListAdapter extends DescriptionRowAdapter<CodedValue> {

    public EntryListAdapter(Context context, int textViewResourceId, ArrayList<CodedValue> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected String getDescription(CodedValue item) {
        return item.getLabel();
    }
}
