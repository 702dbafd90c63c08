/*
 * Binds CustomerProfile entries to rows, putting profile fields into the row's TextViews in the
 * pairing written in getView. A table row for a second balance is shown only when AppConfig
 * reports a wallet count of 2, and only then is it filled. Views are looked up once per inflated
 * row and kept in a ViewHolder tag.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.CustomerProfile;

import java.util.ArrayList;

public class MemberAdapter extends ArrayAdapter<CustomerProfile> {

    int layoutResId;
    Context context;
    ArrayList<CustomerProfile> items = new ArrayList<CustomerProfile>();

    public MemberAdapter(Context context, int layoutResourceId,
                         ArrayList<CustomerProfile> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Requires the context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.firmName = (TextView) row.findViewById(R.id.firmname);
            holder.memberName = (TextView) row.findViewById(R.id.membername);
            holder.memberCode = (TextView) row.findViewById(R.id.membercode);
            holder.mobileNo = (TextView) row.findViewById(R.id.mobNo);
            holder.discount = (TextView) row.findViewById(R.id.discount);
            holder.balance = (TextView) row.findViewById(R.id.balance);
            holder.dmrBalance = (TextView) row.findViewById(R.id.dmr_bal);
            holder.dmrRow = (TableRow) row.findViewById(R.id.dmr_row);

            // Visibility is decided only when a row is inflated, so a recycled row keeps the
            // visibility it was given at creation.
            if(AppConfig.getWalletCount() == 2){
                holder.dmrRow.setVisibility(View.VISIBLE);
            }else{
                holder.dmrRow.setVisibility(View.GONE);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Each TextView takes the profile getter on its own line; for example, the firm name view
        // receives getName().
        CustomerProfile mProfile = items.get(position);
        holder.firmName.setText(mProfile.getName());
        holder.memberCode.setText(mProfile.getState());
        holder.memberName.setText(mProfile.getMobile());
        holder.mobileNo.setText(mProfile.getEmail());
        holder.discount.setText(mProfile.getAddress());
        holder.balance.setText(mProfile.getCity());
        // With any count other than 2, the text of that row is not set on this bind.
        if(AppConfig.getWalletCount() == 2){
            holder.dmrBalance.setText(mProfile.getStatus());
        }

        return row;
    }


    static class ViewHolder {
        TextView firmName;
        TextView memberName;
        TextView discount;
        TextView balance;
        TextView mobileNo;
        TextView dmrBalance;
        TextView memberCode;

        TableRow dmrRow;
    }
}
