/*
 * Runs a chat screen over one in-memory list of ChatMessage objects, which ChatAdapter shows in
 * the ListView. At creation the list is filled from stored rows whose MobileNumber equals the
 * session key. The adapter is then bound to that same list, so later additions only need
 * notifyDataSetChanged. Text the user types goes through sendMessage, which appends it, stores it
 * and sends it with a ChatRequest; each reply appends a SELF entry. A self-reposting pollRunnable
 * fetches history every refreshDelay milliseconds; onCreate and onResume post it, and onPause,
 * onStop and onDestroy remove it.
 */
package com.JaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.ChatAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.widget.SizeNotifierRelativeLayout;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ChatHistoryItem;
import com.norvalia.callback.ChatListCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.chat.ChatMessage;
import com.norvalia.chat.ChatSender;
import com.norvalia.chat.MessageStatus;
import com.norvalia.request.ChatHistoryRequest;
import com.norvalia.request.ChatRequest;

import java.util.ArrayList;
import java.util.Date;

public class Chat_main_Activity extends AppCompatActivity implements SizeNotifierRelativeLayout.SizeChangeListener {
    /**
     * A separate BaseActivity created with new in onCreate, not this screen itself; onPause only
     * uses it to dismiss its progress dialog.
     */
    BaseActivity baseActivity;


    AppDatabaseHelper dbHelper;

