/*
 * Lists offline transactions held as PlanDetails, one per row, and lets the user download a
 * receipt for rows that have one. Each bind fills the text fields, shows the download button only
 * when the file flag is non-zero and colours the status from the type. A click on the button
 * checks the network, asks ReceiptRequest for the receipt by transaction id and, in its callback,
 * either opens the file through a BaseActivity or shows an alert through BasePage.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.BaseActivity;
import com.JaltaTix.R;
import com.norvalia.BasePage;
import com.norvalia.callbacks.FileCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.PlanDetails;
import com.norvalia.request.ReceiptRequest;

import java.io.File;
import java.util.ArrayList;

public class OfflineTransactionAdapter extends ArrayAdapter<PlanDetails> {

    int layoutResId;
    Context context;
    ArrayList<PlanDetails> items;
    BaseActivity activity;


    public OfflineTransactionAdapter(Context context, int layoutResourceId,
                                     ArrayList<PlanDetails> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
        // A BaseActivity built directly, used in this adapter only for its openFile call.
        activity = new BaseActivity();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The adapter's context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.transactionId = (TextView) row.findViewById(R.id.trn_id);
            holder.customerMobile = (TextView) row.findViewById(R.id.cust_mobileno);
            holder.date = (TextView) row.findViewById(R.id.trn_date);
            holder.amount = (TextView) row.findViewById(R.id.amount);
            holder.status = (TextView) row.findViewById(R.id.status);
            holder.serviceName = (TextView) row.findViewById(R.id.service_name);
            holder.billNo = (TextView) row.findViewById(R.id.bill_no);
            holder.customerNo = (TextView) row.findViewById(R.id.cust_no);
            holder.customerName = (TextView) row.findViewById(R.id.cust_name);

            holder.downloadButton = (Button) row.findViewById(R.id.download_receipt);
            // Because holders are reused, the button visibility and click listener below are set
            // again on every bind so a recycled row does not keep the previous entry's state.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Final so the click listener created below captures this row's entry.
        final PlanDetails trns = items.get(position);
        holder.transactionId.setText(trns.getTransactionId());
        holder.date.setText(trns.getTransactionDate());
        holder.customerMobile.setText(trns.getCustomerMobile());
        holder.amount.setText(trns.getAmount());
        holder.serviceName.setText(trns.getServiceName());
        holder.customerNo.setText(trns.getCustomerNo());
        holder.customerName.setText(trns.getCustomerName());
        holder.billNo.setText(trns.getBillNo());


        // A flag of 0 hides the receipt button; any other value shows it.
        if (trns.getFileFlag() == 0) {
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        // Types are compared without case: PENDING is blue, Success dark green (0x00, 0x64, 0x00),
        // Failed red, Hold yellow, Refunded magenta and Under Queue cyan; any other type is shown
        // without a colour being set.
        if (trns.getType().equalsIgnoreCase("PENDING")) {
            holder.status.setTextColor(Color.BLUE);
            holder.status.setText(trns.getType());
        } else if (trns.getType().equalsIgnoreCase("Success")) {
            holder.status.setTextColor(Color.rgb(0x00, 0x64, 0x00));
            holder.status.setText(trns.getType());
        } else if (trns.getType().equalsIgnoreCase("Failed")) {
            holder.status.setTextColor(Color.RED);
            holder.status.setText(trns.getType());
        } else if (trns.getType().equalsIgnoreCase("Hold")) {
            holder.status.setTextColor(Color.YELLOW);
            holder.status.setText(trns.getType());
        } else if (trns.getType().equalsIgnoreCase("Refunded")) {
            holder.status.setTextColor(Color.MAGENTA);
            holder.status.setText(trns.getType());
        } else if (trns.getType().equalsIgnoreCase("Under Queue")) {
            holder.status.setTextColor(Color.CYAN);
            holder.status.setText(trns.getType());
        } else {
            holder.status.setText(trns.getType());
        }

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    // Without a connection no request is made and the check-internet string is
                    // shown instead.
                    if (BasePage.isNetworkConnected(context)) {

                        // The request is built with this row's transaction id and loaded with the
                        // name GetOfflineTransactionReceipt.
                        new ReceiptRequest(context, new FileCallback() {
                            @Override
                            public void onFileReady(File file) {
                                // A status code of "0" in AppConfig counts as success, and the
                                // file must also be non-null to be opened.
                                if (AppConfig.getStatusCode().equalsIgnoreCase("0")) {
                                    if (file != null) {
                                        activity.openFile(file, context);
                                    } else {
                                        BasePage.showAlertDialog(context, "File Not Save Successfully", R.drawable.error);
                                    }
                                } else {
                                    // Any other status shows the text that AppConfig.getLoginId()
                                    // returns in an error dialog.
                                    BasePage.showAlertDialog(context, AppConfig.getLoginId(), R.drawable.error);
                                }
                            }
                        }, trns.getTransactionId())
                                .load("GetOfflineTransactionReceipt");
                    } else {
                        BasePage.showAlertDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                }catch (Exception e){
                    // Exceptions thrown while starting the request are printed and sent to
                    // Crashlytics, and the click does nothing more.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });

        return row;
    }


    static class ViewHolder {
        TextView transactionId;
        TextView customerMobile;
        TextView date;
        TextView amount;
        TextView status;
        TextView serviceName;
        TextView customerNo;
        TextView customerName;
        TextView billNo;
        Button downloadButton;
    }
}
