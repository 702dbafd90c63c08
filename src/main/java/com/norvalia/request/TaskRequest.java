/*
 * Sends one of 21 named tasks to the SOAP service and hands the server's status code back to the
 * caller. A constructor stores the task's inputs in static fields. execute records the task name,
 * shows a progress dialog and calls sendTaskRequest, which picks a request builder by task name,
 * wraps its XML in a SOAP envelope and posts it through the shared Volley queue. The response
 * listener extracts the embedded JSON, copies STCODE and STMSG into AppConfig, dismisses the
 * dialog and calls the callback; empty bodies, parse failures and network errors end in an alert
 * instead. Because the inputs are static, every instance shares them, and fields a constructor
 * does not set keep the values from earlier instances.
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
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;

import org.json.JSONObject;

public class TaskRequest {

    private Context context;
    public static String requestXml;
    /**
     * Filled only by the four-string constructor and read only by the EditMyProfile case.
     */
    public static String profileData;
    public static String extraParam;
    public static String extraParamB;
    public static String extraParamC;
    public static String referenceCode;
    public static String firstParam;
    public static String amountParam;
    public static String bankParam;
    public static String ifscParam;
    public static String branchParam;
    public static String accountParam;
    public static String memberNo;
    public static String memberName;
    public static String memberAddress;
    public static String memberCity;
    public static String memberZip;
    public static String taskName;
    public static String statusMessage;
    public static String statusCode;
    public static String userId;
    public static String sessionKey;
    public static String response;
    /**
     * Unlike the inputs, the envelope is per instance, so getBody sends the envelope this instance
     * built.
     */
    public String requestEnvelope;
    BasePage basePage;
    public static String memberPhone;
    public static String memberEmail;
    ResponseCallback callback;

    /**
     * Fills userId and sessionKey in argument order. Both are read by ChangePassword,
     * ChangeSMSPin, ComplaintRegister, ChangeMobileNo, PGTransactionFail, HRTC_SeatBlockTimeOut,
     * HRTC_TicketCancel, EKO_TransactionRefund and EKO_RecipientHVTEnroll. DeleteVoucherEntry,
     * HRTC_ConfirmBook, HRTC_TicketStatus and EKO_TransactionInquiry read userId alone.
     */
    public TaskRequest(Context ctx, ResponseCallback taskCallback, String comment, String email) {
        this.context = ctx;
        TaskRequest.userId = comment;
        TaskRequest.sessionKey = email;
        this.callback = taskCallback;
    }

    /**
     * Fills memberNo, firstParam, memberName and profileData, which EditMyProfile passes to its
     * builder in that order, so arguments three to six reach it in sequence.
     */
    public TaskRequest(Context ctx, ResponseCallback taskCallback, String comment, String dob, String name, String email) {
        this.context = ctx;
        TaskRequest.memberNo = comment;
        TaskRequest.firstParam = dob;
        memberName = name;
        profileData = email;
        this.callback = taskCallback;
    }

    /**
     * Parameter names do not match the fields they fill: name goes to memberPhone and phone to
     * memberEmail. The layout makes MemberRegistration and ECOM_ProductBuy receive arguments three
     * to ten in constructor order. MemberVoucherEntry takes the first six of these, OfflineBillPay
     * the first seven and TopupRequestAction the first five.
     */
    public TaskRequest(Context context, ResponseCallback taskCallback, String password, String context0, String email, String name, String phone, String amt, String from, String to) {
        this.context = context;
        this.callback = taskCallback;
        TaskRequest.firstParam = password;
        TaskRequest.memberNo = context0;
        TaskRequest.memberEmail = phone;
        memberName = email;
        memberPhone = name;
        memberAddress = amt;
        memberCity = from;
        memberZip = to;
    }

    /**
     * Arguments three to sixteen land in amountParam through memberEmail in the order
     * DA_TransactionRequest passes them to its builder. TopupRequest passes only the first ten,
     * ending at extraParam. extraParamC is stored and passed before extraParamB.
     */
    public TaskRequest(Context context, ResponseCallback taskCallback, String secretAnswer, String c, String d, String getMobileNoOtp, String getEmailOtp, String contextA, String contextB, String comment, String dob, String extraParam, String extraParamC, String extraParamB, String mob, String email) {
        this.context = context;
        this.callback = taskCallback;
        amountParam = secretAnswer;
        accountParam = c;
        bankParam = d;
        ifscParam = getMobileNoOtp;
        branchParam = getEmailOtp;
        referenceCode = contextA;
        firstParam = contextB;
        memberName = comment;
        memberNo = dob;
        TaskRequest.extraParam = extraParam;
        TaskRequest.extraParamC = extraParamC;
        TaskRequest.extraParamB = extraParamB;
        memberPhone = mob;
        memberEmail = email;
    }

    protected void sendTaskRequest() {

        // Each case reads only the static fields, so the caller must have used the constructor
        // that fills the inputs its builder needs.
        switch (taskName) {
            case "ChangePassword":
                requestXml = RechargeRequestBuilder.buildChangePasswordRequest(userId, sessionKey);
                break;
            case "ChangeSMSPin":
                requestXml = RechargeRequestBuilder.buildChangePinRequest(userId, sessionKey);
                break;
            case "MemberRegistration":
                requestXml = RechargeRequestBuilder.buildMemberRegistrationRequest(firstParam, memberNo, memberName, memberPhone, memberEmail, memberAddress, memberCity, memberZip);
                break;
            case "ComplaintRegister":
                requestXml = RechargeRequestBuilder.buildComplaintRequest(userId, sessionKey);
                break;
            case "ChangeMobileNo":
                requestXml = RechargeRequestBuilder.buildChangeMobileRequest(userId, sessionKey);
                break;
            case "EditMyProfile":
                requestXml = RechargeRequestBuilder.buildEmployeeRequest(memberNo, firstParam, memberName, profileData);
                break;
            case "MemberVoucherEntry":
                requestXml = RechargeRequestBuilder.buildMemberTransferRequest(firstParam, memberNo, memberName, memberPhone, memberEmail, memberAddress);
                break;
            case "DeleteVoucherEntry":
                requestXml = RechargeRequestBuilder.buildVehicleRequest(userId);
                break;
            case "OfflineBillPay":
                requestXml = RechargeRequestBuilder.buildBillPaymentRequest(firstParam, memberNo, memberName, memberPhone, memberEmail, memberAddress, memberCity);
                break;
            case "TopupRequest":
                requestXml = RechargeRequestBuilder.buildTransferPaymentRequest(amountParam, accountParam, bankParam, ifscParam, branchParam, referenceCode, firstParam, memberName, memberNo, extraParam);
                break;
            case "PGTransactionFail":
                requestXml = RechargeRequestBuilder.buildPaymentStatusRequest(userId, sessionKey);
                break;
            case "HRTC_ConfirmBook":
                requestXml = RechargeRequestBuilder.buildHistoryCheckBookRequest(userId);
                break;
            case "HRTC_SeatBlockTimeOut":
                requestXml = RechargeRequestBuilder.buildHistoryTransferRequest(userId, sessionKey);
                break;
            case "HRTC_TicketStatus":
                // Here and in the three EKO cases, the builder also receives a fixed code string
                // ahead of the stored inputs.
                requestXml = RechargeRequestBuilder.buildBookingRequest("HCBK", userId);
                break;
            case "HRTC_TicketCancel":
                requestXml = RechargeRequestBuilder.buildHistoryClearRequest(userId, sessionKey);
                break;
            case "TopupRequestAction":
                requestXml = RechargeRequestBuilder.buildTransactionRequest(firstParam, memberNo, memberName, memberPhone, memberEmail);
                break;
            case "DA_TransactionRequest":
                requestXml = RechargeRequestBuilder.buildDataTransferRequest(amountParam, accountParam, bankParam, ifscParam, branchParam, referenceCode, firstParam, memberName, memberNo, extraParam, extraParamC, extraParamB, memberPhone, memberEmail);
                break;
            case "EKO_TransactionRefund":
                requestXml = RechargeRequestBuilder.buildOtpRequest("ETREF", userId, sessionKey);
                break;
            case "EKO_TransactionInquiry":
                requestXml = RechargeRequestBuilder.buildTidRequest("ETINQ", userId);
                break;
            case "EKO_RecipientHVTEnroll":
                requestXml = RechargeRequestBuilder.buildCmRnoRequest("ERHVTE", userId, sessionKey);
                break;
            case "ECOM_ProductBuy":
                requestXml = RechargeRequestBuilder.buildEcpBuyRequest(firstParam, memberNo, memberName, memberPhone, memberEmail, memberAddress, memberCity, memberZip);

                break;
        }

        // The envelope builder takes the task name as well as the XML.
        requestEnvelope = basePage.buildSoapEnvelope(requestXml, taskName);
        try {
            String mURL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, mURL, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("821", response.toString());
                    // Cancels other pending requests tagged "TaskCmn_Req", the tag this request is
                    // queued under below.
                    AppController.getInstance().getRequestQueue().cancelAll("TaskCmn_Req");

                    TaskRequest.response = response;

                    if (response != null && !response.isEmpty()) {
                        // Takes the text from the first '{' to the last '}' inclusive, so a SOAP
                        // body wrapping {"MRRESP":{"STCODE":"0","STMSG":"Done"}} yields that
                        // object. A body with no braces makes substring throw and ends in the
                        // alert.
                        try {
                            // The JSON payload is embedded inside the SOAP response
                            JSONObject jsonRootObject = new JSONObject(TaskRequest.response.substring(TaskRequest.response.indexOf("{"), TaskRequest.response.lastIndexOf("}") + 1));

                            Log.d("jsonObject asynctask2", "" + jsonRootObject);
                            JSONObject innerObj = jsonRootObject.getJSONObject("MRRESP");
                            statusCode = innerObj.getString("STCODE");

                            statusMessage = innerObj.getString("STMSG");

                            // STMSG is stored unchanged through setLoginId beside the status code;
                            // only the code goes to the callback, and the message stays in
                            // AppConfig.
                            AppConfig.setLoginId(statusMessage);
                            AppConfig.setStatusCode(statusCode);
                            basePage.dismissProgressDialog();
                            callback.onResponse(statusCode);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "821  " +
                                            context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);

                        }
                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "821  " +
                                        context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("821", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "821", error), R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // getBytes encodes the envelope with the platform default charset.
                    return requestEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // Allows one retry; with a multiplier of 1.0, Volley doubles its timeout, so T ms
            // becomes 2T.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(sr, "TaskCmn_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }


    }

    public void execute(String mCurrentTask) {
        TaskRequest.taskName = mCurrentTask;
        basePage = new BasePage();
        // The dialog opened here is dismissed in every listener path: success, parse failure,
        // empty body and network error.
        basePage.showProgressDialog(context);

        sendTaskRequest();
    }
}
