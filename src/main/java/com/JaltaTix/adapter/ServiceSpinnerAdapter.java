package com.JaltaTix.adapter;

import android.content.Context;

import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

/**
 * Spinner of the services of one family: each row shows the service name, which OperatorService keeps
 * in serviceName.
 */
public class ServiceSpinnerAdapter extends DescriptionRowAdapter<OperatorService> {

    public ServiceSpinnerAdapter(Context context, int textViewResourceId, ArrayList<OperatorService> objects) {
        super(context, textViewResourceId, objects);
    }

    public OperatorService getItemAt(int position) {
        return items.get(position);
    }

    @Override
    protected String getDescription(OperatorService item) {
        return item.getServiceName();
    }
}