    /**
     * Shared by the input handlers, the server reply, the poller and the adapter. onCreate creates
     * it before loadDeliveredMessages and before the adapter, and both depend on that order.
     */
    private ArrayList<ChatMessage> messages;
    private ListView chatListView;
    private EditText messageEditText;
    private ImageView sendButton;
    private ChatAdapter adapter;

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean flag = false;
            // Pressing Enter sends the field's text and consumes the event. Any other key returns
            // false, and the EditText handles it normally.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                EditText edittext = (EditText) view;
                if (view == messageEditText)
                    sendMessage(edittext.getText().toString(), ChatSender.OTHER);
                // The field is cleared on every Enter press, even when sendMessage drops blank
                // text.
                messageEditText.setText("");
                flag = true;
            }
            return flag;
        }
    };
    private android.view.View.OnClickListener sendClickListener = new android.view.View.OnClickListener() {

        public void onClick(View view) {
            // Only the send button triggers a send, but the field is cleared for any view this
            // listener is attached to.
            if (view == sendButton)
                sendMessage(messageEditText.getText().toString(), ChatSender.OTHER);
            messageEditText.setText("");
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {

            // afterTextChanged runs after onTextChanged for the same edit, so its choice stays on
            // screen: the plain icon when the field is empty, the active icon otherwise.
            if (editable.length() == 0)
                sendButton.setImageResource(R.drawable.ic_chat_send);
            else
                sendButton.setImageResource(R.drawable.ic_chat_send_active);
        }

        public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        }


        public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
            // Sets the plain icon for non-empty text, but afterTextChanged replaces it within the
            // same edit.
            if (!messageEditText.getText().toString().equals(""))
                sendButton.setImageResource(R.drawable.ic_chat_send);
        }
    };


    /**
     * Empty or whitespace-only text is dropped before anything else. The message is appended with
     * status SENT and a millisecond timestamp. It is stored with sender ChatSender.OTHER whatever
     * sender was passed, and with the BasePage.getCurrentTimestamp() string that
     * loadDeliveredMessages later parses.
     */
    private void sendMessage(String text, ChatSender sender) {
        if (text.trim().length() != 0) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setStatus(MessageStatus.SENT);
            chatMessage.setMessage(text);
            chatMessage.setSender(sender);
            chatMessage.setTimestamp((new Date()).getTime());
            // No notifyDataSetChanged follows this add; the next one, for example after the server
            // reply, brings the list view up to date.
            messages.add(chatMessage);
            // The row is keyed by the session key, the same value loadDeliveredMessages filters
            // on, so it is reloaded only for that session.
            dbHelper.insertMessage(AppDatabaseHelper.oldChatTable, AppConfig.getSessionKey(),
                    ChatSender.OTHER.toString(), text, BasePage.getCurrentTimestamp());

            // A failure while sending is logged and reported, and a CrashReporter becomes the
            // default uncaught-exception handler; the message stays in both the list and the
            // table.
            try {
                sendToServer(text);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
            }
        }
    }

    protected void sendToServer(String msg) {
        // Sends only when BaseActivity.isNetworkConnected passes; otherwise an alert is shown, and
        // nothing is sent or added.
        if (BaseActivity.isNetworkConnected(this)) {



            new ChatRequest(Chat_main_Activity.this, new ResponseCallback() {
                @Override
                public void onResponse(String response)
                {
                    // The reply string passed to onResponse is not read. The text shown comes from
                    // AppConfig.getLoginId(), with sender SELF, the current time and no status
                    // set.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setMessage(AppConfig.getLoginId());
                    chatMessage.setSender(ChatSender.SELF);
                    chatMessage.setTimestamp((new Date()).getTime());
                    messages.add(chatMessage);

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    // This second notify is posted through runOnUiThread and, unlike the call
                    // above, does not check adapter for null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }, msg).execute("WhatsAppRequest");

        } else {
            BasePage.showAlertDialog(Chat_main_Activity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }


    /**
     * Required by SizeChangeListener; onCreate registers this screen as the layout's listener, but
     * height changes have no effect.
     */
    @Override
    public void onSizeChanged(int height) {

    }


    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when no such
     * resource exists, and the result then stays 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //Retrieve old chat from database
    public void loadDeliveredMessages() {
        // Reads every row of oldChatTable and keeps those whose MobileNumber equals the session
        // key, each marked DELIVERED with its stored sender and time.
        String mobileNumber;
        String msg;
        String msgTime;
        String userType;
        // A null cursor or an empty table leaves messages unchanged.
        Cursor cs = dbHelper.queryTable(AppDatabaseHelper.oldChatTable);
        if (cs != null) {
            try {
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    do {
                        mobileNumber =
                                cs.getString(cs.getColumnIndex("MobileNumber"));
                        userType =
                                cs.getString(cs.getColumnIndex("UserType"));
                        msg =
                                cs.getString(cs.getColumnIndex("Message"));
                        msgTime =
                                cs.getString(cs.getColumnIndex("MsgTime"));


                        // equals is called on the column value, so every row needs a non-null
                        // MobileNumber.
                        if (mobileNumber.equals(AppConfig.getSessionKey())) {

                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setStatus(MessageStatus.DELIVERED);
                            chatMessage.setMessage(msg);
                            // ChatSender.valueOf needs UserType to equal a constant name exactly;
                            // sendMessage writes ChatSender.OTHER.toString() into that column.
                            chatMessage.setSender(ChatSender.valueOf(userType));
                            // MsgTime holds the BasePage.getCurrentTimestamp() string saved by
                            // sendMessage, which BasePage.parseDate turns back into milliseconds.
                            chatMessage.setTimestamp(BasePage.parseDate(msgTime).getTime());
                            messages.add(chatMessage);

                        }

                    } while (cs.moveToNext());

                    cs.close();
                }
            } catch (NumberFormatException e) {
                // Only a NumberFormatException inside the loop is caught and printed; rows added
                // before it stay in the list.
                System.out.println("NumberFormatException: " + e.getMessage());
            }
        }
    }

    /**
     * Empties the shown list, refreshes the adapter, then clears oldChatTable. clearTable receives
     * only the table name, with no session key.
     */
    protected void clearChat() {
        messages.clear();
        adapter.notifyDataSetChanged();
        dbHelper.clearTable(AppDatabaseHelper.oldChatTable);
    }


    /**
     * Each run starts one ChatHistoryRequest, then reposts itself after refreshDelay milliseconds
     * whether or not the request has replied. Polling therefore continues until a lifecycle method
     * removes it from handler.
     */
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {


                new ChatHistoryRequest(Chat_main_Activity.this, new ChatListCallback() {

                    @Override
                    public void onMessages(final ArrayList<ChatHistoryItem> messages) {
                        // The callback parameter messages hides the field, which is why the field
                        // is reached below as Chat_main_Activity.this.messages.
                        try {
                            // Entries are appended on the UI thread, the same thread on which the
                            // adapter reads the list.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    for (int i = 0; i < messages.size(); i++) {
                                        ChatHistoryItem entry = messages.get(i);
                                        ChatMessage chatMessage = new ChatMessage();
                                        // Each ChatHistoryItem becomes a SELF message: its text is the
                                        // message, and its date, parsed by BasePage.parseDate, is
                                        // the timestamp.
                                        chatMessage.setMessage(entry.getText());
                                        chatMessage.setSender(ChatSender.SELF);
                                        chatMessage.setTimestamp(BasePage.parseDate(entry.getDate()).getTime());
                                        Chat_main_Activity.this.messages.add(chatMessage);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            adapter.notifyDataSetChanged();

                                        }
                                    });
                                }

                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }, "MSGID", "MSGTEXT", "MSGDATE").execute("GetWhatsAppMessages");

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            // Placed after the try, so the next poll is scheduled even when building or starting
            // the request throws.
            handler.postDelayed(pollRunnable, refreshDelay);
        }
    };

    /**
     * Read once when the activity object is constructed, before onCreate. AppConfig.getChatRefreshDelay()
     * must hold a plain integer of milliseconds; for example, "5000" gives one poll every five
     * seconds. A non-numeric value throws NumberFormatException at construction.
     */
    long refreshDelay = Long.parseLong(AppConfig.getChatRefreshDelay());
    /**
     * Built with the no-argument constructor while the activity object is created, so it posts to
     * that thread's Looper, and pollRunnable runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onBackPressed() {

        // The screen finishes, and HomePage is started with FLAG_ACTIVITY_CLEAR_TOP, which removes
        // activities above an existing HomePage instance.
        finish();
        Intent intent = new Intent(Chat_main_Activity.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity_main);

        // Installs a CrashReporter only when the current default handler is not already one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setTitle(AppConfig.getChatLabel());

        dbHelper = new AppDatabaseHelper(this);
        baseActivity = new BaseActivity();


        // Stores the status bar height in DisplayUtils.statusBarHeight, or 0 when the dimen is
        // unavailable.
        DisplayUtils.statusBarHeight = getStatusBarHeight();


        messages = new ArrayList<ChatMessage>();


        chatListView = (ListView) findViewById(R.id.chat_list_view);
        messageEditText = (EditText) findViewById(R.id.chat_edit_text1);
        sendButton = (ImageView) findViewById(R.id.enter_chat1);


        // Stored messages load before the adapter is built, so its first pass already includes
        // them.
        loadDeliveredMessages();

        adapter = new ChatAdapter(messages, this);
        chatListView.setAdapter(adapter);


        messageEditText.setOnKeyListener(keyListener);
        sendButton.setOnClickListener(sendClickListener);
        messageEditText.addTextChangedListener(this.textWatcher);

        SizeNotifierRelativeLayout sizeNotifierRelativeLayout = (SizeNotifierRelativeLayout) findViewById(R.id.chat_layout);

        sizeNotifierRelativeLayout.sizeListener = this;


        // Starts polling right away; onResume replaces this post, so one polling chain runs.
        handler.post(pollRunnable);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_clearchat, menu);

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending pollRunnable so no further poll is scheduled from the queue after
        // destruction.
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and true is returned for every item, including
        // unhandled ones.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case R.id.action_clearchat:

                // Clearing asks for confirmation first. The no button has no listener and only
                // closes the dialog; yes runs clearChat, which empties both the list and
                // oldChatTable.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name).setMessage("Do you want to clear chat?")
                        .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                overridePendingTransition(R.anim.pull_in_left,
                                        R.anim.push_out_right);
                                clearChat();
                            }
                        }).create().show();
                break;
            case R.id.action_help:

                // Help sends the fixed text "formats" through sendToServer without storing it or
                // adding it to the list; the reply is added like any other.
                sendToServer("formats");
                break;

            case R.id.action_signout:

                // Sign-out is not done here: an Intent with action "drawer_menu" and the logout
                // button label as menu_name is passed on.
                Intent intent = new Intent("drawer_menu");
                intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                android.support.v4.content.LocalBroadcastManager.getInstance(Chat_main_Activity.this).sendBroadcast(intent);

                break;
            default:
                break;
        }

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the progress dialog of the separate baseActivity instance and removes pending
        // polls while the screen is hidden.
        baseActivity.dismissProgressDialog();
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts pollRunnable again so polling resumes after onPause removed it.
        handler.removeCallbacks(pollRunnable);
        handler.post(pollRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopService(new Intent(this, ChatHeadService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the chat is in the background, its head floats over other windows.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
            startService(new Intent(this, ChatHeadService.class));
        }
        if (handler != null) {
            // Removes pending polls again; removing a callback that is not queued has no effect.
            handler.removeCallbacks(pollRunnable);
        }

    }
}
