/*
 * Lists voucher entries and lets the user cancel one from its row. getView binds six text fields
 * and attaches a click handler to the delete icon. After the user confirms, the handler runs a
 * TaskRequest for "DeleteVoucherEntry" with the voucher number. When the callback fires, a status
 * code of "0" in AppConfig removes the row at the captured position and refreshes the list. Any
 * other code shows an error alert with the value from AppConfig.getLoginId().
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.BasePage;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.VoucherReportRow;
import com.norvalia.request.TaskRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class VoucherAdapter extends ArrayAdapter<VoucherReportRow> {

    Context context;
    int layoutId;
    /**
     * Replaced by the constructor's list, so removals here also change the caller's list.
     */
    ArrayList<VoucherReportRow> items = new ArrayList<VoucherReportRow>();

    /**
     * Holds the item bound last; the click handler reads items by position instead.
     */
    VoucherReportRow currentItem;
    /**
     * Shared across calls and reassigned on each getView.
     */
    ViewHolder holder = null;

    /**
     * Rebuilt on each tap of a delete icon, so it holds only the latest dialog's builder.
     */
    AlertDialog.Builder deleteDialog;

    static class ViewHolder {
        TextView voucherNo;
        TextView firmName;
        TextView voucherDate;
        TextView refNo;
        TextView amount;
        TextView remarks;
        ImageView deleteIcon;
    }

    public VoucherAdapter(Context context, int layoutResourceId, ArrayList<VoucherReportRow> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {
            // Requires an Activity context for the cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.voucherNo = (TextView) row.findViewById(R.id.voucherNo);
            holder.firmName = (TextView) row.findViewById(R.id.firmname);
            holder.voucherDate = (TextView) row.findViewById(R.id.vdate);
            holder.refNo = (TextView) row.findViewById(R.id.refNo);
            holder.amount = (TextView) row.findViewById(R.id.amount);
            holder.remarks = (TextView) row.findViewById(R.id.remarks);
            holder.deleteIcon = (ImageView) row.findViewById(R.id.cancel_voucher);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        currentItem = items.get(position);


        holder.voucherNo.setText(currentItem.getVoucherNo());
        holder.firmName.setText(currentItem.getFirmName());
        holder.voucherDate.setText(currentItem.getVoucherDate());
        holder.refNo.setText(currentItem.getRefNo());
        holder.amount.setText(currentItem.getAmount());
        holder.remarks.setText(currentItem.getRemarks());
        // Replaced on every bind, so a recycled icon always refers to the position now shown.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog = new AlertDialog.Builder(context);
                // Read when the icon is tapped, before confirmation, and passed to the request as
                // its first argument.
                final String rechargeNo = items.get(position).getVoucherNo();
                deleteDialog.setTitle(R.string.app_name);
                deleteDialog.setIcon(R.drawable.confirmation);
                deleteDialog.setMessage("Are you sure you want to delete this?");
                deleteDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            ResponseCallback responseCallback = new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {

                                    // The result string is not read; the outcome is taken from
                                    // AppConfig's status code, where "0" leads to removing the
                                    // row.
                                    if (AppConfig.getStatusCode().equals("0"))
                                    {
                                        // Removes by the position captured at bind time;
                                        // notifyDataSetChanged redraws so the later rows shift up.
                                        items.remove(position);
                                        notifyDataSetChanged();
                                    }else
                                    {
                                        BasePage.showAlertDialog(context,AppConfig.getLoginId(),R.drawable.error);
                                    }

                                }
                            };

                            TaskRequest deleteVoucher = new TaskRequest(context, responseCallback, rechargeNo,
                                    "");

                            // execute is given the action name, and the callback above handles the
                            // outcome.
                            deleteVoucher.execute("DeleteVoucherEntry");

                        } catch (Exception ex) {
                            // Exceptions while building or starting the request are printed and
                            // sent to Crashlytics, and the row stays.
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }

                    }
                });

                deleteDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is made.
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();

            }
        });

        return row;
    }


}
