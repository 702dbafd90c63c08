/*
 * Renders recharge report rows: transaction number, date, customer mobile, amount, operator
 * reference, discount amount and percent, a colored status, the operator logo and a complaint
 * icon. getView reuses a tagged holder, writes each field, and picks the status color from a fixed
 * set of status words compared without regard to case. It loads the operator image through
 * Picasso. The complaint icon shows only for successful transactions, and tapping it opens a
 * details dialog for that row's transaction number and mobile through the host Activity's fragment
 * manager.
 */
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
import com.norvalia.beans.RechargeReportRow;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RechargeReportAdapter extends ArrayAdapter<RechargeReportRow> {

    Context context;
    int layoutId;
    /**
     * The caller's list; the click listener reads it again at tap time, using the position
     * captured at bind time.
     */
    ArrayList<RechargeReportRow> items;

    public RechargeReportAdapter(Context context, int layoutResourceId, ArrayList<RechargeReportRow> items) {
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
            // Requires an Activity context for the cast.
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
        final RechargeReportRow currentItem = items.get(position);

        holder.transactionNo.setText(currentItem.getTransactionNo());
        holder.transactionDate.setText(currentItem.getTransactionDate());
        holder.mobileNo.setText(currentItem.getCustomerMobile());
        // Amounts get a fixed "Rs : " prefix and the percent a trailing "%", so an amount "100"
        // shows as "Rs : 100".
        holder.transactionAmount.setText("Rs : " + currentItem.getAmount());
        holder.operatorId.setText(currentItem.getOperatorRef());


        holder.refundDiscount.setText("Rs : " + currentItem.getDiscountAmount());
        holder.discountPercent.setText(currentItem.getDiscountPercent() + "%");

        // Each comparison ignores case, so "success" and "SUCCESS" both turn green; every branch
        // shows the status text exactly as received.
        if (currentItem.getStatusText().equalsIgnoreCase("PENDING")) {
            holder.status.setTextColor(Color.BLUE);
            holder.status.setText(currentItem.getStatusText());
        } else if (currentItem.getStatusText().equalsIgnoreCase("Success")) {
            // Dark green built from RGB 0, 100, 0 rather than Color.GREEN.
            holder.status.setTextColor(Color.rgb(0, 100, 0));
            holder.status.setText(currentItem.getStatusText());
        } else if (currentItem.getStatusText().equalsIgnoreCase("Failed")) {
            holder.status.setTextColor(Color.RED);
            holder.status.setText(currentItem.getStatusText());
        } else if (currentItem.getStatusText().equalsIgnoreCase("Hold")) {
            holder.status.setTextColor(Color.YELLOW);
            holder.status.setText(currentItem.getStatusText());
        } else if (currentItem.getStatusText().equalsIgnoreCase("Refunded")) {
            holder.status.setTextColor(Color.MAGENTA);
            holder.status.setText(currentItem.getStatusText());
        } else if (currentItem.getStatusText().equalsIgnoreCase("Under Queue")) {
            holder.status.setTextColor(Color.CYAN);
            holder.status.setText(currentItem.getStatusText());
        } else {
            // Any other status takes the transaction number's color list, matching the surrounding
            // text and replacing any status color left on a recycled row.
            holder.status.setTextColor(holder.transactionNo.getTextColors());
            holder.status.setText(currentItem.getStatusText());
        }

        // A positive resource id loads the operator logo. Otherwise the fallback drawable itself
        // is loaded, which also replaces any logo left in a recycled row.
        if (currentItem.getImageResource() > 0) {
            Picasso.with(context)
                    .load(currentItem.getImageResource())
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

        // Visibility is set in both branches, so a recycled row never keeps the icon state of its
        // previous item.
        if (currentItem.getStatusText().equalsIgnoreCase("Success")) {
            holder.complaintImage.setVisibility(View.VISIBLE);
        } else {
            holder.complaintImage.setVisibility(View.GONE);
        }

        // A new listener on each bind replaces the old one, so a recycled icon always acts on the
        // position now shown.
        holder.complaintImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Needs an Activity context. Any exception here or while showing the dialog is
                    // printed and reported to Crashlytics, and no dialog appears.
                    FragmentManager fm = ((Activity) context).getFragmentManager();

                    DetailsDialog detailsDialog = new DetailsDialog(context, items.get(position).getTransactionNo(), items.get(position).getCustomerMobile());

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
