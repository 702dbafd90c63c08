/*
 * Loads the list of payment modes from the server, mirrors it into the local payment mode table
 * and into BasePage.resourceIdMap, and passes the names to a PaymentModeCallback. start(String)
 * records the request type, creates BasePage, the database helper and a fresh static list, and may
 * show a progress dialog. execute() then picks the request XML for that type, wraps it in a SOAP
 * envelope and queues a Volley POST tagged "PMode_Req". On status "0" the listener builds a list
 * that begins with a "Select" entry followed by the server names. The listener is then called and
 * the dialog dismissed. Errors raise an alert tagged 421.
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
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentModeRequest {

    Context context;
    /**
     * Static, so every instance and any caller share it; start replaces it with a new empty list
     * on each run.
     */
    public static ArrayList<String> paymentModes = null;
    /**
     * idKey and nameKey are the JSON field names read from each STMSG entry; idValue and nameValue
     * hold the entry currently being parsed.
     */
    String idKey, nameKey, idValue, nameValue, requestType, requestBody, requestCode;
    String responseText = "";
    Object messageObject;
    JSONObject rootJson, mrResponse;
    PaymentModeCallback listener;
    Boolean showProgress;
    BasePage basePage;
    AppDatabaseHelper dbHelper;

    /**
     * key becomes idKey (parsed as an integer id) and value becomes nameKey (the display name).
     * showProgress decides whether start shows a dialog.
     */
    public PaymentModeRequest(Context context, PaymentModeCallback listener, String key, String value, Boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.idKey = key;
        this.nameKey = value;
        this.showProgress = showProgress;
    }

    protected void execute() {
        // Only "GetPaymentMode" builds request XML, using the "GPM" code. Any other type leaves
        // requestCode as it was, null on a first call, and the envelope is built from that.
        switch (requestType) {
            case "GetPaymentMode":
                requestCode = RechargeRequestBuilder.buildCustomRequest("GPM");
                break;

            default:
                break;
        }

        // requestType doubles as the operation name passed to the SOAP envelope builder.
        requestBody = basePage.buildSoapEnvelope(requestCode, requestType);
        try {
            String Url = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("421", response.toString());
                            // Cancels any other queued request with the same tag, so an older
                            // duplicate waiting in the queue does not deliver a second result.
                            AppController.getInstance().getRequestQueue().cancelAll("PMode_Req");
                            responseText = response;
                            if (responseText == null || responseText.isEmpty()) {
                                basePage.dismissProgressDialog();
                                basePage.showAlertDialog(context,
                                        "421  " + context.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                            } else {
                                try {
                                    // The shared name-to-id map is replaced on every non-empty
                                    // reply, before parsing, so it never keeps ids from an earlier
                                    // response.
                                    BasePage.resourceIdMap = new HashMap<>();
                                    // Keeps only the text from the first "{" to the last "}" of
                                    // the reply. If there is no brace, substring throws and the
                                    // catch below shows the 421 alert.
                                    int startIndex = responseText.indexOf("{");
                                    int endIndex = responseText.lastIndexOf("}") + 1;

                                    rootJson = new JSONObject(responseText.substring(startIndex, endIndex));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    String statuscode = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(statuscode);
                                    messageObject = mrResponse.get("STMSG");

                                    // A status of "0" rebuilds both the list and the table. Any
                                    // other status leaves the list empty but still calls the
                                    // listener.
                                    if (statuscode.equals("0")) {
                                        // Cleared before any insert, so the table holds only this
                                        // reply's rows plus the placeholder.
                                        dbHelper.clearTable(AppDatabaseHelper.paymentModeTable);
                                        if (messageObject instanceof JSONArray) {
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            int messagelength = jsonArray.length();
                                            // n is the next list position after the placeholder.
                                            // Example: entries (id "3", name "Cash") and (id "7",
                                            // name "Card") give the list ["Select", "Cash",
                                            // "Card"] and the map {Cash=3, Card=7}. An empty array
                                            // adds nothing, not even "Select".
                                            int n = 1;
                                            for (int i = 0; i < messagelength; i++) {
                                                JSONObject modeJson = jsonArray.getJSONObject(i);
                                                idValue = modeJson.getString(idKey);
                                                nameValue = modeJson.getString(nameKey);

                                                // the list starts with a "Select" placeholder entry
                                                if(i == 0) {
                                                    paymentModes.add(0, "Select");
                                                    dbHelper.insertPaymentMode(AppDatabaseHelper.paymentModeTable, 56, "Select");
                                                }

                                                paymentModes.add(n, nameValue);
                                                // Every id must be a decimal integer; a non-numeric
                                                // id throws NumberFormatException. That lands in the
                                                // catch below, leaving any rows already added. A
                                                // repeated name overwrites its earlier id in the
                                                // map, while the list keeps both entries.
                                                BasePage.resourceIdMap.put(nameValue, Integer.parseInt(idValue));
                                                dbHelper.insertPaymentMode(AppDatabaseHelper.paymentModeTable, Integer.parseInt(idValue), nameValue);
                                                n++;
                                            }
                                        } else if (messageObject instanceof JSONObject) {
                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                            idValue = jsonObject.getString(idKey);
                                            nameValue = jsonObject.getString(nameKey);
                                            paymentModes.add(0, "Select");
                                            dbHelper.insertPaymentMode(AppDatabaseHelper.paymentModeTable, 56, "Select");
                                            paymentModes.add(nameValue);
                                            BasePage.resourceIdMap.put(nameValue, Integer.parseInt(idValue));
                                            dbHelper.insertPaymentMode(AppDatabaseHelper.paymentModeTable, Integer.parseInt(idValue), nameValue);
                                        }
                                    } else {
                                        AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                    }

                                    // The listener runs before the dialog is dismissed, and it
                                    // receives the same static list that other code can read
                                    // through paymentModes.
                                    listener.onListLoaded(paymentModes);
                                    basePage.dismissProgressDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "421  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }

                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Network errors and timeouts arrive here, with the message built by
                            // BasePage.buildErrorMessage under code 421.
                            com.android.volley.VolleyLog.d("421", "Error: " + volleyError.getMessage());
                            Crashlytics.logException(volleyError);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "421", volleyError),
                                    R.drawable.error);
                        }
                    }
            ) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sent in the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // One retry with multiplier 1: with a REQUEST_TIMEOUT of T, the retry waits 2T.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1));

            AppController.getInstance().addToRequestQueue(stringRequest, "PMode_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /*
    invoke api.
     */
    public void start(String requestType) {
        // The request type must be set before execute, which switches on it. basePage and dbHelper
        // must exist before the response arrives.
        this.requestType = requestType;
        basePage = new BasePage();
        dbHelper = new AppDatabaseHelper(context);
        paymentModes = new ArrayList<>();
        // The dialog shown here is dismissed by whichever of the response or error handlers runs.
        if (showProgress) {
            basePage.showProgressDialog(context);
        }
        execute();
    }

}
