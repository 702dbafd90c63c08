/*
 * Fetches a list of records for a date range from the SOAP service and hands them to a
 * ReceiveCallback as OrderInfo objects. The constructor only stores the dates and the JSON key
 * names to read. start sets the method name, creates the page helper and an empty result list,
 * shows the progress dialog and calls sendRequest. sendRequest builds the envelope and posts it
 * through Volley, and its response listener pulls the JSON out of the reply, copies each STMSG
 * entry into an OrderInfo and calls onSuccess. Most fields are static, so every instance shares
 * the keys, dates and result list, and the last writer wins.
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
import com.norvalia.callbacks.ReceiveCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.OrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveRequest {

    /**
     * Static, so it holds the raw text of the last reply received by any instance.
     */
    public static String responseText="";
    /**
     * These are static but assigned through this in the constructor. Building a second instance
     * therefore replaces the keys and dates that a pending request of the first instance reads
     * when its response arrives.
     */
    public static String amountKey,statusKey,balanceKey,methodName,fromDate,remarksKey,toDate,accountNumberKey,accountNameKey;
    /**
     * Created in start. sendRequest and both Volley listeners dereference it, so start must run
     * before sendRequest.
     */
    BasePage page;
    /**
     * Values parsed from the latest STMSG entry, overwritten for each entry. walletTypeKey is a
     * fixed key that the constructor does not set.
     */
    public static String accountNumber,accountName,amount,statusText,balance,remarks,walletType,walletTypeKey="WTN";
    public String requestBody,soapBody;
    public OrderInfo resultItem;
    ReceiveCallback listener;
    /**
     * Null until start assigns a fresh list. The response listener appends to whatever list this
     * static field holds when the reply arrives, and passes that same list to onSuccess.
     */
    public static ArrayList<OrderInfo> resultList=null;
    private Context context;
    JSONObject jsonObject;
    JSONObject jsonObject1;
    Object str;
    /**
     * Only stores its arguments. Nothing is sent until start is called.
     */
    public ReceiveRequest(Context ctx, ReceiveCallback lstn,String fromDate,String toDate,String accountNumberKey,String accountNameKey,String amountKey,String balanceKey,String statusKey,String remarksKey) {
        context = ctx;
        this.fromDate=fromDate;
        this.toDate=toDate;
        this.accountNumberKey=accountNumberKey;
        this.accountNameKey=accountNameKey;
        this.amountKey=amountKey;
        this.balanceKey=balanceKey;
        this.statusKey=statusKey;
        this.remarksKey=remarksKey;
        listener = lstn;
    }

    /**
     * Needs page and methodName from start. If building or queuing throws, the exception is only
     * logged: the dialog shown by start stays up and the callback is never called.
     */
    protected void sendRequest() {


        // The body depends only on the date range. methodName names the operation in the envelope
        // that page.buildSoapEnvelope wraps around it.
        requestBody = RechargeRequestBuilder.buildTrialListRequest(fromDate,toDate);
        soapBody = page.buildSoapEnvelope(requestBody,methodName);
        // The request gets REQUEST_TIMEOUT and one retry. With a backoff multiplier of 1.0, Volley
        // doubles the timeout for that retry. The request is queued under tag TRecv_Req, the same
        // tag the response listener cancels.
        try {

            // The value returned by AppSession.getMobile() is used as the URL prefix as it stands,
            // with service.asmx appended.
            String Url = "" + AppSession.getMobile() + "service.asmx";

            StringRequest myReq = new StringRequest(Request.Method.POST,
                    Url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("441", response.toString());

                            // Cancels any other request still queued under TRecv_Req, so only this
                            // reply is processed.
                            AppController.getInstance().getRequestQueue().cancelAll("TRecv_Req");
                            responseText = response;


                            // On a null or empty reply, the dialog is dismissed and the generic
                            // 441 alert is shown. onSuccess is not called.
                            if (responseText != null && !responseText.isEmpty()) {
                                // The JSON runs from the first { to the last } of the reply. For
                                // example, <r>{"MRRESP":{...}}</r> yields {"MRRESP":{...}}. A
                                // reply with no braces makes substring throw, and the generic
                                // catch below turns that into the alert.
                                try {


                                    // Extract the JSON payload embedded in the SOAP response
                                    String xmlText = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);
                                    jsonObject = new JSONObject(xmlText);
                                    Log.d("jsonObject  group2",""+jsonObject);
                                    // MRRESP must be an object and STCODE must be present, or
                                    // getJSONObject/getString throws. STCODE is stored in
                                    // AppConfig before branching, so it is recorded whatever STMSG
                                    // holds.
                                    jsonObject1 = jsonObject.getJSONObject("MRRESP");
                                    String status = jsonObject1.getString("STCODE");
                                    AppConfig.setStatusCode(status.toString());
                                    // The type of STMSG selects the branch: an array of entries, a
                                    // single entry object, or anything else.
                                    str = jsonObject1.get("STMSG");


                                    if (str instanceof JSONArray) {
                                        // Entries are parsed only when STCODE is exactly the
                                        // string "0".
                                        if (status.equals("0")) {

                                            JSONArray jObjstr = jsonObject1.getJSONArray("STMSG");

                                            // Each getString throws JSONException when its key is
                                            // missing. That aborts the whole parse: items added so
                                            // far stay in the static list, but onSuccess is not
                                            // called.
                                            for (int i = 0; i < jObjstr.length(); i++) {
                                                JSONObject c = jObjstr.getJSONObject(i);
                                                accountNumber = c.getString(accountNumberKey);
                                                accountName = c.getString(accountNameKey);
                                                amount = c.getString(amountKey);
                                                balance = c.getString(balanceKey);
                                                statusText = c.getString(statusKey);
                                                remarks = c.getString(remarksKey);
                                                walletType = c.getString(walletTypeKey);

                                                // Each entry gets a new OrderInfo filled through the
                                                // setters as mapped here, for example the balanceKey
                                                // value into setOrderDate. Readers of OrderInfo
                                                // depend on this mapping.
                                                resultItem = new OrderInfo();
                                                resultItem.setOrderNo(accountNumber);
                                                resultItem.setCustomerId(accountName);
                                                resultItem.setTotalAmount(amount);
                                                resultItem.setOrderDate(balance);
                                                resultItem.setItemCount(statusText);
                                                resultItem.setPaymentStatus(remarks);
                                                resultItem.setTrackingId(walletType);

                                                resultList.add(resultItem);
                                            }
                                        } else {
                                            // On a nonzero status, the STMSG value is stored via
                                            // setLoginId. The list stays empty and is still passed
                                            // to onSuccess.
                                            AppConfig.setLoginId(jsonObject1.getString("STMSG"));
                                        }
                                    }
                                    else if (str instanceof JSONObject) {
                                        // A single entry object is treated like a one-element
                                        // array.
                                        if (status.equals("0")) {
                                            JSONObject c = jsonObject1.getJSONObject("STMSG");
                                            accountNumber = c.getString(accountNumberKey);
                                            accountName = c.getString(accountNameKey);
                                            amount = c.getString(amountKey);
                                            balance = c.getString(balanceKey);
                                            statusText = c.getString(statusKey);
                                            remarks = c.getString(remarksKey);
                                            walletType = c.getString(walletTypeKey);

                                            resultItem = new OrderInfo();
                                            resultItem.setOrderNo(accountNumber);
                                            resultItem.setCustomerId(accountName);
                                            resultItem.setTotalAmount(amount);
                                            resultItem.setOrderDate(balance);
                                            resultItem.setItemCount(statusText);
                                            resultItem.setPaymentStatus(remarks);
                                            resultItem.setTrackingId(walletType);

                                            resultList.add(resultItem);
                                        } else {
                                            AppConfig.setLoginId(jsonObject1.getString("STMSG"));
                                        }
                                    }
                                    else
                                    {
                                        // STMSG of any other type, such as a plain string, is
                                        // stored via setLoginId whatever the status.
                                        AppConfig.setLoginId(jsonObject1.getString("STMSG"));
                                    }

                                    BasePage.dismissProgressDialog();

                                    // Gets the static list, which is empty unless status "0"
                                    // produced entries.
                                    listener.onSuccess(resultList);

                                }
                                catch (JSONException e) {
                                    // Errors from JSON parsing or missing keys are logged, the
                                    // dialog is dismissed, and the alert text gets the 441 prefix.
                                    // onSuccess is not called.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "441  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                }
                                catch (Exception e) {
                                    // Catches the remaining runtime failures, such as the
                                    // substring bounds error for a reply without braces.
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "441  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            } else {
                                BasePage.dismissProgressDialog();
                                page.showAlertDialog(context, "441  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Called on network or HTTP failure. page.buildErrorMessage turns the
                            // Volley error into the alert text tagged 441.
                            com.android.volley.VolleyLog.d("441", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            String errorMsg = page.buildErrorMessage(context, "441", error);
                            page.showAlertDialog(context, errorMsg, R.drawable.error);
                        }
                    }
            ) {


                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // soapBody is set before the request is queued. On Android, getBytes uses the
                    // platform default charset, UTF-8.
                    return soapBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // The server receives the body as a SOAP 1.2 content type, not as form data.
                    return "application/soap+xml";
                }
            };

            // Set retry policy

            myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    1,
                    1.0F));
            // Adding request to queue
            AppController.getInstance().addToRequestQueue(myReq, "TRecv_Req");
        }
        catch (Exception e) {
            // Only logs: no dialog dismissal and no callback.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Call order: set methodName, create page, replace the static list, show the dialog, send.
     * Every response path dismisses that dialog.
     */
    public void start(String methodName) {
        this.methodName=methodName;
        page = new BasePage();
        resultList = new ArrayList<OrderInfo>();
        resultList.clear();
        BasePage.showProgressDialog(context);
        sendRequest();

    }
}
