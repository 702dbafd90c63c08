/*
 * Fetches earlier chat entries from a SOAP endpoint with Volley, saves each entry to a local table
 * and passes the collected list to a ChatListCallback. The constructor only stores the context,
 * the listener and three JSON key names. execute must run next, because it creates the BasePage,
 * the database helper and the fresh list that sendRequest and the response handler use. The
 * response handler cuts the JSON out of the SOAP text, reads MRRESP and fills the list from STMSG.
 * The key names, the request body and the list are static, so every instance shares the values
 * from the latest constructor or execute call.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R2;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.callback.ChatListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.ChatHistoryItem;
import com.norvalia.chat.ChatSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryRequest {


    BasePage page;
    JSONObject root, response;

    /**
     * Hold the fields of the entry parsed last; each loop pass overwrites them, so after a
     * response they reflect only the final entry.
     */
    public static String chatId, senderName, chatMessage;
    /**
     * Static, so they are shared by all instances: the key names come from the constructor,
     * requestParam comes from execute, requestBody is what getBody sends, and statusCode keeps the
     * STCODE of the last parsed response.
     */
    public static String responseText = "", chatIdKey, senderKey, messageKey,
            requestXml, requestParam, requestBody, statusCode;

    Object msgBody;
    private Context context;
    ChatListCallback listener;

    ChatHistoryItem chat;

    /**
     * Created afresh by execute and filled by the response handler before it goes to the listener;
     * being public and static, it is also reachable from other classes.
     */
    public static ArrayList<ChatHistoryItem> chatList;

    AppDatabaseHelper dbHelper;

    /**
     * Only stores its arguments; the three key names pick the STMSG fields read for id, sender and
     * message, and they overwrite the static key fields for every instance.
     */
    public ChatHistoryRequest(Context context, ChatListCallback mListener, String chatKey, String senderKeyName,
                           String messageKeyName) {
        this.context = context;
        this.listener = mListener;
        chatIdKey = chatKey;
        senderKey = senderKeyName;
        messageKey = messageKeyName;
    }

    /**
     * Builds the SOAP body from the builder's XML and requestParam, then queues a POST; it returns
     * at once, and the result arrives later through onResponse or onErrorResponse.
     */
    protected void sendRequest() {

        requestXml = RechargeRequestBuilder.buildGetWalletAmountRequest();
        // page is null until execute runs, so calling sendRequest first throws a
        // NullPointerException here, outside the try block.
        requestBody = page.buildSoapEnvelope(requestXml, requestParam);

        try {
            // The endpoint is whatever AppSession.getMobile() returns with service.asmx appended.
            String urlKey = AppSession.getMobile() + "service.asmx";

            StringRequest oldChatRequest = new StringRequest(Request.Method.POST, urlKey, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Log.d("431", result.toString());
                    // Cancels any other queued requests with the same tag, such as duplicates from
                    // repeated execute calls; this response has already been delivered, so it is
                    // unaffected.
                    AppController.getInstance().getRequestQueue().cancelAll("oldChat_Req");
                    responseText = result;
                    // A null or empty body skips parsing and shows the same 431 alert as a parse
                    // failure.
                    if (responseText != null && !responseText.isEmpty()) {
                        // The JSON runs from the first '{' to the last '}'. For 'ab{1}c', indexOf
                        // gives 2 and lastIndexOf gives 4, so substring(2, 5) is '{1}'. With no
                        // brace, indexOf returns -1 and substring throws into the generic catch.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            root = new JSONObject(responseText.substring(responseText.indexOf("{"),
                                    responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + root);

                            response = root.getJSONObject("MRRESP");
                            statusCode = response.getString("STCODE");
                            // STCODE is stored globally before STMSG is inspected, so it is
                            // recorded even when a later step throws.
                            AppConfig.setStatusCode(statusCode);
                            msgBody = response.get("STMSG");

                            // STMSG is an array for several entries and a single object for one;
                            // both shapes map to the same ChatHistoryItem.
                            if (msgBody instanceof JSONArray) {

                                // This branch does not check STCODE. getString throws
                                // JSONException if a key is missing, which stops the loop with the
                                // earlier rows already saved.
                                JSONArray array = response.getJSONArray("STMSG");
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject internalObject = array.getJSONObject(i);
                                    chatId = internalObject.getString(chatIdKey);
                                    senderName = internalObject.getString(senderKey);
                                    chatMessage = internalObject.getString(messageKey);

                                    // Each entry is written to the old-chat table under the
                                    // current session key and tagged ChatSender.SELF before it is
                                    // added to the list.
                                    dbHelper.insertMessage(AppDatabaseHelper.oldChatTable, AppConfig.getSessionKey(), ChatSender.SELF.toString(), senderName, chatMessage);

                                    chat = new ChatHistoryItem();
                                    // The sender value is stored through setText and the message
                                    // through setDate.
                                    chat.setText(senderName);
                                    chat.setDate(chatMessage);
                                    chatList.add(chat);
                                }
                            } else if (msgBody instanceof JSONObject) {

                                // A single object is parsed only when STCODE is "0"; otherwise
                                // nothing is added and the listener still gets the list, which is
                                // empty after a fresh execute.
                                if (statusCode.equals("0")) {

                                    JSONObject internalObject = response.getJSONObject("STMSG");
                                    chatId = internalObject.getString(chatIdKey);
                                    senderName = internalObject.getString(senderKey);
                                    chatMessage = internalObject.getString(messageKey);

                                    dbHelper.insertMessage(AppDatabaseHelper.oldChatTable, AppConfig.getSessionKey(), ChatSender.SELF.toString(), senderName, chatMessage);

                                    chat = new ChatHistoryItem();
                                    chat.setText(senderName);
                                    chat.setDate(chatMessage);
                                    chatList.add(chat);

                                }
                            } else {
                                // Reached when STMSG is neither array nor object; its text is
                                // stored through AppConfig.setLoginId and the list stays as it
                                // was.
                                AppConfig.setLoginId(response.getString("STMSG"));
                            }
                            // Runs on every parse path that completes, including those that added
                            // nothing; it is skipped only when an exception jumps to a catch.
                            listener.onMessages(chatList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            // Dismisses any progress dialog shown by the caller before the alert
                            // appears.
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "431  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);

                        }
                        catch (Exception ex)
                        {
                            Crashlytics.logException(ex);
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "431  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                        }

                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context,
                                "431  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("431", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The message is built by BasePage from the VolleyError and this request's
                    // code; the listener is not called on a network failure.
                    String errorMsg = page.buildErrorMessage(context, "431", error);
                    BasePage.showAlertDialog(context,
                            errorMsg, R2.DrawableRes.error);
                }
            }) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Reads the static requestBody when Volley sends the request and encodes it
                    // with the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Replaces StringRequest's form-encoded default with the SOAP 1.2 media type.
                    return "application/soap+xml";
                }
            };
            // Uses AppConstants.REQUEST_TIMEOUT as the timeout and allows one retry; with a
            // backoff multiplier of 1.0, the retry waits the same timeout again.
            oldChatRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0F));
            // The tag matches the one cancelled in onResponse.
            com.norvalia.AppController.getInstance().addToRequestQueue(oldChatRequest, "oldChat_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets the shared list each time, so a new execute while a response is pending replaces the
     * list that the earlier handler fills.
     */
    public void execute(String requestparam) {

        requestParam = requestparam;
        page = new BasePage();
        dbHelper = new AppDatabaseHelper(context);
        chatList = new ArrayList<ChatHistoryItem>();

        sendRequest();
    }
}
