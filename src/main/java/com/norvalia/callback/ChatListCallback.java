package com.norvalia.callback;

import com.norvalia.beans.ChatHistoryItem;

import java.util.ArrayList;

/** Hands the chat history to the chat screen. */
public interface ChatListCallback {

    void onMessages(ArrayList<ChatHistoryItem> messages);
}
