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
import com.norvalia.beans.BankAccount;

import java.util.ArrayList;

public class ComplaintAdapter extends ArrayAdapter<BankAccount>  {

    int layoutResId;
    Context context;
    ArrayList<BankAccount> items = new ArrayList<BankAccount>();

    public ComplaintAdapter(Context context, int layoutResourceId,
                            ArrayList<BankAccount> data) {
        super(context, layoutResourceId, data);
        layoutResId = layoutResourceId;
        this.context = context;
        items = data;
    }


     public View getView(int position, View convertView, ViewGroup parent) {
         View row = convertView;
         ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.id = (TextView) row.findViewById(R.id.c_id);
            holder.type = (TextView) row.findViewById(R.id.c_type);
            holder.date = (TextView) row.findViewById(R.id.cdate);
            holder.description = (TextView) row.findViewById(R.id.description);
            holder.status = (TextView) row.findViewById(R.id.status);
            holder.reply = (TextView) row.findViewById(R.id.reply);


            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        BankAccount bank = items.get(position);
        holder.id.setText(bank.getName());
        holder.type.setText(bank.getBranch());
        holder.description.setText("Description :"+bank.getNumber());
        holder.date.setText(bank.getHolder());
        holder.reply.setText("Reply :"+bank.getType());
        if(bank.getIfsc().equalsIgnoreCase("PENDING"))
        {
            holder.status.setTextColor(Color.BLUE);
            holder.status.setText(bank.getIfsc());
        }
        else if(bank.getIfsc().equalsIgnoreCase("COMPLETED"))
        {
            holder.status.setTextColor(Color.GREEN);
            holder.status.setText(bank.getIfsc());
        }
        else if(bank.getIfsc().equalsIgnoreCase("REJECTED"))
        {
            holder.status.setTextColor(Color.RED);
            holder.status.setText(bank.getIfsc());
        }

         else
        {
            holder.status.setText(bank.getIfsc());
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
