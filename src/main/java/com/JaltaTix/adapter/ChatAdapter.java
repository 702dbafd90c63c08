/*
 * Renders a chat transcript in a list, choosing one of two row layouts for each message by its
 * sender and filling in the message text and formatted time. The list is held by reference, so
 * getCount and getView reflect whatever the caller currently has in it. getItemViewType reports
 * the sender's enum ordinal, so the list hands back a recycled row built for the same sender.
 * getView then reuses that row's tagged holder instead of looking its text views up again.
 */
package com.JaltaTix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JaltaTix.R;
import com.norvalia.chat.ChatMessage;
import com.norvalia.chat.ChatSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ChatAdapter extends BaseAdapter {
    /**
     * Day-month-year with 24-hour time, formatted in the device's default locale and shared by
     * every row.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

    private Context context;
    /**
     * The caller's list, not a copy; additions show once the list view refreshes.
     */
    private ArrayList<ChatMessage> items;

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public ChatAdapter(ArrayList<ChatMessage> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getItemViewType(int position) {
        // Because the ordinal is the view type, a convertView passed in for this position was
        // built by the same branch in getView, so its tag holds the matching holder class.
        return this.items.get(position).getSender().ordinal();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = this.items.get(position);
        if (message.getSender() == ChatSender.SELF) {
            ChatAdapter.SelfViewHolder selfHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                // Inflated without a parent; the list attaches the returned view itself.
                convertView = inflater.inflate(R.layout.chat_user1_item, null, false);
                selfHolder = new ChatAdapter.SelfViewHolder();
                selfHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                selfHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                // The tag caches the holder so later reuse skips the findViewById lookups.
                convertView.setTag(selfHolder);
            } else {
                selfHolder = (ChatAdapter.SelfViewHolder) convertView.getTag();
            }

            selfHolder.messageText.setText(message.getText());
            selfHolder.timeText.setText(DATE_FORMAT.format(message.getTimestamp()));
        } else if (message.getSender() == ChatSender.OTHER) {
            ChatAdapter.OtherViewHolder otherHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.chat_user2_item, null, false);
                otherHolder = new ChatAdapter.OtherViewHolder();
                otherHolder.messageText = (TextView) convertView.findViewById(R.id.message_text);
                otherHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(otherHolder);
            } else {
                otherHolder = (ChatAdapter.OtherViewHolder) convertView.getTag();
            }

            otherHolder.messageText.setText(message.getText());
            otherHolder.timeText.setText(DATE_FORMAT.format(message.getTimestamp()));
        } else {
            // Only SELF and OTHER produce a row; any other sender makes getView return null.
            convertView = null;
        }

        return convertView;
    }

    public int getViewTypeCount() {
        // One view type for each handled sender layout.
        return 2;
    }

    /**
     * Same fields as OtherViewHolder, kept as a separate class so each branch's cast matches the
     * layout that created the row.
     */
    private class SelfViewHolder {
        public TextView timeText;
        public TextView messageText;
    }

    private class OtherViewHolder {
        public TextView timeText;
        public TextView messageText;
    }
}
