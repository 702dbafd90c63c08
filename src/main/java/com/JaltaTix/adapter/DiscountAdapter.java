package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.DiscountMatrix.DiscountItem;
import com.JaltaTix.R;

import java.util.ArrayList;

public class DiscountAdapter extends ArrayAdapter<DiscountItem> {
    int layoutId;
    Context context;
    double discountValue;

    ArrayList<DiscountItem> items = null;

    public DiscountAdapter(Context context,
                           int layoutResourceId, ArrayList<DiscountItem> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.serviceName = (TextView) row.findViewById(R.id.service_name);
            holder.discount = (TextView) row.findViewById(R.id.discount);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        DiscountItem currentItem = items.get(position);


        holder.serviceName.setText(currentItem.getServiceName());
        discountValue = Double.parseDouble(currentItem.getDiscount());

        if (discountValue > 0.00) {
            holder.discount.setTextColor(Color.GREEN);
            holder.discount.setText(currentItem.getDiscount() + " " + currentItem.getDiscountUnit());
        } else if (discountValue < 0.00) {
            holder.discount.setTextColor(Color.RED);
            holder.discount.setText(currentItem.getDiscount() + " " + currentItem.getDiscountUnit());
        } else {
            holder.discount.setTextColor(Color.BLACK);
            holder.discount.setText(currentItem.getDiscount() + " " + currentItem.getDiscountUnit());
        }

        return row;
    }


    static class ViewHolder {
        TextView serviceName;
        TextView discount;
    }

}
