/*
 * Fetches the status rows of complaints for an id and a date over a SOAP POST and hands them as
 * ComplaintDetails to a ComplaintListCallback. The caller gives the constructor the JSON key names
 * of five fields, then calls execute, which shows a progress dialog, resets the list and calls
 * sendRequest; the Volley listener parses the reply and either calls the callback or shows an
 * alert. Most fields are static, so all instances share them, and a newer constructor or execute
 * call replaces the keys, ids, method name and list for every instance.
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
import com.norvalia.callback.ComplaintListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.ComplaintDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintStatusRequest {
    private Context context;
    BasePage basePage;
    public static String requestXml;
    public static String nameKey;
    public static String valueKey;
    public static String codeKey;
    public static String descKey;
    public static String methodName;
    public static String extraKey;
    public static String complaintId = "";
    public static String complaintDate = "";
    public static String response = "";
    public static String encodedRequest;
    public static String itemName;
    public static String itemValue;
    public static String itemCode;
    public static String itemDesc;
    public static String itemExtra;
    /**
     * Fixed key read from each row next to the five caller-given keys; its value becomes the
     * item's reply.
     */
    public static String responseTag = "REPLY";
    public static String itemRemark;
    public ComplaintDetails currentItem;
    JSONObject responseObject;
    JSONObject dataObject;
    Object messageValue;
    ComplaintListCallback callback;

    /**
     * Null until execute runs; it is reset there and again when a non-empty reply arrives.
     */
    public static ArrayList<ComplaintDetails> complaintList = null;

    /**
     * The five names are the JSON keys read from each STMSG row, in the order id, date, type,
     * description, status. They go into static fields, so they also replace the keys of any
     * earlier instance.
     */
    public ComplaintStatusRequest(Context ctx, String complaintId, String complaintDate, ComplaintListCallback taskCallback, String name, String value, String code, String desc, String extra) {
        this.context = ctx;
        ComplaintStatusRequest.complaintId = complaintId;
        ComplaintStatusRequest.complaintDate = complaintDate;
        nameKey = name;
        valueKey = value;
        codeKey = code;
        descKey = desc;
        extraKey = extra;
        this.callback = taskCallback;
    }

    /**
     * Needs execute to have run first: basePage and methodName are set only there, and basePage
     * builds the envelope and is used on every reply path.
     */
    protected void sendRequest() {

        currentItem = new ComplaintDetails();

        // Builds the request body from the static id and date, then wraps it in a SOAP envelope
        // named by methodName.
        requestXml = RechargeRequestBuilder.buildCardStatementRequest(complaintId, complaintDate);

        encodedRequest = basePage.buildSoapEnvelope(requestXml, methodName);

        try {
            // The endpoint is the base address held in AppSession plus the service path.
            String mURL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, mURL, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("921", response.toString());
                    // Cancels any pending request under the same tag this request was queued with.
                    AppController.getInstance().getRequestQueue().cancelAll("CmpStatus_Req");

                    ComplaintStatusRequest.response = response;

                    if (response != null && !response.isEmpty()) {
                        try {
                            // A fresh list per reply, so rows from an earlier parse are not
                            // carried over.
                            complaintList = new ArrayList<ComplaintDetails>();
                            // The JSON payload is embedded inside the SOAP response
                            responseObject = new JSONObject(ComplaintStatusRequest.response.substring(ComplaintStatusRequest.response.indexOf("{"), ComplaintStatusRequest.response.lastIndexOf("}") + 1));

                            // For a body like <...>{"MRRESP":{"STCODE":"0","STMSG":{...}}}</...>,
                            // the slice runs from the first { to the last } and yields the whole
                            // object; a body with no brace makes substring throw, which ends in
                            // the catch below.
                            Log.d("jsonObject  group2", "" + responseObject);
                            dataObject = responseObject.getJSONObject("MRRESP");

                            // STCODE is stored in AppConfig before STMSG is read, so it is set
                            // even when a later step fails.
                            String statusCode = dataObject.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);
                            // STMSG is handled in three shapes: an array of rows, a single row
                            // object, or anything else as a message.
                            messageValue = dataObject.get("STMSG");
                            // An array is read row by row whatever STCODE says; each row must hold
                            // all six keys, or getString throws and the reply ends in the error
                            // alert without a callback.
                            if (messageValue instanceof JSONArray) {
                                JSONArray jsonArray = dataObject.getJSONArray("STMSG");

                                for (int i = 0; i < jsonArray.length(); i++) { // Walk through the
                                    // Array.
                                    JSONObject obj =
                                            jsonArray.getJSONObject(i);

                                    itemName = obj.getString(nameKey);
                                    itemValue = obj.getString(valueKey);
                                    itemCode = obj.getString(codeKey);
                                    itemDesc = obj.getString(descKey);
                                    itemExtra = obj.getString(extraKey);
                                    itemRemark = obj.getString(responseTag);

                                    currentItem = new ComplaintDetails();

                                    currentItem.setId(itemName);
                                    currentItem.setDate(itemValue);
                                    currentItem.setType(itemCode);
                                    currentItem.setDescription(itemDesc);
                                    currentItem.setStatus(itemExtra);
                                    currentItem.setReply(itemRemark);

                                    complaintList.add(currentItem);
                                }
                            } else if (messageValue instanceof JSONObject) {
                                // A single object counts as a row only when STCODE is "0";
                                // otherwise nothing is added and the callback gets an empty list.
                                if (statusCode.equals("0")) {
                                    JSONObject obj =
                                            dataObject.getJSONObject("STMSG");

                                    itemName = obj.getString(nameKey);
                                    itemValue = obj.getString(valueKey);
                                    itemCode = obj.getString(codeKey);
                                    itemDesc = obj.getString(descKey);
                                    itemExtra = obj.getString(extraKey);
                                    itemRemark = obj.getString(responseTag);

                                    currentItem = new ComplaintDetails();

                                    currentItem.setId(itemName);
                                    currentItem.setDate(itemValue);
                                    currentItem.setType(itemCode);
                                    currentItem.setDescription(itemDesc);
                                    currentItem.setStatus(itemExtra);
                                    currentItem.setReply(itemRemark);

                                    complaintList.add(currentItem);

                                }
                            } else {
                                // Any other STMSG, such as plain text, is kept through
                                // AppConfig.setLoginId, and the callback still runs with an empty
                                // list.
                                AppConfig.setLoginId(dataObject.getString("STMSG"));
                            }
                            // The callback runs after the dialog is closed and receives the list
                            // even when it is empty.
                            basePage.dismissProgressDialog();
                            callback.onResult(complaintList);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            basePage.dismissProgressDialog();
                            // Error alerts put the service number 921 in front of the text; the
                            // callback is not called.
                            basePage.showAlertDialog(context, "921  " +
                                            context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        }
                    } else {
                        basePage.dismissProgressDialog();
                        // A null or empty body gets the same alert as a parse failure.
                        basePage.showAlertDialog(context, "921  " +
                                        context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Network and server errors, timeouts included, arrive here; buildErrorMessage
                    // turns the VolleyError into the alert text.
                    com.android.volley.VolleyLog.d("921", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "921", error), R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends the envelope built in sendRequest, encoded in the platform default
                    // charset.
                    return encodedRequest.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // Volley waits REQUEST_TIMEOUT milliseconds, retries once, and with a multiplier of
            // 1.0 keeps the same timeout for the retry.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            // Queued under the tag the reply handler cancels.
            AppController.getInstance().addToRequestQueue(sr, "CmpStatus_Req");

        } catch (Exception ex) {
            // Only failures while building or queuing the request reach here; they are logged, no
            // alert is shown and the callback is not called.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }


    }

    /**
     * Entry point: mTaskName becomes the SOAP method name, and the new BasePage owns the progress
     * dialog that every reply path closes.
     */
    public void execute(String mTaskName) {
        ComplaintStatusRequest.methodName = mTaskName;
        basePage = new BasePage();
        basePage.showProgressDialog(context);
        complaintList = new ArrayList<ComplaintDetails>();
        sendRequest();
    }
}
