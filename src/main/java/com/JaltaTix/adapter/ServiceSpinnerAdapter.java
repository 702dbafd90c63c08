package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.BankDetails;

import java.util.ArrayList;

/**
 * Spinner of the services of one family: each row shows the service name, which BankDetails keeps
 * in accountNo.
 */
public class ServiceSpinnerAdapter extends DescriptionRowAdapter<BankDetails> {

    public ServiceSpinnerAdapter(Context context, int textViewResourceId, ArrayList<BankDetails> objects) {
        super(context, textViewResourceId, objects);
    }

    public BankDetails getItemAt(int position) {
        return items.get(position);
    }

    @Override
    protected String getDescription(BankDetails item) {
        return item.getAccountNo();
    }
}
