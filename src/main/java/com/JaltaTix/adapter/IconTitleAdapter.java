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
import com.JaltaTix.model.CodeMessage;
import com.squareup.picasso.Picasso;

public class IconTitleAdapter extends ArrayAdapter<CodeMessage> {
    int layoutId;
    Context context;

    CodeMessage items[] = null;

    public IconTitleAdapter(Context context,
                            int layoutResourceId, CodeMessage[] items) {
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
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.title = (TextView) row.findViewById(R.id.txtTitle);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        CodeMessage currentItem = items[position];


        holder.title.setText(currentItem.message);
        if (currentItem.code > 0) {

            Picasso
                    .with(context).load(currentItem.code).fit().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable)
                    .into(holder.icon);
        }
        return row;
    }


    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
