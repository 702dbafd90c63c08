/*
 * Fetches DTH activation options from the SOAP service and fills three static lists: categories,
 * circles and languages. load resets the lists, creates the BasePage used for dialogs, and calls
 * prepareRequest. prepareRequest builds the XML body and hands it to sendRequest, which sends an
 * asynchronous Volley POST. When the status code is 0, each list gets a Select entry followed by
 * the parsed items, and the callback receives the language list; the other two lists stay in their
 * public static fields. page, methodName and the lists are all set by load, so load must run
 * before any request.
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
import com.norvalia.callback.ListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthActivationRequest {

    Context context;
    String requestXml;
    String requestBody;
    String methodName;
    String responseText = "";
    ListCallback callback;
    BasePage page;
    String operatorCode;

    JSONObject mrResponse;
    JSONObject jsonResponse;

    /**
     * Because these lists are static, each load replaces the lists seen by every caller; load
     * assigns fresh lists before sending, and the response handler appends to them.
     */
    public static ArrayList<TransactionInfo> categoryList = null;
    public static ArrayList<TransactionInfo> circleList;

    public static ArrayList<TransactionInfo> languageList;

    TransactionInfo tmpItem;
    /**
     * Holds the raw BTL value so the parser can tell a JSON array from a single object; the circle
     * and language fields below do the same for CTL and LGL.
     */
    Object sObjCategory;
    Object sObjCircle;
    Object sObjLanguage;

    public DthActivationRequest(Context context, ListCallback callback, String operatorCode) {
        this.context = context;
        this.callback = callback;
        this.operatorCode = operatorCode;
    }

    private void sendRequest() {
        try {
            // The endpoint is service.asmx appended to the value returned by
            // AppSession.getMobile().
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("401", response.toString());
                            // Clears any other requests still queued under the tag this request is
                            // added with below, before this response is handled.
                            AppController.getInstance().getRequestQueue().cancelAll("DTHActivation_Req");
                            responseText = response;
                            String subresponse = "";
                            String messageStr;

                            if (responseText != null && !responseText.isEmpty()) {
                                try {

                                    // Keeps only the text from the first { to the last } to strip
                                    // the SOAP wrapper; for <x>{"a":1}</x>, indexOf gives 3 and
                                    // lastIndexOf gives 9, so substring(3, 10) yields {"a":1}.
                                    // With no brace the -1 index makes substring throw, and the
                                    // general catch turns that into the error alert.
                                    subresponse = responseText.substring(responseText.indexOf("{"), (responseText.lastIndexOf("}") + 1));
                                    jsonResponse = new JSONObject(subresponse);
                                    Log.d("jsonObject  group2", "" + jsonResponse);

                                    // The reply must hold an MRRESP object with an STCODE string;
                                    // a missing key throws JSONException, which shows the error
                                    // alert and skips the callback.
                                    mrResponse = jsonResponse.getJSONObject("MRRESP");
                                    subresponse = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(subresponse);

                                    // Status 0 carries the three lists under STMSG; any other
                                    // status carries a message text under STMSG instead.
                                    if (subresponse.equals("0")) {
                                        JSONObject actDetails = mrResponse.getJSONObject("STMSG");

                                        // Each list starts with a "Select" placeholder entry
                                        sObjCategory = actDetails.get("BTL");
                                        // The placeholder's empty id means no choice; category ids
                                        // are stored in orderId and names in status.
                                        tmpItem = new TransactionInfo();
                                        tmpItem.setOrderId("");
                                        tmpItem.setStatus("Select");
                                        categoryList.add(tmpItem);
                                        // The reply may hold a single object instead of a
                                        // one-element array, so both shapes are handled; a BTL
                                        // array of two entries gives a category list of three
                                        // items, the placeholder included.
                                        if (sObjCategory instanceof JSONArray) {
                                            JSONArray statusarray = actDetails.getJSONArray("BTL");
                                            for (int i = 0; i < statusarray.length(); i++) {
                                                JSONObject jsonCategory = statusarray.getJSONObject(i);
                                                tmpItem = new TransactionInfo();
                                                tmpItem.setOrderId(jsonCategory.getString("BTID"));
                                                tmpItem.setStatus(jsonCategory.getString("BTNM"));
                                                categoryList.add(tmpItem);
                                            }
                                        } else {
                                            JSONObject jsonReport = actDetails.getJSONObject("BTL");
                                            tmpItem = new TransactionInfo();
                                            tmpItem.setOrderId(jsonReport.getString("BTID"));
                                            tmpItem.setStatus(jsonReport.getString("BTNM"));
                                            categoryList.add(tmpItem);
                                        }

                                        // Circles follow the same pattern, with CTID stored in
                                        // amount and CTNM in date.
                                        sObjCircle = actDetails.get("CTL");
                                        tmpItem = new TransactionInfo();
                                        tmpItem.setAmount("");
                                        tmpItem.setDate("Select");
                                        circleList.add(tmpItem);
                                        if (sObjCircle instanceof JSONArray) {
                                            JSONArray statusarray = actDetails.getJSONArray("CTL");
                                            for (int i = 0; i < statusarray.length(); i++) {
                                                JSONObject jsonCategory = statusarray.getJSONObject(i);
                                                tmpItem = new TransactionInfo();
                                                tmpItem.setAmount(jsonCategory.getString("CTID"));
                                                tmpItem.setDate(jsonCategory.getString("CTNM"));
                                                circleList.add(tmpItem);
                                            }
                                        } else {
                                            JSONObject jsonReport = actDetails.getJSONObject("CTL");
                                            tmpItem = new TransactionInfo();
                                            tmpItem.setAmount(jsonReport.getString("CTID"));
                                            tmpItem.setDate(jsonReport.getString("CTNM"));
                                            circleList.add(tmpItem);
                                        }

                                        // Languages store LID in remarks and LNM in reference; a
                                        // missing BTL, CTL or LGL key throws JSONException,
                                        // leaving the lists partly filled and making no callback.
                                        sObjLanguage = actDetails.get("LGL");
                                        tmpItem = new TransactionInfo();
                                        tmpItem.setRemarks("");
                                        tmpItem.setReference("Select");
                                        languageList.add(tmpItem);
                                        if (sObjLanguage instanceof JSONArray) {
                                            JSONArray statusarray = actDetails.getJSONArray("LGL");
                                            for (int i = 0; i < statusarray.length(); i++) {
                                                JSONObject jsonCategory = statusarray.getJSONObject(i);
                                                 tmpItem = new TransactionInfo();
                                                tmpItem.setRemarks(jsonCategory.getString("LID"));
                                                tmpItem.setReference(jsonCategory.getString("LNM"));
                                                languageList.add(tmpItem);
                                            }
                                        } else {
                                            JSONObject jsonReport = actDetails.getJSONObject("LGL");
                                            tmpItem = new TransactionInfo();
                                            tmpItem.setRemarks(jsonReport.getString("LID"));
                                            tmpItem.setReference(jsonReport.getString("LNM"));
                                            languageList.add(tmpItem);
                                        }
                                    } else {
                                        // The failure message is stored through
                                        // AppConfig.setLoginId, and the callback below still runs
                                        // with the empty language list created by load.
                                        messageStr = mrResponse.getString("STMSG");
                                        AppConfig.setLoginId(messageStr);
                                    }

                                    page.dismissProgressDialog();
                                    callback.onListReceived(languageList);


                                } catch (JSONException e) {
                                    // Parse failures dismiss the progress dialog and show the
                                    // generic error text prefixed with 401, and the callback is
                                    // not called.
                                    e.printStackTrace(); Crashlytics.logException(e);
                                    page.dismissProgressDialog();
                                    page
                                            .showAlertDialog(
                                                    context,
                                                    "401  "
                                                            + context.getResources().getString(
                                                            R.string.error_occured),
                                                    R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);e.printStackTrace();
                                    page.dismissProgressDialog();
                                    page
                                            .showAlertDialog(
                                                    context,
                                                    "401  "
                                                            + context.getResources().getString(
                                                            R.string.error_occured),
                                                    R.drawable.error);
                                }

                            } else {
                                // A null or empty body gets the same error alert and no callback.
                                page.dismissProgressDialog();
                                page.showAlertDialog(context, "401  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Network errors and timeouts reach here after the single retry set
                            // below; they are logged, reported to Crashlytics and turned into an
                            // alert by page.buildErrorMessage.
                            com.android.volley.VolleyLog.d("401", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            page.dismissProgressDialog();
                            String errorMessage = page.buildErrorMessage(context, "401", error);
                            page.showAlertDialog(context,
                                    errorMessage, R.drawable.error);

                        }
                    }
            ) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends the envelope built in prepareRequest, so requestBody must be set
                    // before Volley asks for the body.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Marks the body as a SOAP 1.2 message.
                    return "application/soap+xml";
                }

            };
            // Each retry adds the current timeout times the multiplier, so with 1.0 the one retry
            // waits twice REQUEST_TIMEOUT milliseconds.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    1,
                    1.0f));
            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "DTHActivation_Req");
        } catch (Exception e) {
            // Failures while building or queuing the request are only logged and reported; no
            // alert is shown and the progress dialog opened by load is not dismissed here.
            e.printStackTrace(); Crashlytics.logException(e);
        }
    }

    /**
     * Builds the request XML for the stored operator code and wraps it in a SOAP envelope for the
     * method named in load, so page must already exist.
     */
    protected void prepareRequest() {

        requestXml = RechargeRequestBuilder.buildDagBookCloseRequest(operatorCode);

        requestBody = page.buildSoapEnvelope(requestXml,methodName);

        try {
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * action is the SOAP method name. Fresh lists are assigned before sending, so entries from an
     * earlier load are dropped. The progress dialog shown here is dismissed by the response or
     * error handlers.
     */
    public void load(String action) {

        methodName = action;

        // The page shows the progress and alert dialogs and also builds the SOAP envelope and the
        // error texts.
        page = new BasePage();
        categoryList = new ArrayList<>();
        circleList = new ArrayList<>();
        languageList = new ArrayList<>();

        page.showProgressDialog(context);

        prepareRequest();
    }

}
