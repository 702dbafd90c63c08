package com.norvalia.chat;

/** Whether a chat message was only sent or is known to be delivered. */
public enum MessageStatus {
    SENT,
    DELIVERED
}
