/*
 * Binds a list of OrderItem records to rows of a caller-supplied layout, one order per row,
 * showing ids, date, product, prices, quantity, total, discount and a status whose color depends
 * on its text. getView inflates a row only when the list offers no recycled one, caches its nine
 * TextViews in an OrderViewHolder stored as the row's tag, and then fills them from the item at
 * that position. The context must be an Activity because its layout inflater is used.
 */
package com.ecommerce.modulelib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ecommerce.modulelib.ResourceIds;
import com.ecommerce.modulelib.model.OrderItem;

import java.util.ArrayList;

public class OrderListAdapter extends ArrayAdapter<OrderItem> {

    /**
     * Layout inflated for each new row; it must contain every view id looked up in getView.
     */
    int layoutResId;
    ArrayList<OrderItem> items = null;
    Context context;

    public OrderListAdapter(Context context, int resourceId, ArrayList<OrderItem> items) {
        super(context, resourceId, items);
        this.layoutResId = resourceId;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // convertView is a row scrolled off screen that can be reused; null means a fresh row has
        // to be built.
        View row = convertView;
        OrderViewHolder holder = null;

        if(row == null){
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row, which the list does itself.
            row = inflater.inflate(layoutResId, parent, false);

            holder = new OrderViewHolder();
            holder.orderIdView = (TextView)row.findViewById(ResourceIds.ViewIds.orderID);
            holder.orderDateView = (TextView)row.findViewById(ResourceIds.ViewIds.orderDate);
            holder.productNameView = (TextView)row.findViewById(ResourceIds.ViewIds.productName);
            holder.productMrpView = (TextView)row.findViewById(ResourceIds.ViewIds.productMRP);
            holder.shipChargeView = (TextView)row.findViewById(ResourceIds.ViewIds.shipCharge);
            holder.quantityView = (TextView)row.findViewById(ResourceIds.ViewIds.productQuantity);
            holder.totalAmountView = (TextView)row.findViewById(ResourceIds.ViewIds.totalAmount);
            holder.discountView = (TextView)row.findViewById(ResourceIds.ViewIds.prodDiscount);
            holder.statusView = (TextView)row.findViewById(ResourceIds.ViewIds.prodStatus);

            // The tag carries the holder, so recycled rows skip the findViewById lookups.
            row.setTag(holder);

        }else{
            holder = (OrderViewHolder)row.getTag();

        }

        // Every field is rewritten on each call because a recycled row still shows the previous
        // order's text.
        OrderItem order = items.get(position);
        holder.orderIdView.setText(order.getOrderId());
        holder.orderDateView.setText(order.getOrderDate());
        holder.productNameView.setText(order.getProductName());
        holder.productMrpView.setText(order.getProductMrp());
        holder.shipChargeView.setText(order.getShipCharge());
        holder.quantityView.setText(order.getQuantity());
        holder.totalAmountView.setText(order.getTotalAmount());
        holder.discountView.setText(order.getProductDiscount());
        holder.statusView.setText(order.getStatus());

        // Status is matched ignoring case, so "pending" and "PENDING" both turn blue, and
        // getStatus must not be null here. Each branch sets a color, so a recycled row never keeps
        // an earlier status's color; Color.rgb(0, 100, 0) is a dark green.
        if(order.getStatus().equalsIgnoreCase("PENDING")) {
            holder.statusView.setTextColor(Color.BLUE);
        } else if(order.getStatus().equalsIgnoreCase("Success")) {
            holder.statusView.setTextColor(Color.rgb(0, 100, 0));
        } else if(order.getStatus().equalsIgnoreCase("Failed")) {
            holder.statusView.setTextColor(Color.RED);
        } else if(order.getStatus().equalsIgnoreCase("Hold")) {
            holder.statusView.setTextColor(Color.YELLOW);
        } else if(order.getStatus().equalsIgnoreCase("Refunded")) {
            holder.statusView.setTextColor(Color.MAGENTA);
        } else if(order.getStatus().equalsIgnoreCase("Under Queue")) {
            holder.statusView.setTextColor(Color.CYAN);
        } else {
            // Any other status text, including an empty one, falls back to black.
            holder.statusView.setTextColor(Color.BLACK);
        }
        return row;
    }

    /**
     * Caches one row's views; made once per inflated row and reused while that row is recycled.
     */
    static class OrderViewHolder {
        TextView orderIdView;
        TextView orderDateView;
        TextView productNameView;
        TextView productMrpView;
        TextView shipChargeView;
        TextView quantityView;
        TextView totalAmountView;
        TextView discountView;
        TextView statusView;
    }
}
