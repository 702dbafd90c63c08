/*
 * Drives an expandable list of top-up requests: each MenuCategory is a group row showing an amount
 * and a firm, and each ProductItem child shows the request's details with a top-up button and an
 * optional receipt button. The context, group list and last clicked positions are static, so every
 * instance, including one made with the no-argument constructor, uses what the last two-argument
 * constructor and the last click stored. Clicking top-up records the positions and opens
 * TopupRequestDialog; removeSelectedGroup then drops the group at the stored position and calls
 * TopupRequestList.refreshList.
 */
package com.JaltaTix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.BaseActivity;
import com.JaltaTix.R;
import com.JaltaTix.TopupRequestDialog;
import com.JaltaTix.TopupRequestList;
import com.norvalia.BasePage;
import com.norvalia.callbacks.FileCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.MenuCategory;
import com.norvalia.beans.ProductItem;
import com.norvalia.request.ReceiptRequest;

import java.io.File;
import java.util.ArrayList;

public class TopupRequestAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so each run of the two-argument constructor replaces this for all instances.
     */
    static Context context;
    static ArrayList<MenuCategory> groups;
    /**
     * Set by the top-up and download clicks; removeSelectedGroup reads groupPosition.
     */
    static int groupPosition;
    static int childPosition;
    /**
     * Overwritten on every child bind and every click, so it holds whichever child was handled
     * last.
     */
    ProductItem selectedChild;
    BaseActivity activity;





    public TopupRequestAdapter(Context c, ArrayList<MenuCategory> g) {
        context = c;
        groups = g;
        activity=new BaseActivity();
    }

    /**
     * Sets no fields; its methods use the static context and groups left by an earlier
     * two-argument construction.
     */
    public TopupRequestAdapter() {
    }

    public void removeSelectedGroup() {
        // Removes by the stored index; for example, after a click on a child of group 2, group 2
        // is dropped and the groups after it shift down by one.
        groups.remove(groupPosition);
        TopupRequestList.refreshList();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so they change when groups are removed, in line with hasStableIds
        // returning false.
        return childPosition;
    }

    @SuppressLint("ViewHolder") @SuppressWarnings("ResourceAsColor")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        // Read before the views are filled; the click handlers fetch the child again from their
        // captured positions instead of relying on this field.
        selectedChild = (ProductItem) getChild(groupPosition, childPosition);

        final ChildHolder holder;
        View v = convertView;

        if (v == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            v = layoutInflater.inflate(R.layout.trl_child_item, parent, false);
        }
        // A new holder and fresh findViewById lookups are made on every bind, for new and recycled
        // views alike; the holder is not stored on the view.
        holder = new ChildHolder();
        holder.orderId = (TextView) v.findViewById(R.id.trl_oid);
        holder.amount = (TextView) v.findViewById(R.id.trl_amount);
        holder.memberCode = (TextView) v.findViewById(R.id.trl_mcode);
        holder.topup = (TextView) v.findViewById(R.id.trl_topup);
        holder.bankValue = (TextView) v.findViewById(R.id.trl_bankValue);
        holder.paymentMode = (TextView) v.findViewById(R.id.trl_pmode);
        holder.discountPercent = (TextView) v.findViewById(R.id.trl_discper);
        holder.discountAmount = (TextView) v.findViewById(R.id.trl_discrs);
        holder.date = (TextView) v.findViewById(R.id.trl_date);
        holder.topupButton = (Button) v.findViewById(R.id.btntopup);
        holder.wallet= (TextView) v.findViewById(R.id.trl_wallet);
        holder.downloadButton = (Button) v.findViewById(R.id.download_receipt);

        holder.orderId.setText(selectedChild.getProductId());
        holder.amount.setText(selectedChild.getUnitPrice());
        holder.memberCode.setText(selectedChild.getSku());
        holder.topup.setText(selectedChild.getDiscount());
        holder.bankValue.setText(selectedChild.getQuantity());
        holder.paymentMode.setText(selectedChild.getTax());
        // Total gets a percent sign and currency gets an "Rs. " prefix; for example, total 2 and
        // currency 10 show as "2%" and "Rs. 10".
        holder.discountPercent.setText(selectedChild.getTotal() + "%");
        holder.discountAmount.setText("Rs. " + selectedChild.getCurrency());
        holder.date.setText(selectedChild.getProductName());
        holder.wallet.setText(selectedChild.getDescription());

        // A stock of 0 hides the receipt button; any other value shows it.
        if(selectedChild.getStock() == 0)
        {
            holder.downloadButton.setVisibility(View.GONE);
        }
        else
        {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }


        holder.topupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored statically so removeSelectedGroup can later drop the group this click
                // came from.
                TopupRequestAdapter.groupPosition = groupPosition;
                TopupRequestAdapter.childPosition = childPosition;
                selectedChild = (ProductItem) getChild(TopupRequestAdapter.groupPosition, TopupRequestAdapter.childPosition);

                final android.app.FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                // The dialog receives the child's discount, product id and image URL values.
                final TopupRequestDialog dialog = new TopupRequestDialog(context, selectedChild.getDiscount(),selectedChild.getProductId(),selectedChild.getImageUrl());
                dialog.show(fragmentManager, "dialog");
            }
        });

        holder.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    TopupRequestAdapter.groupPosition = groupPosition;
                    TopupRequestAdapter.childPosition = childPosition;
                    selectedChild = (ProductItem) getChild(TopupRequestAdapter.groupPosition, TopupRequestAdapter.childPosition);

                    // Offline, the check-internet alert is shown and no request is sent.
                    if (BasePage.isNetworkConnected(context)) {

                        new ReceiptRequest(context, new FileCallback() {
                            @Override
                            public void onFileReady(File file) {

                                // Status "0" with a non-null file opens the file through the
                                // BaseActivity; a null file, or any other status, shows an error
                                // alert.
                                if (AppConfig.getStatusCode().equalsIgnoreCase("0")) {
                                    if (file != null) {
                                        activity.openFile(file, context);
                                    } else {
                                        BasePage.showAlertDialog(context, "File Not Save Successfully", R.drawable.error);
                                    }

                                } else {
                                    BasePage.showAlertDialog(context, AppConfig.getLoginId(), R.drawable.error);
                                }
                            }
                        }, selectedChild.getProductId()).load("GetTopupRequestReceipt");
                    } else {
                        BasePage.showAlertDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception ex) {
                    // Failures while starting the request are printed and sent to Crashlytics.
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });


        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size of the group's children list at the moment of the call.
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final MenuCategory Group = (MenuCategory) getGroup(groupPosition);

        final GroupHolder holder;
        View v = convertView;

        if (v == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            v = layoutInflater.inflate(R.layout.trl_default_item, parent, false);
        }

        holder = new GroupHolder();
        holder.amount = (TextView) v.findViewById(R.id.trl_amount);
        holder.firmName = (TextView) v.findViewById(R.id.trl_firm);
        // The group's name is shown after "Rs. " as the amount, and its code as the firm name.
        holder.amount.setText("Rs. " + Group.getName());
        holder.firmName.setText(Group.getCode());

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; users act on them through their buttons.
        return false;
    }

    static class ChildHolder {
        TextView orderId;
        TextView amount;
        TextView memberCode;
        TextView topup;
        TextView bankValue;
        TextView paymentMode;
        TextView discountPercent;
        TextView discountAmount;
        TextView date;
        TextView wallet;
        Button topupButton;
        Button downloadButton;
    }

    static class GroupHolder {
        TextView amount;
        TextView firmName;
    }
}
