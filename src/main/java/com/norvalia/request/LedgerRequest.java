/*
 * Fetches ledger entries for a member and a date range from the SOAP service and passes them to a
 * LedgerListener. The constructor only stores the date range, member code, wallet type, listener
 * and the five JSON key names. loadLedger then creates the BasePage helper and a fresh result
 * list, shows the progress dialog and calls sendRequest, which posts the envelope through the
 * shared Volley queue. On reply, the listener cuts the JSON out of the text, turns STMSG into
 * LedgerEntry objects and hands the list to the callback; any failure dismisses the dialog and
 * shows an alert.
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
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.LedgerEntry;
import com.norvalia.callbacks.LedgerListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedgerRequest {

    LedgerListener callback;
    int walletType;
    BasePage page;
    /**
     * Static, like the other static fields here, so it is shared by every instance; loadLedger
     * writes it before each send.
     */
    public static String methodName;
    /**
     * Volley reads this field in getBody when it sends the request, including the single retry, so
     * it holds whatever the most recent sendRequest built.
     */
    public static String requestBody;
    public static String requestXml;
    public static String responseText = "";
    public LedgerEntry item = null;
    /**
     * Static result list that loadLedger replaces; parsing appends to it, and the same list object
     * is handed to the callback.
     */
    public static ArrayList<LedgerEntry> itemList = null;
    private Context context;
    JSONObject root;
    Object stMsg;
    JSONObject mrResp;
    public static String fromDate, toDate, memberCode;
    /**
     * These JSON key names are set by the constructor, and because they are static, constructing
     * another instance changes the keys used by any response still being parsed.
     */
    public static String idKey, nameKey, dateKey, amountKey, statusKey;
    /**
     * Scratch values for the row being parsed, overwritten for every element.
     */
    public static String id, name, date, amount, status ;

    /**
     * Only stores its arguments; nothing is sent until loadLedger is called.
     */
    public LedgerRequest(Context context ,String fromDate , String toDate, final LedgerListener callback,String memberCode,int walletType, String sIdKey, String sNameKey, String sDateKey, String sAmountKey, String sStatusKey ) {
        this.context = context;
        LedgerRequest.fromDate = fromDate;
        LedgerRequest.toDate = toDate;
        LedgerRequest.memberCode = memberCode;
        LedgerRequest.idKey = sIdKey;
        LedgerRequest.nameKey = sNameKey;
        LedgerRequest.dateKey = sDateKey;
        LedgerRequest.amountKey = sAmountKey;
        LedgerRequest.statusKey = sStatusKey;
        this.walletType = walletType;
        this.callback = callback;
    }

    /**
     * Needs page and methodName from loadLedger; page is dereferenced before the try, so calling
     * this first throws straight out of the method.
     */
    protected void sendRequest() {

        requestXml = RechargeRequestBuilder.buildLedgerRequest(fromDate, toDate, memberCode , walletType);
        requestBody = page.buildSoapEnvelope(requestXml,methodName);

        try {
            // The endpoint is the base returned by AppSession.getMobile() with service.asmx
            // appended.
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST,
                    URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("231", response.toString());
                    // Cancels any other queued request with the same tag, so an earlier duplicate
                    // load does not deliver a second result.
                    AppController.getInstance().getRequestQueue().cancelAll("ledger_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {

                        try {
                            // The reply is SOAP text with JSON embedded, so this keeps everything
                            // from the first { to the last } inclusive: <r>{"MRRESP":{...}}</r>
                            // yields {"MRRESP":{...}}. If there is no brace, indexOf gives -1,
                            // substring throws, and the generic catch shows the alert.
                            String mainStr = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);

                            root = new JSONObject(mainStr);
                            Log.d("jsonObject  group2", "" + root);
                            mrResp = root.getJSONObject("MRRESP");

                            String statusCode = mrResp.getString("STCODE");
                            // The status is stored globally before the payload is examined, so it
                            // stays set even if parsing fails later.
                            AppConfig.setStatusCode(statusCode);

                            stMsg =  mrResp.get("STMSG");

                            // STMSG can be an array of rows, a single object, or another value
                            // such as a plain string. An array is parsed whatever STCODE holds.
                            if (stMsg instanceof JSONArray)
                            {
                                JSONArray jarrData = mrResp.getJSONArray("STMSG");

                                for (int j = 0; j < jarrData.length(); j++) {

                                    JSONObject jresponse = jarrData.getJSONObject(j);

                                    // getString throws JSONException when a key is missing; rows
                                    // added before that stay in itemList, but the callback is
                                    // never reached.
                                    id = jresponse.getString(idKey);
                                    name = jresponse.getString(nameKey);
                                    date = jresponse.getString(dateKey);
                                    amount = jresponse.getString(amountKey);
                                    status = jresponse.getString(statusKey);


                                    item = new LedgerEntry();
                                    item.setDate(id);
                                    item.setParticulars(name);
                                    item.setCredit(date);
                                    item.setDebit(amount);
                                    item.setBalance(status);

                                    itemList.add(item);
                                }
                            }
                            else if (stMsg instanceof JSONObject)
                            {
                                // A single object becomes one entry only when STCODE is "0";
                                // otherwise the list is left unchanged.
                                if (statusCode.equals("0")) {

                                    JSONObject jresponse = mrResp.getJSONObject("STMSG");

                                    id = jresponse.getString(idKey);
                                    name = jresponse.getString(nameKey);
                                    date = jresponse.getString(dateKey);
                                    amount = jresponse.getString(amountKey);
                                    status = jresponse.getString(statusKey);

                                    item = new LedgerEntry();
                                    item.setDate(id);
                                    item.setParticulars(name);
                                    item.setCredit(date);
                                    item.setDebit(amount);
                                    item.setBalance(status);

                                    itemList.add(item);
                                }
                            }
                            else
                            {
                                // Any other STMSG value is saved through AppConfig.setLoginId, and
                                // the callback still runs, normally with an empty list.
                                AppConfig.setLoginId(mrResp.getString("STMSG"));
                            }

                            BasePage.dismissProgressDialog();
                            // Reached after every successful parse, so the listener is called even
                            // when no entry was added.
                            callback.onLedgerLoaded(itemList);



                        } catch (JSONException e) {
                            // Both catch blocks do the same work: log the exception, close the
                            // dialog and show the alert prefixed with 231 and two spaces.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context, "231"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context, "231"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                        }

                    } else {
                        // A null or empty body is treated as an error.
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context, "231"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("231", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // BasePage builds the message text using the same code that prefixes the other
                    // alerts.
                    String errorMessage = page.buildErrorMessage(context,"231",error);
                    BasePage.showAlertDialog(context, errorMessage,R2.DrawableRes.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Encodes with the platform default charset, which is UTF-8 on Android.
                    return requestBody
                            .getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // SOAP 1.2 media type for the envelope.
                    return "application/soap+xml";
                }
            };

            // Allows one retry. Volley grows the timeout by the multiplier, so with 1.0f a timeout
            // of T becomes 2T on the retry.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(sr, "ledger_Req");
        } catch (Exception e) {
            // Failures while creating or queuing the request are only logged; the progress dialog
            // stays up and the listener is not called.
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }


    /**
     * Entry point. The steps run in this order because sendRequest reads methodName, page and
     * itemList.
     */
    public void loadLedger(String methodName) {
        this.methodName = methodName;
        page = new BasePage();
        itemList = new ArrayList<>();
        itemList.clear();
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
