/*
 * Sends one recharge or balance call to the SOAP service and stores the balance figures it
 * returns. A caller builds an instance with the transaction data and the response key names, then
 * calls execute with an action name. execute shows the progress dialog when asked; buildPayload
 * picks the request builder for that action and wraps the result in a SOAP envelope; sendRequest
 * posts it through the shared Volley queue. On status code "0" the response handler copies the
 * balance, discount and outstanding values into AppConfig and the static fields, then hands the
 * raw text to the callback.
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
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRequest {

    ResponseCallback listener;
    /**
     * Static, so the last parsed balance is shared by every instance and readable without one. It
     * keeps its old value when a call fails or returns a non-zero status.
     */
    public static String balanceAmount = "";
    /**
     * Static raw body of the latest response; it is overwritten before any parsing, even when
     * parsing later fails.
     */
    public static String responseText = "";
    public static String balanceStatus;
    /**
     * keyBalanceStatus and keyBalanceAmount are JSON key names supplied by the caller, not values.
     * osValue holds the outstanding figure read under keyOs.
     */
    public String keyBalanceStatus,keyBalanceAmount, osValue;
    /**
     * Key of the outstanding figure, read from the same object as the caller's balance keys.
     */
    public static String keyOs = "OS";
    /**
     * action selects the builder in buildPayload and the parsing branch in onResponse, so execute
     * must set it before either runs.
     */
    public String requestPayload, requestBody, mobileNumber, operatorCode, memberCode, action, showProgress;
    /**
     * Created fresh in execute, which must run first because buildPayload and every callback use
     * it.
     */
    BasePage basePage;
    private Context context;
    JSONObject rootJson;
    int productId;
    double amount;

    /**
     * Only stores its arguments, and nothing is sent until execute. strkeyBal and strKeystatus are
     * the key names used to look up the balance and its status in the response.
     */
    public TransactionRequest(Context strContext, ResponseCallback responseCallback, String strMobile
            , double dAmount, int intProdcode, String strMemcode, String strOpcode, String strkeyBal, String strKeystatus, String strShowProgress) {

        this.context=strContext;
        this.mobileNumber= strMobile;
        this.amount= dAmount;
        this.productId= intProdcode;
        this.memberCode=strMemcode;
        this.operatorCode=strOpcode;
        this.keyBalanceAmount=strkeyBal;
        this.keyBalanceStatus=strKeystatus;
        this.listener = responseCallback;
        this.showProgress=strShowProgress;
    }

    /**
     * Posts requestBody to service.asmx under the host from AppSession.getMobile(), tagged
     * Balance_Req. Every outcome dismisses the progress dialog. Only a parsed response reaches the
     * listener; empty bodies, parse failures and network errors show an alert coded 101.
     */
    private void sendRequest()
    {
        try {
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest jSONObjRequest = new StringRequest(
                    Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("101", response.toString());
                    // Drops other still-queued requests under the same tag, so a duplicate balance
                    // request that is still waiting is not delivered.
                    AppController.getInstance().getRequestQueue().cancelAll("Balance_Req");
                    responseText = response;
                    if (responseText == null || responseText.isEmpty()) {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "101  " + context.getResources().getString(StringRes.error_occured), DrawableRes.error);
                    } else {
                        try {
                            // The JSON payload sits inside the SOAP response text
                            int index =
                                    responseText.lastIndexOf("}") + 1;
                            // Takes everything from the first '{' through the last '}'. For
                            // "ab{"k":1}cd", indexOf gives 2 and lastIndexOf gives 8, so index is
                            // 9 and substring(2, 9) yields {"k":1}. If there is no '{', indexOf
                            // returns -1, substring throws, and the generic catch handles it.
                            rootJson = new JSONObject(
                                    responseText.substring(
                                            responseText.indexOf("{"), index));

                            Log.d("jsonObject  group2", "" + rootJson);
                            JSONObject mrResp = rootJson.getJSONObject("MRRESP");
                            String status = mrResp.getString("STCODE");
                            AppConfig.setStatusCode(status);
                            // Only code "0" carries balance data. Any other code stores STMSG as
                            // the login id and still passes the response to the listener.
                            if (status.equals("0")) {

                                // For GetBalance, STMSG is an object holding the figures. For
                                // every other action, STMSG is a plain string and the figures sit
                                // beside it in MRRESP. A missing key throws JSONException, so the
                                // listener is skipped.
                                if (action.equals("GetBalance")) {
                                    JSONObject stmsgValue = mrResp.getJSONObject("STMSG");
                                    balanceAmount = stmsgValue.getString(keyBalanceAmount);
                                    balanceStatus = stmsgValue.getString(keyBalanceStatus);
                                    osValue = stmsgValue.getString(keyOs);
                                } else {
                                    AppConfig.setLoginId(mrResp
                                            .getString("STMSG"));
                                    balanceAmount = mrResp.getString(keyBalanceAmount);
                                    balanceStatus = mrResp.getString(keyBalanceStatus);
                                    osValue = mrResp.getString(keyOs);
                                }

                                // Saved to AppConfig for other screens; balanceStatus is stored as
                                // the discount.
                                AppConfig.setBalance(balanceAmount);
                                AppConfig.setDiscount(balanceStatus);
                                AppConfig.setOutstanding(osValue);
                            } else {
                                AppConfig.setLoginId(mrResp
                                        .getString("STMSG"));
                            }

                            basePage.dismissProgressDialog();
                            // Receives the whole SOAP text, not the extracted JSON, so listeners
                            // must parse it themselves or read the static fields.
                            listener.onResponse(responseText);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "101  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();

                            basePage.showAlertDialog(
                                    context,
                                    "101  "
                                            + context.getResources()
                                            .getString(
                                                    StringRes.error_occured), DrawableRes.error);

                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("101", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    basePage.showAlertDialog(
                            context,
                            basePage.buildErrorMessage(
                                    context, "101", error), DrawableRes.error);

                }
            })
            {

                // Request body
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // buildPayload sets requestBody before the request is queued, so it is present
                    // when Volley asks for it. It is encoded with the platform default charset.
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
                    "Balance_Req");
        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(e);
        }
    }

    /**
     * Chooses the RechargeRequestBuilder call that matches action and passes it only the fields
     * that call takes. An unknown action falls to default, which leaves requestPayload at its
     * earlier value (null on a new instance) and still builds and sends an envelope.
     */
    protected void buildPayload(){

        switch (action) {
            case "GetBalance":
                requestPayload = RechargeRequestBuilder.buildGenericRequest("BAL");
                break;

            case "TopupTransfer":
                requestPayload = RechargeRequestBuilder.buildTopUpRequest(mobileNumber, amount, productId, memberCode);
                break;

            case "DTHRecharge":
                requestPayload = RechargeRequestBuilder.buildDirectRechargeRequest(mobileNumber, amount, memberCode, operatorCode);
                break;

            case "PostPaidBillPay":
                requestPayload = RechargeRequestBuilder.buildPrepaidBillRequest(mobileNumber, amount, operatorCode);
                break;

            case "MobileRecharge":
                requestPayload=RechargeRequestBuilder.buildMerchantRequest(mobileNumber, amount, memberCode, operatorCode) ;
                break;

            case "PaymentGateway":
                requestPayload = RechargeRequestBuilder.buildPaymentGatewayStvRequest(mobileNumber, amount, memberCode, operatorCode);
                break;

            case "MemberDebit":
                requestPayload = RechargeRequestBuilder.buildDebitRequest(mobileNumber, amount, memberCode, productId);
                break;

            case "RedeemDiscount":
                requestPayload = RechargeRequestBuilder.buildRedeemRequest(amount);
                break;

            default:
                break;
        }

        // The action name goes to the envelope builder as well as selecting the payload.
        requestBody = basePage.buildSoapEnvelope(requestPayload,action);
        sendRequest();
    }


    /**
     * Entry point; call it once per instance, after construction. The progress dialog shows only
     * for the exact, case-sensitive string "TRUE". Any exception thrown while building the payload
     * is printed and dropped here, so neither the listener nor an alert sees it.
     */
    public void execute(String strAction) {

        action = strAction;
        basePage = new BasePage();
        if(showProgress.equals("TRUE")){ basePage.showProgressDialog(context); }

        try{ buildPayload(); } catch (Exception exp){exp.printStackTrace();}
    }
}
