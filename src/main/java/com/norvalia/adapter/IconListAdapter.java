/*
 * Binds TextCount items to rows of the layout passed in, showing each item's text and an icon
 * loaded through Picasso. getView inflates a row only when no recycled view is given, and keeps
 * the row's two child views in a ViewHolder stored as the row's tag.
 */
package com.norvalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.beans.TextCount;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<TextCount> {

    ArrayList<TextCount> items=null;
    Context context;
    int layoutResource;

    public IconListAdapter(Context context, int resource, ArrayList<TextCount> items) {
        super(context, resource, items);
        this.layoutResource = resource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity, because the inflater is taken from it through this
            // cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);

            holder = new ViewHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);

            // Recycled rows read this holder back in the else branch instead of repeating the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TextCount item = items.get(position);
        notifyDataSetChanged();

        holder.titleView.setText(item.getText());
        // fit() sizes the image to the measured ImageView, and a failed load shows the
        // not-available drawable.
        Picasso.with(context)
                .load(item.getIconId())
                .fit()
                .error(R.drawable.imagenotavailable)
                .into(holder.iconView);

        return convertView; }

    static class ViewHolder {

        ImageView iconView;
        TextView titleView;

    }
}
