package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/** Spinner of the DTH activation languages, whose list keeps the name in reference. */
public class FieldListAdapter extends DescriptionListAdapter {

    public FieldListAdapter(Context context,
                            int textViewResourceId, ArrayList<TransactionInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected String getDescription(TransactionInfo item) {
        return item.getReference();
    }
}
