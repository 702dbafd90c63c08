package com.JaltaTix.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.DetailsDialog;
import com.norvalia.beans.PayerInfo;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RechargeReportAdapter extends ArrayAdapter<PayerInfo> {

    Context context;
    int layoutId;
    ArrayList<PayerInfo> items;

    public RechargeReportAdapter(Context context, int layoutResourceId, ArrayList<PayerInfo> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();

            holder.complaintImage = (ImageView) v.findViewById(R.id.cmplnt_image);
            holder.oprImage = (ImageView) v.findViewById(R.id.opr_image);
            holder.transactionNo = (TextView) v.findViewById(R.id.trnNo);
            holder.mobileNo = (TextView) v.findViewById(R.id.mobNo);
            holder.transactionDate = (TextView) v.findViewById(R.id.trndate);
            holder.transactionAmount = (TextView) v.findViewById(R.id.trnamount);
            holder.status = (TextView) v.findViewById(R.id.trnstatus);
            holder.operatorId = (TextView) v.findViewById(R.id.oprid);
            holder.refundDiscount = (TextView) v.findViewById(R.id.disc_R);
            holder.discountPercent = (TextView) v.findViewById(R.id.disc_P);


            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final PayerInfo currentItem = items.get(position);

        holder.transactionNo.setText(currentItem.getPayerAddress());
        holder.transactionDate.setText(currentItem.getPayerName());
        holder.mobileNo.setText(currentItem.getPayerMobile());
        holder.transactionAmount.setText("Rs : " + currentItem.getPayerPincode());
        holder.operatorId.setText(currentItem.getPayerEmail());


        holder.refundDiscount.setText("Rs : " + currentItem.getPayerCountry());
        holder.discountPercent.setText(currentItem.getPayerState() + "%");

        if (currentItem.getPayerCity().equalsIgnoreCase("PENDING")) {
            holder.status.setTextColor(Color.BLUE);
            holder.status.setText(currentItem.getPayerCity());
        } else if (currentItem.getPayerCity().equalsIgnoreCase("Success")) {
            holder.status.setTextColor(Color.rgb(0, 100, 0));
            holder.status.setText(currentItem.getPayerCity());
        } else if (currentItem.getPayerCity().equalsIgnoreCase("Failed")) {
            holder.status.setTextColor(Color.RED);
            holder.status.setText(currentItem.getPayerCity());
        } else if (currentItem.getPayerCity().equalsIgnoreCase("Hold")) {
            holder.status.setTextColor(Color.YELLOW);
            holder.status.setText(currentItem.getPayerCity());
        } else if (currentItem.getPayerCity().equalsIgnoreCase("Refunded")) {
            holder.status.setTextColor(Color.MAGENTA);
            holder.status.setText(currentItem.getPayerCity());
        } else if (currentItem.getPayerCity().equalsIgnoreCase("Under Queue")) {
            holder.status.setTextColor(Color.CYAN);
            holder.status.setText(currentItem.getPayerCity());
        } else {
            holder.status.setTextColor(holder.transactionNo.getTextColors());
            holder.status.setText(currentItem.getPayerCity());
        }

        if (currentItem.getItemCount() > 0) {
            Picasso.with(context)
                    .load(currentItem.getItemCount())
                    .fit()
                    .placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
                    .into(holder.oprImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.imagenotavailable)
                    .fit()
                    .error(R.drawable.imagenotavailable)
                    .into(holder.oprImage);
        }

        if (currentItem.getPayerCity().equalsIgnoreCase("Success")) {
            holder.complaintImage.setVisibility(View.VISIBLE);
        } else {
            holder.complaintImage.setVisibility(View.GONE);
        }

        holder.complaintImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    FragmentManager fm = ((Activity) context).getFragmentManager();

                    DetailsDialog detailsDialog = new DetailsDialog(context, items.get(position).getPayerAddress(), items.get(position).getPayerMobile());

                    detailsDialog.show(fm, "dialog");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });
        return v;
    }

    static class ViewHolder {
        TextView transactionNo;
        TextView mobileNo;
        TextView transactionDate;
        TextView status;
        TextView transactionAmount;
        TextView refundDiscount;
        TextView discountPercent;
        TextView operatorId;
        ImageView oprImage;
        ImageView complaintImage;
    }

}
