package com.norvalia.chat;

/** One message on the chat screen: its text, sender, status and time in milliseconds. */
public class ChatMessage {

    private String message;
    private ChatSender sender;
    private MessageStatus status;
    private long timestamp;

    public String getText() { return message; }

    public void setMessage(String message) { this.message = message; }

    public ChatSender getSender() { return sender; }

    public void setSender(ChatSender sender) { this.sender = sender; }

    public void setStatus(MessageStatus status) { this.status = status; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
