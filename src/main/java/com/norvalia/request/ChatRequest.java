/*
 * Sends one chat message to the SOAP service and records the server's reply in the local chat
 * history. The constructor stores the message. execute names the task and builds the helper
 * objects, then sendChatRequest wraps the request XML in a SOAP envelope and posts it through the
 * shared Volley queue. The response listener pulls the embedded JSON out of the SOAP text, copies
 * STCODE and STMSG into AppConfig, saves the reply as a SELF row in the old chat table and hands
 * the status code to the callback. The request data sits in static fields, so every instance reads
 * and writes the same values.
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
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.chat.ChatSender;

import org.json.JSONObject;

public class ChatRequest {

    private Context context;
    public static String requestXml;
    public static String message;
    public static String statusMessage;
    public static String statusCode = "";
    public static String taskName;
    public static String response = "";
    public static String requestEnvelope;
    BasePage basePage;
    ResponseCallback callback;
    AppDatabaseHelper dbHelper;

    /**
     * Only stores the context, callback and message; nothing is sent until execute is called.
     */
    public ChatRequest(Context ctx, ResponseCallback taskCallback, String message) {
        this.context = ctx;
        this.callback = taskCallback;
        ChatRequest.message = message;
    }

    protected void sendChatRequest() {

        // Only "WhatsAppRequest" has a builder here; it turns the stored message into the XML that
        // the envelope on the next line wraps.
        switch (taskName) {
            case "WhatsAppRequest":
                requestXml = RechargeRequestBuilder.buildWalletRequest(message);
                break;
        }

        requestEnvelope = basePage.buildSoapEnvelope(requestXml, taskName);
        try {
            String mURL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, mURL, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("621", response.toString());
                    // On any reply, other pending requests carrying the "Chat_Req" tag are
                    // cancelled; this is the same tag this request is queued under below.
                    AppController.getInstance().getRequestQueue().cancelAll("Chat_Req");

                    ChatRequest.response = response;

                    if (response != null && !response.isEmpty()) {
                        // The JSON is taken from the first '{' to the last '}' inclusive, so a
                        // SOAP body wrapping {"MRRESP":{...}} yields just that object. A body with
                        // no braces makes substring throw and ends in the error alert below.
                        try {
                            // The JSON payload is embedded inside the SOAP response
                            JSONObject jsonRootObject = new JSONObject(ChatRequest.response.substring(ChatRequest.response.indexOf("{"), ChatRequest.response.lastIndexOf("}") + 1));

                            Log.d("jsonObject asynctask2", "" + jsonRootObject);
                            JSONObject innerObj = jsonRootObject.getJSONObject("MRRESP");
                            statusCode = innerObj.getString("STCODE");

                            statusMessage = innerObj.getString("STMSG");
                            // Turns each literal backslash-n pair from the server into a real
                            // newline, so the five characters A\nB become two lines.
                            statusMessage = statusMessage.replaceAll("\\\\n", "\\\n");
                            AppConfig.setLoginId(statusMessage);
                            AppConfig.setStatusCode(statusCode);


                            // The stored text is read back through AppConfig.getLoginId(), which
                            // holds the STMSG value set just above, and the row is keyed by the
                            // current session key.
                            dbHelper.insertMessage(AppDatabaseHelper.oldChatTable,
                                    AppConfig.getSessionKey(), ChatSender.SELF.toString(), AppConfig.getLoginId(), basePage.getCurrentTimestamp());
                            basePage.dismissProgressDialog();
                            // The callback runs only after a fully parsed reply; parse failures,
                            // empty bodies and network errors show an alert instead and never
                            // reach it.
                            callback.onResponse(statusCode);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "621  " +
                                            context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);

                        }
                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "621  " +
                                        context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("621", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "621", error), R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Reads the static envelope at send time and encodes it with the platform
                    // default charset.
                    return requestEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // Allows one retry; with a backoff multiplier of 1.0, Volley doubles the timeout for
            // that retry, so T ms becomes 2T.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(sr, "Chat_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }


    }

    public void execute(String mCurrentTask) {
        ChatRequest.taskName = mCurrentTask;
        // basePage and dbHelper must exist before sendChatRequest runs, because the envelope
        // builder and every response path use them.
        basePage = new BasePage();
        dbHelper = new AppDatabaseHelper(this.context);
        sendChatRequest();

    }
}
