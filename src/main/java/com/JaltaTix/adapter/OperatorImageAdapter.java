/*
 * Feeds a spinner of operators in which each row shows an icon and a title; the drop-down reuses
 * getView, so both look the same. Each row caches its two views in a ViewHolder kept as the row's
 * tag. The icon is looked up by drawable name each time a row is bound.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

/**
 * The operator spinner: each row shows the operator's logo and name. getOperatorList keeps the
 * logo's drawable name (pr, d or po followed by the operator id) in serviceType; a row without one, or
 * with no such drawable, shows imagenotavailable.
 */
public class OperatorImageAdapter extends ArrayAdapter<OperatorService> {
    int layoutId;
    Context context;

    ArrayList<OperatorService> items = null;

    public OperatorImageAdapter(Context context,
                                int layoutResourceId, ArrayList<OperatorService> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Reads straight from the list given to the constructor; getOperator below is the same lookup
     * under another name.
     */
    public OperatorService getItemAt(int position) {
        return items.get(position);
    }

    public OperatorService getOperator(int position) {
        return getItemAt(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        // A fresh row gets a ViewHolder stored in its tag. A recycled row must have been made by
        // this method, or getTag would not hold a ViewHolder.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.title = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        OperatorService currentItem = items.get(position);

        holder.title.setText(currentItem.getServiceName());
        // A null or empty name is replaced first, so getIdentifier never receives an empty string.
        String imageName = currentItem.getServiceType();
        if (imageName == null || imageName.length() < 1) {
            imageName = "imagenotavailable";
        }
        // getIdentifier returns 0 when no drawable has that name, for example a prefix plus an
        // operator id that has no image. The fallback therefore covers an unknown name as well as
        // a missing one.
        int image = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        holder.icon.setImageResource(image != 0 ? image : R.drawable.imagenotavailable);
        return row;
    }

    /**
     * Holds the row's icon and title so a rebind skips findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
