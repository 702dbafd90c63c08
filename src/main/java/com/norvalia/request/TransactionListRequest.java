/*
 * Fetches transaction records for a given type and mode from the SOAP endpoint with Volley and
 * passes them to a ListResponseCallback as OutstandingDetails objects. The constructor stores the
 * type, the mode and the JSON key names. execute stores the request key, creates the BasePage,
 * resets the shared record list and shows a progress dialog before sendRequest builds the envelope
 * and posts it. The response handler builds a new list, fills it from MRRESP.STMSG and dismisses
 * the dialog before the callback. The parsed values, the type and the record list are static, so
 * every instance shares them.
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
import com.norvalia.callback.ListResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.OutstandingDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListRequest {

    BasePage page;
    JSONObject root, response;

    /**
     * Static holders for the entry parsed last; balanceKey is the fixed field name BAL read from
     * every entry, and txnType is overwritten by each constructor, so the most recently built
     * instance decides the type that sendRequest uses.
     */
    public static String txnId, txnDate, txnAmount, txnStatus,balanceKey = "BAL",balanceValue, txnRemark, txnReference, txnMode,txnType;
    /**
     * Per-instance key names and request text; encodedRequest is the SOAP body that getBody
     * returns.
     */
    public String responseText = "", idKey, dateKey, amountKey, statusKey, remarkKey, referenceKey,
            modeKey, encodedRequest, requestKey, requestXml;
    Object msgBody;
    private Context context;
    ListResponseCallback listener;

    /**
     * Points to the record built last.
     */
    public OutstandingDetails outstandingDetails;
    /**
     * Passed with txnType to the request builder.
     */
    int mode;

    /**
     * Reassigned by execute and again at the start of each parse, so the callback receives the
     * list built for that response.
     */
    public static ArrayList<OutstandingDetails> records = null;

    /**
     * The key-name parameters name the STMSG fields to read; each value is stored through a setter
     * whose name differs from the field, as traced in the parse loop.
     */
    public TransactionListRequest(Context context, ListResponseCallback mListener, String mTxnType, int mMode, String idKeyName, String dateKeyName,
                                    String amountKeyName, String statusKeyName, String remarkKeyName, String referenceKeyName, String modeKeyName) {
        this.context = context;
        idKey = idKeyName;
        dateKey = dateKeyName;
        amountKey = amountKeyName;
        statusKey = statusKeyName;
        remarkKey = remarkKeyName;
        referenceKey = referenceKeyName;
        modeKey = modeKeyName;
        this.listener = mListener;
        txnType=mTxnType;
        mode=mMode;
    }

    /**
     * Builds the XML from txnType and mode, wraps it with requestKey and queues the POST; execute
     * must have created page first.
     */
    protected void sendRequest() {

        requestXml = RechargeRequestBuilder.buildMobileOrderRequest(txnType,mode);
        encodedRequest = page.buildSoapEnvelope(requestXml, requestKey);

        try {
            String urlKey = AppSession.getMobile() + "service.asmx";

            StringRequest MobileOrderRequest = new StringRequest(Request.Method.POST, urlKey, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Log.d("331", result.toString());
                    // Cancels other queued requests tagged MO_Req, such as duplicates from
                    // repeated calls; this response is already delivered.
                    AppController.getInstance().getRequestQueue().cancelAll("MO_Req");
                    responseText = result;
                    if (responseText != null && !responseText.isEmpty()) {
                        // Everything from here to the callback runs in one try block; the JSON
                        // slice runs from the first '{' to the last '}', and a body with no brace
                        // throws from substring into the generic catch.
                        try {
                            // A fresh list for each response, so records from an earlier response
                            // are not carried into this one.
                            records = new ArrayList<OutstandingDetails>();
                            // the JSON payload is embedded in the SOAP response
                            root = new JSONObject(responseText.substring(responseText.indexOf("{"),
                                    responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + root);

                            response = root.getJSONObject("MRRESP");
                            String stCode = response.getString("STCODE");
                            AppConfig.setStatusCode(stCode);
                            msgBody = response.get("STMSG");
                            // An array is parsed regardless of STCODE, while an object is parsed
                            // only for "0"; an object with another code adds nothing, and the
                            // callback gets an empty list.
                            if (msgBody instanceof JSONArray) {
                                JSONArray array = response.getJSONArray("STMSG");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject internalObject = array.getJSONObject(i);
                                    txnId = internalObject.getString(idKey);
                                    txnDate = internalObject.getString(dateKey);
                                    txnAmount = internalObject.getString(amountKey);
                                    txnStatus = internalObject.getString(statusKey);
                                    txnRemark = internalObject.getString(remarkKey);
                                    txnReference = internalObject.getString(referenceKey);
                                    txnMode = internalObject.getString(modeKey);
                                    // BAL must be present in every entry; if it or any named key
                                    // is missing, getString throws and the dialog closes with an
                                    // alert instead of a callback.
                                    balanceValue = internalObject.getString(balanceKey);

                                    outstandingDetails = new OutstandingDetails();
                                    // Mapping as coded: id to setMemberId, date to setMemberCode,
                                    // amount to setFirmName, status to setRefill, remark to
                                    // setReceived, reference to setDebit, mode to setOutstanding
                                    // and BAL to setBalance.
                                    outstandingDetails.setMemberId(txnId);
                                    outstandingDetails.setMemberCode(txnDate);
                                    outstandingDetails.setFirmName(txnAmount);
                                    outstandingDetails.setRefill(txnStatus);
                                    outstandingDetails.setReceived(txnRemark);
                                    outstandingDetails.setDebit(txnReference);
                                    outstandingDetails.setOutstanding(txnMode);
                                    outstandingDetails.setBalance(balanceValue);
                                    records.add(outstandingDetails);
                                }
                            } else if (msgBody instanceof JSONObject) {
                                if (stCode.equals("0")) {
                                    JSONObject internalObject = response.getJSONObject("STMSG");
                                    txnId = internalObject.getString(idKey);
                                    txnDate = internalObject.getString(dateKey);
                                    txnAmount = internalObject.getString(amountKey);
                                    txnStatus = internalObject.getString(statusKey);
                                    txnRemark = internalObject.getString(remarkKey);
                                    txnReference = internalObject.getString(referenceKey);
                                    txnMode = internalObject.getString(modeKey);
                                    balanceValue = internalObject.getString(balanceKey);

                                    outstandingDetails = new OutstandingDetails();
                                    outstandingDetails.setMemberId(txnId);
                                    outstandingDetails.setMemberCode(txnDate);
                                    outstandingDetails.setFirmName(txnAmount);
                                    outstandingDetails.setRefill(txnStatus);
                                    outstandingDetails.setReceived(txnRemark);
                                    outstandingDetails.setDebit(txnReference);
                                    outstandingDetails.setOutstanding(txnMode);
                                    outstandingDetails.setBalance(balanceValue);
                                    records.add(outstandingDetails);
                                }
                            } else {
                                // An STMSG that is neither array nor object is stored through
                                // setLoginId, and no records are added.
                                AppConfig.setLoginId(response.getString("STMSG"));
                            }

                            // Dismissing first means the callback runs with the dialog already
                            // closed, on every completed parse.
                            BasePage.dismissProgressDialog();
                            listener.onResult(records);

                        } catch (JSONException e) {
                            // Covers a missing MRRESP, STCODE, STMSG or entry key; the listener is
                            // not called.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "331  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);

                        }
                        catch (Exception ex)
                        {
                            Crashlytics.logException(ex);
                            ex.printStackTrace();
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "331  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                        }

                    } else {
                        // A null or empty body shows the 331 alert without parsing and without
                        // calling the listener.
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context,
                                "331  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("331", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The message is built from the VolleyError by BasePage; the callback is not
                    // invoked on a network failure.
                    String errorMsg = page.buildErrorMessage(context, "331", error);
                    BasePage.showAlertDialog(context,
                            errorMsg, R2.DrawableRes.error);
                }
            }) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends encodedRequest, which sendRequest sets before queueing, encoded with
                    // the platform default charset.
                    return encodedRequest.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Overrides StringRequest's form-encoded default with the SOAP 1.2 media type.
                    return "application/soap+xml";
                }
            };
            // One retry with the same REQUEST_TIMEOUT, because the backoff multiplier is 1.0.
            MobileOrderRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0F));
            com.norvalia.AppController.getInstance().addToRequestQueue(MobileOrderRequest, "MO_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * requestkey becomes the parameter wrapped into the SOAP envelope; the progress dialog shown
     * here is closed on each response and error listener path.
     */
    public void execute(String requestkey) {

        requestKey = requestkey;
        page = new BasePage();

        records = new ArrayList<OutstandingDetails>();
        records.clear();
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
