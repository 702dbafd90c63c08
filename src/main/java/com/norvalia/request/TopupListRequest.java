/*
 * Fetches a member's transaction list between two dates from the server's SOAP endpoint. It turns
 * each STMSG entry into an OrderInfo and passes the list to a TopupListCallback. The constructor
 * stores the member code, date range and the JSON key for each field. start(String) sets the
 * operation name, a fresh list and a progress dialog, then execute() builds the request with
 * RechargeRequestBuilder.buildMemberTransactionListRequest and queues a Volley POST tagged
 * "TopupList_Req". On status "0" the handler also stores TOTALAMT in a static field. Almost all
 * state is static, so one request's values are visible to every instance and to outside callers.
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
import com.norvalia.callback.TopupListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.OrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupListRequest {

    private Context context;
    /**
     * All of these are static, so each new constructor or start call overwrites them for every
     * instance. walletTypeKey is fixed at "WTN", unlike the other keys, which the constructor
     * supplies.
     */
    public static String operationName, memberCode = "", toDate, fromDate, responseText = "",operatorCode, operatorName, rechargeAmount,
            statusValue, referenceValue, rechargeValue, walletValue, totalAmount, walletTypeValue,
            requestBody, operatorCodeKey, operatorNameKey, amountKey, statusKey, referenceKey, rechargeKey, walletKey,requestXml,walletTypeKey="WTN";
    /**
     * Holds the OrderInfo being filled; after parsing it refers to the last entry added.
     */
    public OrderInfo topupItem;
    /**
     * Static and replaced with a new list in start; the callback receives this same shared list.
     */
    public static ArrayList<OrderInfo> topupItems;

    JSONObject rootJson, mrResponse;
    Object messageObject;
    BasePage basePage;
    TopupListCallback listener;

    /**
     * Each key argument names the JSON field that fills one OrderInfo property. For example,
     * amountKey is read into setAmount and referenceKey into setReference. memberCode, fromDate
     * and toDate go only into the request XML.
     */
    public TopupListRequest(Context context, TopupListCallback listener, String memberCode, String fromDate, String toDate, String rechargeKey, String walletKey, String operatorCodeKey, String operatorNameKey, String amountKey, String statusKey, String referenceKey) {
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.memberCode = memberCode;
        this.rechargeKey = rechargeKey;
        this.walletKey = walletKey;
        this.operatorCodeKey = operatorCodeKey;
        this.operatorNameKey = operatorNameKey;
        this.amountKey = amountKey;
        this.statusKey = statusKey;
        this.referenceKey = referenceKey;
        this.listener = listener;
    }

    /**
     * Needs basePage, so it must run after start. The request XML is built from the member code
     * and the date range set by the constructor.
     */
    protected void execute() {
        requestXml = RechargeRequestBuilder.buildMemberTransactionListRequest(memberCode, fromDate, toDate);
        requestBody = basePage.buildSoapEnvelope(requestXml, operationName);
        try {
            String Url = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("341", response.toString());
                            // Cancels any other queued request with the same tag, so an older
                            // duplicate does not deliver a second result.
                            AppController.getInstance().getRequestQueue().cancelAll("TopupList_Req");
                            responseText = response;
                            // An empty reply dismisses the dialog and shows the 341 alert without
                            // calling the listener.
                            if (responseText == null || responseText.isEmpty()) {
                                basePage.dismissProgressDialog();
                                basePage.showAlertDialog(context,
                                        "341  " + context.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                            } else {
                                try {
                                    // Keeps the text from the first "{" to the last "}". For
                                    // example, "<r>{"MRRESP":{...}}</r>" leaves only the braces
                                    // and their contents. A reply without braces makes substring
                                    // throw, and the generic catch reports it.
                                    int startIndex = responseText.indexOf("{");
                                    int endIndex = responseText.lastIndexOf("}") + 1;

                                    rootJson = new JSONObject(responseText.substring(startIndex, endIndex));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    // The status is saved to AppConfig before any branch reads it.
                                    String statuscode = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(statuscode);
                                    messageObject = mrResponse.get("STMSG");


                                    // This handler checks the type of STMSG first and the status
                                    // second, the reverse of the other list requests. If STMSG is
                                    // neither an array nor an object, setLoginId runs even when
                                    // the status is "0".
                                    if (messageObject instanceof JSONArray) {
                                        if (statuscode.equals("0")) {
                                            // TOTALAMT is read only on status "0" and must be
                                            // present, or a JSONException ends parsing before any
                                            // entry is added.
                                            totalAmount = mrResponse.getString("TOTALAMT");
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            int messagelength = jsonArray.length();

                                            // Each entry must hold all eight keys; a missing one
                                            // throws and stops the loop. Entries already added
                                            // stay in topupItems. For example, an array of three
                                            // entries with status "0" adds three OrderInfo objects
                                            // in array order.
                                            for (int i = 0; i < messagelength; i++) {
                                                JSONObject SLabj = jsonArray.getJSONObject(i);
                                                operatorCode = SLabj.getString(operatorCodeKey);
                                                operatorName = SLabj.getString(operatorNameKey);
                                                rechargeAmount = SLabj.getString(amountKey);
                                                statusValue = SLabj.getString(statusKey);
                                                referenceValue = SLabj.getString(referenceKey);
                                                rechargeValue = SLabj.getString(rechargeKey);
                                                walletValue = SLabj.getString(walletKey);
                                                // Read with the fixed "WTN" key rather than with a
                                                // constructor argument.
                                                walletTypeValue = SLabj.getString(walletTypeKey);

                                                // A new OrderInfo is created for each entry, so
                                                // items added earlier are not changed by later ones.
                                                topupItem = new OrderInfo();
                                                topupItem.setOperatorCode(operatorCode);
                                                topupItem.setOperatorName(operatorName);
                                                topupItem.setAmount(rechargeAmount);
                                                topupItem.setStatus(statusValue);
                                                topupItem.setReference(referenceValue);
                                                topupItem.setRecharge(rechargeValue);
                                                topupItem.setWallet(walletValue);
                                                topupItem.setWalletType(walletTypeValue);
                                                topupItems.add(topupItem);
                                            }
                                        } else {
                                            // For a non-zero status, STMSG is stored through
                                            // AppConfig.setLoginId and no entries are added.
                                            AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                        }
                                    }
                                    else if(messageObject instanceof JSONObject){
                                        // A single transaction arrives as an object. It needs the
                                        // same TOTALAMT and eight keys as an array entry, and adds
                                        // one OrderInfo.
                                        if (statuscode.equals("0")) {
                                            totalAmount = mrResponse.getString("TOTALAMT");

                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                                operatorCode = jsonObject.getString(operatorCodeKey);
                                                operatorName = jsonObject.getString(operatorNameKey);
                                                rechargeAmount = jsonObject.getString(amountKey);
                                                statusValue = jsonObject.getString(statusKey);
                                                referenceValue = jsonObject.getString(referenceKey);
                                                rechargeValue = jsonObject.getString(rechargeKey);
                                                walletValue = jsonObject.getString(walletKey);
                                                walletTypeValue = jsonObject.getString(walletTypeKey);

                                                topupItem = new OrderInfo();
                                                topupItem.setOperatorCode(operatorCode);
                                                topupItem.setOperatorName(operatorName);
                                                topupItem.setAmount(rechargeAmount);
                                                topupItem.setStatus(statusValue);
                                                topupItem.setReference(referenceValue);
                                                topupItem.setRecharge(rechargeValue);
                                                topupItem.setWallet(walletValue);
                                                topupItem.setWalletType(walletTypeValue);
                                                topupItems.add(topupItem);
                                            }
                                         else {
                                            AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                        }
                                    }else {
                                        // Reached only when STMSG is neither an array nor an
                                        // object, whatever the status.
                                        AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                    }
                                    // The dialog is dismissed before the listener runs, and the
                                    // listener receives the shared static list, which is empty for
                                    // a non-zero status.
                                    basePage.dismissProgressDialog();
                                    listener.onTopupListLoaded(topupItems);

                                } catch (JSONException e) {
                                    // A missing key or malformed JSON dismisses the dialog and
                                    // shows the 341 alert. The listener is not called, and entries
                                    // parsed so far stay in topupItems.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "341  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }catch (Exception ex){
                                    // Catches non-JSON failures, such as the substring error when
                                    // the reply has no braces.
                                    Crashlytics.logException(ex);
                                    ex.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "341  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Network errors and timeouts arrive here. The message is built by
                            // BasePage.buildErrorMessage under code 341.
                            com.android.volley.VolleyLog.d("341", "Error: " + volleyError.getMessage());
                            Crashlytics.logException(volleyError);
                            basePage.dismissProgressDialog();
                            String message = basePage.buildErrorMessage(context, "341", volleyError);
                            basePage.showAlertDialog(context, message, R.drawable.error);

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
                    // The SOAP 1.2 media type, matching the envelope built in execute.
                    return "application/soap+xml";
                }

            };
            // One retry with multiplier 1: with a REQUEST_TIMEOUT of T, the first attempt waits T
            // and the retry waits 2T.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1));

            // The tag must match the one passed to cancelAll in the response listener.
            AppController.getInstance().addToRequestQueue(stringRequest, "TopupList_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Sets the operation name and per-run state, then sends. The order matters because execute
     * reads operationName and basePage.
     */
    public void start(String operationName){
        this.operationName = operationName;

        basePage = new BasePage();
        // A new list is made on every call, so results from an earlier run are not passed to this
        // run's listener.
        topupItems = new ArrayList<>();
        topupItems.clear();
        // The dialog is always shown; it is dismissed by the response or error handlers.
        basePage.showProgressDialog(context);

        execute();
    }
}
