/*
 * Binds a list of ComplaintDetails to rows of the given layout, one complaint per row. New rows
 * are inflated through the Activity that the context must be, and their six TextViews are cached
 * in a ViewHolder kept as the row's tag; recycled rows reuse that holder. Each bind fills id,
 * type, date, prefixed description and reply, and colours the status by its value.
 */
package com.JaltaTix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.beans.ComplaintDetails;

import java.util.ArrayList;

public class ComplaintAdapter extends ArrayAdapter<ComplaintDetails>  {

    int layoutResId;
    Context context;
    /**
     * Replaced in the constructor by the same list handed to ArrayAdapter, so the initial empty
     * list is never read.
     */
    ArrayList<ComplaintDetails> items = new ArrayList<ComplaintDetails>();

    public ComplaintAdapter(Context context, int layoutResourceId,
                            ArrayList<ComplaintDetails> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


     public View getView(int position, View convertView, ViewGroup parent) {
         View row = convertView;
         ViewHolder holder = null;

        if (row == null) {
            // Casts the context to Activity; a context of any other kind throws ClassCastException
            // here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.id = (TextView) row.findViewById(R.id.c_id);
            holder.type = (TextView) row.findViewById(R.id.c_type);
            holder.date = (TextView) row.findViewById(R.id.cdate);
            holder.description = (TextView) row.findViewById(R.id.description);
            holder.status = (TextView) row.findViewById(R.id.status);
            holder.reply = (TextView) row.findViewById(R.id.reply);


            // Keeping the holder on the row lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ComplaintDetails complaint = items.get(position);
        holder.id.setText(complaint.getId());
        holder.type.setText(complaint.getType());
        // String concatenation turns a null description into "Description :null".
        holder.description.setText("Description :"+complaint.getDescription());
        holder.date.setText(complaint.getDate());
        holder.reply.setText("Reply :"+complaint.getReply());
        // Matched without case, so "pending" and "Pending" both turn blue; COMPLETED is green and
        // REJECTED red.
        if(complaint.getStatus().equalsIgnoreCase("PENDING"))
        {
            holder.status.setTextColor(Color.BLUE);
            holder.status.setText(complaint.getStatus());
        }
        else if(complaint.getStatus().equalsIgnoreCase("COMPLETED"))
        {
            holder.status.setTextColor(Color.GREEN);
            holder.status.setText(complaint.getStatus());
        }
        else if(complaint.getStatus().equalsIgnoreCase("REJECTED"))
        {
            holder.status.setTextColor(Color.RED);
            holder.status.setText(complaint.getStatus());
        }

         else
        {
            // Any other status is shown without a colour being set here.
            holder.status.setText(complaint.getStatus());
        }



        return row;
    }



    static class ViewHolder {
        TextView id;
        TextView type;
        TextView date;
        TextView description;
        TextView status;
        TextView reply;

    }
}
