/*
 * Asks the SOAP service for the status of a transaction and turns the answer into a list of report
 * rows with operator logos. fetchTrnStatus stores the method name, creates the BasePage, starts a
 * new shared list and shows the progress dialog. requestTrnStatus then builds the transit request,
 * wraps it in an envelope and posts it tagged TrnStatus_Req. The response handler reads STMSG as
 * either an array of records or a single record, maps each record to a RechargeReportRow and hands
 * the list to onSuccess. Most fields are static, so the list and the values from the last parsed
 * record are shared across instances.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R2.DrawableRes;
import com.norvalia.R2.StringRes;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrnStatusRequest {

    private Context context;
    com.norvalia.interfaces.StatusResultListener listener;
    /**
     * Static raw body of the latest status response, set before parsing.
     */
    public static String responseText = "";
    /**
     * All of these are static, so a second instance's constructor overwrites the trnNo, mobile and
     * key names stored by an earlier one. The key fields are JSON key names supplied by the
     * caller.
     */
    public static String requestPayload, requestBody,trnNo, customerMobile,methodName,keyResultId, keyResultName, keyResultAmount,
            keyResultDate, keyResultStatusText, extraParam,keyResultCode, keyResultStatusFlag, keyResultRemark;
    /**
     * Static values of the most recently parsed record; after an array response they hold the last
     * element.
     */
    public static String resultId, resultName, resultAmount, resultDate, resultStatusText, resultCode, resultStatusFlag, resultRemark, resultOpri;
    JSONObject rootJson,mrResp;
    /**
     * STMSG as returned, kept untyped because the service may send an array, an object or a plain
     * value.
     */
    Object stmsgValue;
    public com.norvalia.beans.RechargeReportRow resultItem;
    /**
     * Drawable name chosen for the latest record, such as a prefix followed by the operator id.
     */
    public static String imageResourceName;
    /**
     * Key for the operator id used to pick the logo; it is fixed, unlike the caller-supplied keys.
     */
    public static String keyOpri = "OPRI";
    /**
     * Static list shared with the listener. fetchTrnStatus replaces it with a new empty list
     * before each request, and the handler only appends to it.
     */
    public static ArrayList<com.norvalia.beans.RechargeReportRow> resultList = null;
    BasePage basePage;

    /**
     * Only stores its arguments; mExtranum goes to extraParam. Nothing is sent until
     * fetchTrnStatus.
     */
    public TrnStatusRequest(Context ctx, com.norvalia.interfaces.StatusResultListener callback,String strTrnNo, String strCustomerMobile,
                            String strResultId, String strResultName, String strResultAmount,String strResultDate,
                            String strResultStatusText,String mExtranum,String strResultCode, String strResultStatusFlag, String strResultRemark) {
        context = ctx;
        this.trnNo = strTrnNo;
        this.customerMobile = strCustomerMobile;
        this.keyResultId = strResultId;
        this.keyResultName = strResultName;
        this.keyResultAmount = strResultAmount;
        this.keyResultDate = strResultDate;
        this.keyResultStatusText = strResultStatusText;
        this.extraParam = mExtranum;
        this.listener = callback;
        this.keyResultCode = strResultCode;
        this.keyResultStatusFlag = strResultStatusFlag;
        this.keyResultRemark = strResultRemark;
    }

    /**
     * Needs basePage and methodName, which fetchTrnStatus sets first. Builds the payload from
     * trnNo and customerMobile, then posts it to service.asmx under the host from
     * AppSession.getMobile().
     */
    protected void requestTrnStatus() {

        requestPayload = RechargeRequestBuilder.buildTransitRequest(trnNo, customerMobile);

        requestBody = basePage.buildSoapEnvelope(requestPayload,methodName);
        try {
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest jSONObjRequest = new StringRequest(
                    Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("741", response.toString());
                    // Drops other pending requests under the same tag, so a duplicate status query
                    // that is still queued is not delivered.
                    AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");
                    responseText = response;
                    if (responseText == null || responseText.isEmpty()) {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "741  " + context.getResources().getString(StringRes.error_occured), DrawableRes.error);
                    } else {
                        try {
                            // The JSON payload sits inside the SOAP response text
                            int index =
                                    responseText.lastIndexOf("}") + 1;
                            // Keeps the text from the first '{' to the last '}' inclusive: for
                            // "ab{"k":1}cd" that is substring(2, 9), giving {"k":1}. A body with
                            // no '{' makes substring throw, and the generic catch handles it.
                            rootJson = new JSONObject(
                                    responseText.substring(
                                            responseText.indexOf("{"), index));

                            Log.d("jsonObject  group2", "" + rootJson);
                            mrResp = rootJson.getJSONObject("MRRESP");
                            String status = mrResp.getString("STCODE");
                            AppConfig.setStatusCode(status);
                            // Fetched untyped so the instanceof checks below can tell a list of
                            // records from a single record.
                            stmsgValue = mrResp.get("STMSG");
                            // In the array case, every element becomes a row whatever STCODE says.
                            // A missing key in any element throws, shows the alert and skips the
                            // listener, though rows from earlier elements stay in resultList.
                            if (stmsgValue instanceof JSONArray) {
                                JSONArray stmsgArray = mrResp.getJSONArray("STMSG");

                                for (int x = 0; x < stmsgArray.length(); x++) {

                                    JSONObject object = stmsgArray
                                            .getJSONObject(x);

                                    resultId = object.getString(keyResultId);
                                    resultName = object.getString(keyResultName);
                                    resultAmount = object.getString(keyResultAmount);
                                    resultDate = object.getString(keyResultDate);
                                    resultStatusText = object.getString(keyResultStatusText);
                                    resultCode = object.getString(keyResultCode);
                                    resultStatusFlag = object.getString(keyResultStatusFlag);
                                    resultRemark = object.getString(keyResultRemark);
                                    resultOpri = object.getString(keyOpri);

                                    // Operator logo drawable: prefix chosen by the status flag, then the operator id
                                    String operatorLogo;
                                    // An empty operator id skips the flag lookup and uses the
                                    // placeholder image.
                                    if (resultOpri.length() >= 1) {

                                        // Flags "1", "2" and "3" pick the prefixes pr, d and po.
                                        // For flag "2" and OPRI "14", the name becomes "d14". Any
                                        // other flag uses imagenotavailable.
                                        switch (resultStatusFlag) {
                                            case "1":
                                                operatorLogo = "pr";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;

                                            case "2":
                                                operatorLogo = "d";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;

                                            case "3":
                                                operatorLogo = "po";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;
                                            default:
                                                imageResourceName = "imagenotavailable";
                                                break;

                                        }
                                    } else {

                                        imageResourceName =  "imagenotavailable";
                                    }

                                    // Looks the name up among the app's drawables. Android returns
                                    // 0 when no drawable has that name, and that 0 is stored as it
                                    // is.
                                    int id = context.getResources().getIdentifier(imageResourceName , "drawable", context.getPackageName());

                                    // The setters take the parsed values in key order. The values
                                    // under the name, amount and date keys go into the transaction
                                    // date, customer mobile and amount slots, and the remark
                                    // becomes the operator reference.
                                    resultItem = new com.norvalia.beans.RechargeReportRow();
                                    resultItem.setTransactionNo(resultId);
                                    resultItem.setTransactionDate(resultName);
                                    resultItem.setCustomerMobile(resultAmount);
                                    resultItem.setAmount(resultDate);
                                    resultItem.setStatusText(resultStatusText);
                                    resultItem.setImageResource(id);
                                    resultItem.setOperatorRef(resultRemark);
                                    resultList.add(resultItem);
                                }
                            } else if (stmsgValue instanceof JSONObject) {
                                // A single record is used only when STCODE is "0"; otherwise no
                                // row is added and the listener gets an empty list.
                                if (status.equals("0")) {

                                    JSONObject msg = mrResp.getJSONObject("STMSG");

                                    resultId = msg.getString(keyResultId);
                                    resultName = msg.getString(keyResultName);
                                    resultAmount = msg.getString(keyResultAmount);
                                    resultDate = msg.getString(keyResultDate);
                                    resultStatusText = msg.getString(keyResultStatusText);
                                    resultCode = msg.getString(keyResultCode);
                                    resultStatusFlag = msg.getString(keyResultStatusFlag);
                                    resultRemark = msg.getString(keyResultRemark);
                                    resultOpri = msg.getString(keyOpri);

                                    // Same logo rule as the array branch: the status flag picks
                                    // the prefix and the operator id is appended.
                                    String operatorLogo;
                                    if (resultOpri.length() >= 1) {

                                        switch (resultStatusFlag) {
                                            case "1":
                                                operatorLogo = "pr";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;

                                            case "2":
                                                operatorLogo = "d";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;

                                            case "3":
                                                operatorLogo = "po";
                                                imageResourceName = operatorLogo + resultOpri;
                                                break;
                                            default:
                                                imageResourceName = "imagenotavailable";
                                                break;

                                        }
                                    } else {

                                        imageResourceName =  "imagenotavailable";
                                    }

                                    int id = context.getResources().getIdentifier(imageResourceName , "drawable", context.getPackageName());

                                    resultItem = new com.norvalia.beans.RechargeReportRow();
                                    resultItem.setTransactionNo(resultId);
                                    resultItem.setTransactionDate(resultName);
                                    resultItem.setCustomerMobile(resultAmount);
                                    resultItem.setAmount(resultDate);
                                    resultItem.setStatusText(resultStatusText);
                                    resultItem.setImageResource(id);
                                    resultItem.setOperatorRef(resultRemark);
                                    resultList.add(resultItem);

                                }
                            } else {
                                // An STMSG that is neither an array nor an object, such as a plain
                                // message, is stored as the login id, and the list stays empty.
                                AppConfig.setLoginId(mrResp
                                        .getString("STMSG"));
                            }

                            basePage.dismissProgressDialog();
                            // Called after every parsed response, including ones that added no
                            // rows, so listeners must handle an empty list.
                            listener.onSuccess(resultList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "741  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        } catch (Exception e) {
                            // Non-JSON failures, such as the substring error on a body without
                            // braces, show the same 741 alert.
                            Crashlytics.logException(e);
                            e.printStackTrace();

                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "741  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("741", "Error: " + error.getMessage());
                    Crashlytics.logException(error);

                    basePage.dismissProgressDialog();
                    // BasePage builds the message from the Volley error with code 741. The
                    // listener is not called on a network failure.
                    String errorMessage = basePage.buildErrorMessage(
                            context, "741", error);
                    basePage.showAlertDialog(
                            context,errorMessage, DrawableRes.error);
                }
            }) {

                // Request body
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // requestBody is static, so it carries whatever the most recent
                    // requestTrnStatus built by the time Volley reads it.
                    return requestBody.getBytes();
                }

                // Body content type
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // Adding request to request queue
            jSONObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1.0f));

            // The retry policy allows one retry after the first attempt; with a multiplier of 1.0,
            // Volley doubles the timeout for that retry.
            AppController.getInstance().addToRequestQueue(jSONObjRequest,
                    "TrnStatus_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }

    }

    /**
     * Entry point: sets methodName, creates the BasePage and a new result list, and always shows
     * the progress dialog before sending.
     */
    public void fetchTrnStatus(String methodName) {

        this.methodName= methodName;
        basePage = new BasePage();

        // Replaces the static list. Any response handled after this, including a late one from an
        // earlier instance, appends to this new list.
        resultList = new ArrayList<>();
        resultList.clear();

            basePage.showProgressDialog(context);
            requestTrnStatus();

    }



}
