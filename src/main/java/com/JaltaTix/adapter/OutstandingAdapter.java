package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.ServiceDetails;

import java.util.ArrayList;

public class OutstandingAdapter extends ArrayAdapter<ServiceDetails>{

    int layoutResId;
    Context context;
    ArrayList<ServiceDetails> items = new ArrayList<ServiceDetails>();

    public OutstandingAdapter(Context context, int layoutResourceId,
                         ArrayList<ServiceDetails> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.firm = (TextView) row.findViewById(R.id.firm);
            holder.receivedValue = (TextView) row.findViewById(R.id.receivedValue);
            holder.refillValue = (TextView) row.findViewById(R.id.refillValue);
            holder.debitValue= (TextView) row.findViewById(R.id.debitvalue);
            holder.memberCode= (TextView) row.findViewById(R.id.mcode);
            holder.outstandingValue= (TextView) row.findViewById(R.id.outstandingValue);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ServiceDetails outstanding = items.get(position);
        holder.firm.setText(outstanding.getTitle());
        holder.receivedValue.setText(outstanding.getCaption());
        holder.refillValue.setText(outstanding.getSubtitle());
        holder.debitValue.setText(outstanding.getHint());
        holder.outstandingValue.setText(outstanding.getIcon());
        holder.memberCode.setText(outstanding.getAmount());

        return row;
    }


    static class ViewHolder {
        TextView firm;
        TextView receivedValue;
        TextView refillValue;
        TextView debitValue;
        TextView outstandingValue;
        TextView memberCode;

    }
}
