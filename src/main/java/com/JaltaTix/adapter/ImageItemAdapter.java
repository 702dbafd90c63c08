/*
 * Lists status counts as rows made of a title and an optional icon. getView reuses a tagged
 * holder. For a non-zero icon id it shows the image view and loads the resource through Picasso,
 * resized to 100 by 100 pixels and center-cropped; a zero id hides the image instead.
 */
package com.JaltaTix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.StatusCount;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageItemAdapter extends ArrayAdapter<StatusCount> {

    int layoutId;
    Context context;


    ArrayList<StatusCount> items = null;
    /**
     * Holder of the row most recently bound, reassigned on every getView call.
     */
    ViewHolder holder = null;

    public ImageItemAdapter(Context context, int layoutResourceId, ArrayList<StatusCount> items) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;


        if (row == null) {
            // Takes the inflater from the system service, so any Context works here, with no
            // Activity cast.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.itemText = (TextView) row.findViewById(R.id.item_text);
            holder.itemImage = (ImageView) row.findViewById(R.id.item_image);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        StatusCount current = items.get(position);

        holder.itemText.setText(current.getTitle());
        if (current.getIconId() != 0) {
            holder.itemImage.setVisibility(View.VISIBLE);
            Picasso
                    .with(context).load(current.getIconId()).resize(100, 100).centerCrop().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
                    .into(holder.itemImage);
        } else {
            // GONE removes the image from the layout so the text takes its space; the branch above
            // makes it visible again on a recycled row.
            holder.itemImage.setVisibility(View.GONE);
        }
        return row;
    }


    static class ViewHolder {
        TextView itemText;
        ImageView itemImage;


    }

}
