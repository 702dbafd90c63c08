/*
 * Fetches a voucher report for a date range, member and wallet type from the SOAP service and
 * delivers it as VoucherReportRow items. fetchVoucher stores the method name, creates the BasePage
 * and a fresh list, and shows the progress dialog. requestVoucher then builds the report payload,
 * wraps it in an envelope and posts it tagged Voucher_Req. The response handler accepts STMSG as
 * an array of records, or as a single record when the status is "0", and passes the list to the
 * callback. Failures show an alert coded 841 and do not reach the callback.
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

public class VoucherRequest {

    com.norvalia.interfaces.ReportListCallback listener;

    /**
     * Instance fields, unlike the static result fields below; responseText holds the last raw body
     * this instance received.
     */
    public String responseText = "",requestPayload, requestBody;
    int walletType;
    private Context context;
    /**
     * The key fields are JSON key names supplied by the caller and are read from each STMSG
     * record.
     */
    public String fromDate, toDate,methodName,memberCode,keyResultId, keyResultName, keyResultAmount,
            keyResultDate, keyResultStatus, keyResultCode,keyResultRemark;
    /**
     * Static values of the last parsed record, shared by all instances.
     */
    public static String resultId,resultName,resultAmount,resultDate,resultStatus,resultCode,resultRemark;
    JSONObject rootJson,mrResp;
    Object stmsgValue;
    public com.norvalia.beans.VoucherReportRow resultItem;
    /**
     * Static; replaced with a new list both in fetchVoucher and at the start of each parsed
     * response.
     */
    public static ArrayList<com.norvalia.beans.VoucherReportRow> resultList=null;
    BasePage basePage;

    /**
     * Only stores its arguments. The voucher-named parameters are the key names used to read the
     * response.
     */
    public VoucherRequest(Context context, String strFromDate
            , String strToDate
            , com.norvalia.interfaces.ReportListCallback stateRequestCallback
            , String strMemberCode
            , int walletType
            , String strVoucherId
            , String strVoucherName
            , String strVoucherAmount
            , String strVoucherDate
            , String strVoucherStatus
            , String strVoucherCode
            , String strRemark) {

        this.context = context;
        this.fromDate = strFromDate;
        this.toDate = strToDate;
        this.listener = stateRequestCallback;
        this.memberCode = strMemberCode;
        this.walletType = walletType;
        this.keyResultId = strVoucherId;
        this.keyResultName = strVoucherName;
        this.keyResultAmount = strVoucherAmount;
        this.keyResultDate = strVoucherDate;
        this.keyResultStatus = strVoucherStatus;
        this.keyResultCode = strVoucherCode;
        this.keyResultRemark = strRemark;
    }

    /**
     * Needs basePage and methodName, which fetchVoucher sets first. Builds the payload from the
     * date range, member code and wallet type, then posts it to service.asmx under the host from
     * AppSession.getMobile().
     */
    protected void requestVoucher() {

        requestPayload = RechargeRequestBuilder.buildVoucherReportRequest(fromDate, toDate
                                    , memberCode, walletType);

        requestBody = basePage.buildSoapEnvelope(requestPayload, methodName);
        try {
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest jSONObjRequest = new StringRequest(
                    Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("841", response.toString());
                    // Drops other pending requests under the same tag, so a duplicate voucher
                    // query that is still queued is not delivered.
                    AppController.getInstance().getRequestQueue().cancelAll("Voucher_Req");
                    responseText = response;
                    if (responseText == null || responseText.isEmpty()) {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "841  " + context.getResources().getString(StringRes.error_occured), DrawableRes.error);
                    } else {
                        try {
                            // A fresh list per response, so the callback never receives rows from
                            // an earlier report. It is created before parsing, so a failure leaves
                            // it empty or partly filled.
                            resultList = new ArrayList<>();
                            // The JSON payload sits inside the SOAP response text
                            int index =
                                    responseText.lastIndexOf("}") + 1;
                            // Keeps the text from the first '{' to the last '}' inclusive: for
                            // "ab{"k":1}cd", indexOf gives 2 and lastIndexOf 8, so substring(2, 9)
                            // yields {"k":1}. Without a '{', substring throws, and the generic
                            // catch handles it.
                            rootJson = new JSONObject(
                                    responseText.substring(
                                            responseText.indexOf("{"), index));

                            Log.d("jsonObject  group2", "" + rootJson);
                            mrResp = rootJson.getJSONObject("MRRESP");
                            String status = mrResp.getString("STCODE");
                            AppConfig.setStatusCode(status);
                            // Fetched untyped so the instanceof checks can tell a list of records
                            // from a single record.
                            stmsgValue = mrResp.get("STMSG");
                            // In the array case, every element becomes a row regardless of STCODE.
                            // A missing key in any element throws and skips the callback.
                            if (stmsgValue instanceof JSONArray) {
                                JSONArray stmsgArray = mrResp.getJSONArray("STMSG");

                                for (int x = 0; x < stmsgArray.length(); x++) {

                                    JSONObject object = stmsgArray
                                            .getJSONObject(x);

                                    resultId = object.getString(keyResultId);
                                    resultName = object.getString(keyResultName);
                                    resultAmount = object.getString(keyResultAmount);
                                    resultDate = object.getString(keyResultDate);
                                    resultStatus = object.getString(keyResultStatus);
                                    resultCode = object.getString(keyResultCode);
                                    resultRemark = object.getString(keyResultRemark);

                                    // The setters take values in key order: id to voucher number,
                                    // name to member code, amount to firm name, date to voucher
                                    // date, status to reference number, code to amount, and remark
                                    // to remarks.
                                    resultItem = new com.norvalia.beans.VoucherReportRow();
                                    resultItem.setVoucherNo(resultId);
                                    resultItem.setMemberCode(resultName);
                                    resultItem.setFirmName(resultAmount);
                                    resultItem.setVoucherDate(resultDate);
                                    resultItem.setRefNo(resultStatus);
                                    resultItem.setAmount(resultCode);
                                    resultItem.setRemarks(resultRemark);
                                    resultList.add(resultItem);
                                }
                            } else if (stmsgValue instanceof JSONObject) {
                                // A single record is used only with STCODE "0"; any other code
                                // leaves the list empty.
                                if (status.equals("0")) {
                                    JSONObject msg = mrResp.getJSONObject("STMSG");

                                    resultId = msg.getString(keyResultId);
                                    resultName = msg.getString(keyResultName);
                                    resultAmount = msg.getString(keyResultAmount);
                                    resultDate = msg.getString(keyResultDate);
                                    resultStatus = msg.getString(keyResultStatus);
                                    resultCode = msg.getString(keyResultCode);
                                    resultRemark = msg.getString(keyResultRemark);

                                    resultItem = new com.norvalia.beans.VoucherReportRow();
                                    resultItem.setVoucherNo(resultId);
                                    resultItem.setMemberCode(resultName);
                                    resultItem.setFirmName(resultAmount);
                                    resultItem.setVoucherDate(resultDate);
                                    resultItem.setRefNo(resultStatus);
                                    resultItem.setAmount(resultCode);
                                    resultItem.setRemarks(resultRemark);
                                    resultList.add(resultItem);

                                }
                            } else {
                                // Any other STMSG, such as a plain message, is stored as the login
                                // id, and an empty list is delivered.
                                AppConfig.setLoginId(mrResp
                                        .getString("STMSG"));
                            }

                            basePage.dismissProgressDialog();
                            // Called for every parsed response, so an empty list means either no
                            // rows or a non-zero status.
                            listener.onResponse(resultList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "841  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        } catch (Exception e) {
                            // Non-JSON failures, such as the substring error on a body without
                            // braces, show the same 841 alert.
                            Crashlytics.logException(e);
                            e.printStackTrace();

                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "841  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("841", "Error: " + error.getMessage());
                    Crashlytics.logException(error);

                    basePage.dismissProgressDialog();
                    // BasePage builds the message from the Volley error with code 841. The
                    // callback is not called on a network failure.
                    String errorMessage = basePage.buildErrorMessage(
                            context, "841", error);
                    basePage.showAlertDialog(
                            context,errorMessage, DrawableRes.error);
                }
            }) {

                // Request body
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // requestBody is set in requestVoucher before queuing and is encoded with the
                    // platform default charset.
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
                    "Voucher_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }

    }
    /**
     * Entry point: sets methodName, creates the BasePage and an empty list, and always shows the
     * progress dialog before sending.
     */
    public void fetchVoucher(String methodName) {

        this.methodName = methodName;
        basePage = new BasePage();
        resultList = new ArrayList<>();
        basePage.showProgressDialog(context);
        requestVoucher();

    }
}
