/*
 * Shows an array of icon-title pairs, for both the closed view and the drop-down, since
 * getDropDownView delegates to getView. Each row sets its title and, when the icon id is positive,
 * loads it with Picasso scaled to fit the image view, with a fallback drawable shown while loading
 * or on error.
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
import com.JaltaTix.model.IconTitle;
import com.squareup.picasso.Picasso;

public class IconTitleAdapter extends ArrayAdapter<IconTitle> {
    int layoutId;
    Context context;

    /**
     * The array passed in; rows index into it directly by position.
     */
    IconTitle items[] = null;

    public IconTitleAdapter(Context context,
                            int layoutResourceId, IconTitle[] items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Requires an Activity context for the cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.title = (TextView) row.findViewById(R.id.txtTitle);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        IconTitle currentItem = items[position];


        holder.title.setText(currentItem.title);
        // A zero or negative icon id skips loading and leaves the image view as it is.
        if (currentItem.icon > 0) {

            Picasso
                    .with(context).load(currentItem.icon).fit().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
                    .into(holder.icon);
        }
        return row;
    }


    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
