/*
 * Binds order records into transfer history rows of seven text views, reusing a tagged view holder
 * on recycled rows. The order number goes into o_date, customer id into o_amount, total amount
 * into pmode and order date into tdate. Item count goes into tamount, payment status into tby and
 * tracking id into twallet. Each value is passed straight to setText with no formatting.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryAdapter extends ArrayAdapter<OrderInfo> {

    int layoutId;
    private Context context;
    /**
     * The same list the superclass was given, so both read the same rows.
     */
    private List<OrderInfo> items;


    public TransferHistoryAdapter(Context context, int layoutResourceId, ArrayList<OrderInfo> items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            // Requires an Activity context for the cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();

            // The row layout must contain all seven ids. A missing one leaves its holder field
            // null, and the setText call below then throws.
            holder.date = (TextView) v.findViewById(R.id.o_date);
            holder.amount = (TextView) v.findViewById(R.id.o_amount);
            holder.paymentMode = (TextView) v.findViewById(R.id.pmode);
            holder.transactionDate = (TextView) v.findViewById(R.id.tdate);
            holder.transactionAmount = (TextView) v.findViewById(R.id.tamount);
            holder.transferBy = (TextView) v.findViewById(R.id.tby);
            holder.walletName = (TextView) v.findViewById(R.id.twallet);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final OrderInfo currentItem = items.get(position);

        // The holder field names follow the view ids, not the data; the order number fills the
        // field called date.
        holder.date.setText(currentItem.getOrderNo());
        holder.amount.setText(currentItem.getCustomerId());
        holder.paymentMode.setText(currentItem.getTotalAmount());
        holder.transactionDate.setText(currentItem.getOrderDate());
        holder.transactionAmount.setText(currentItem.getItemCount());
        // The tby view, held as transferBy, receives the order's payment status.
        holder.transferBy.setText(currentItem.getPaymentStatus());
        holder.walletName.setText(currentItem.getTrackingId());


        // Every field is overwritten on each bind, so a recycled row never shows its previous
        // item's values.
        return v;
    }

    static class ViewHolder {
        TextView amount;
        TextView date;
        TextView paymentMode;
        TextView transactionDate;
        TextView transactionAmount;
        TextView transferBy;
        TextView walletName;
    }

}
