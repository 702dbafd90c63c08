/*
 * Binds ReportFilter items to transaction report rows, using the generic ReportFilter getters to
 * fill ten child views cached in a ViewHolder. The status text is read from the region field and
 * sets the text colour. Only rows with a Success status show a complaint icon, and clicking it
 * opens a DetailsDialog for that row's item. The operator image comes from the item's level value
 * through Picasso when that value is positive.
 */
package com.norvalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.DetailsDialog;
import com.norvalia.R;
import com.norvalia.beans.ReportFilter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<ReportFilter> {

    ArrayList<ReportFilter> items = new ArrayList<>();
    Context context;
    ViewHolder holder = null;
    int layoutResource;

    public TransactionAdapter(Context context, int layoutResource, ArrayList<ReportFilter> items) {
        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Requires the context to be an Activity; the same cast is used again when the
            // complaint dialog opens.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);

            holder = new ViewHolder();

            holder.complaintImage = (ImageView) convertView.findViewById(R.id.cmplnt_image);
            holder.oprImage = (ImageView) convertView.findViewById(R.id.opr_image);
            holder.trnNoView = (TextView) convertView.findViewById(R.id.trnNo);
            holder.mobileView = (TextView) convertView.findViewById(R.id.mobNo);
            holder.dateView = (TextView) convertView.findViewById(R.id.trndate);
            holder.amountView = (TextView) convertView.findViewById(R.id.trnamount);
            holder.statusView = (TextView) convertView.findViewById(R.id.trnstatus);
            holder.operatorIdView = (TextView) convertView.findViewById(R.id.oprid);
            holder.discountRView = (TextView) convertView.findViewById(R.id.disc_R);
            holder.discountPView = (TextView) convertView.findViewById(R.id.disc_P);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The getters don't match the columns they fill: title goes to the transaction number, end
        // date to the mobile number, from date to the date, start date to the amount, to date to
        // the operator id, note to the rupee discount and code to the percent discount.
        ReportFilter item = items.get(position);
        holder.trnNoView.setText(item.getTitle());
        holder.dateView.setText(item.getFromDate());
        holder.mobileView.setText(item.getEndDate());
        holder.amountView.setText("Rs : " + item.getStartDate());
        holder.operatorIdView.setText(item.getToDate());
        holder.discountRView.setText("Rs : " + item.getNote());
        // A code of 2.5 shows as 2.5%, and a note of 10 above shows as Rs : 10.
        holder.discountPView.setText(item.getCode() + "%");

        // Matching ignores case, so success or SUCCESS also turns green; a status outside these
        // six is shown without setting a colour.
        if (item.getRegion().equalsIgnoreCase("PENDING")) {
            holder.statusView.setTextColor(Color.BLUE);
            holder.statusView.setText(item.getRegion());
        } else if (item.getRegion().equalsIgnoreCase("Success")) {
            holder.statusView.setTextColor(Color.rgb(0,100,0));
            holder.statusView.setText(item.getRegion());
        } else if (item.getRegion().equalsIgnoreCase("Failed")) {
            holder.statusView.setTextColor(Color.RED);
            holder.statusView.setText(item.getRegion());
        } else if (item.getRegion().equalsIgnoreCase("Hold")) {
            holder.statusView.setTextColor(Color.YELLOW);
            holder.statusView.setText(item.getRegion());
        } else if (item.getRegion().equalsIgnoreCase("Refunded")) {
            holder.statusView.setTextColor(Color.MAGENTA);
            holder.statusView.setText(item.getRegion());
        } else if (item.getRegion().equalsIgnoreCase("Under Queue")) {
            holder.statusView.setTextColor(Color.CYAN);
            holder.statusView.setText(item.getRegion());
        } else
            holder.statusView.setText(item.getRegion());

        // Only successful transactions offer a complaint action; for every other status the icon
        // is GONE and takes no space in the row.
        if(item.getRegion().equalsIgnoreCase("Success")) {
            holder.complaintImage.setVisibility(View.VISIBLE);
        } else {
            holder.complaintImage.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, replacing the one from the row's earlier item, so a
        // click always refers to the current position.
        holder.complaintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    android.app.FragmentManager fm = ((Activity) context).getFragmentManager();

                    // The dialog gets the transaction number and mobile number of the clicked row,
                    // read from the list again at click time.
                    DetailsDialog detailsDialog = new DetailsDialog(context, items.get(position).getTitle(), items.get(position).getEndDate());
                    detailsDialog.show(fm, "dialog");

                } catch (Exception e) {
                    // Failures while creating or showing the dialog are printed and reported to
                    // Crashlytics and don't propagate out of the click.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });

        // A positive level is passed to Picasso as the operator logo's resource id, and the
        // not-available drawable shows while loading and on error.
        if(item.getLevel() > 0) {
            Picasso.with(context).load(item.getLevel())
                    .fit()
                    .placeholder(R.drawable.imagenotavailable)
                    .error(R.drawable.imagenotavailable)
                    .into(holder.oprImage);
        } else {
            // A zero or negative level loads the not-available drawable directly, which also
            // replaces any logo left in a recycled row.
            Picasso.with(context).load(R.drawable.imagenotavailable)
                    .error(R.drawable.imagenotavailable)
                    .into(holder.oprImage);
        }

        return convertView;
    }

    static class ViewHolder {

        ImageView complaintImage;
        ImageView oprImage;
        TextView trnNoView;
        TextView mobileView;
        TextView dateView;
        TextView amountView;
        TextView statusView;
        TextView operatorIdView;
        TextView discountRView;
        TextView discountPView;
    }
}
