package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/**
 * Spinner of the DTH activation box types: each row shows an entry's name, which the box type
 * list keeps in status.
 */
public class DescriptionListAdapter extends DescriptionRowAdapter<TransactionInfo> {

    public DescriptionListAdapter(Context context, int textViewResourceId, ArrayList<TransactionInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected String getDescription(TransactionInfo item) {
        return item.getStatus();
    }
}
