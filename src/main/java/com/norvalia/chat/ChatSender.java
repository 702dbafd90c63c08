package com.norvalia.chat;

/** Who wrote a chat message; ChatAdapter uses the ordinal as the row's view type. */
public enum ChatSender {
    SELF,
    OTHER
}
