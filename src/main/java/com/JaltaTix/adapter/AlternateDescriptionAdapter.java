package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/** Spinner of the DTH activation connection types, whose list keeps the name in date. */
public class AlternateDescriptionAdapter extends DescriptionListAdapter {

    public AlternateDescriptionAdapter(Context context,
                                       int textViewResourceId, ArrayList<TransactionInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected String getDescription(TransactionInfo item) {
        return item.getDate();
    }
}
