/*
 * Loads the notification texts over a SOAP POST and hands them to a NotificationListCallback.
 * requestNotifications stores the method name, makes a BasePage, starts a new static text list and
 * calls sendRequest, which builds a GNOTL request and queues it; the Volley listener parses the
 * reply into that list. All fields but messageObject, basePage, context and callback are static,
 * so a newer call replaces the method name and the list for every instance.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callback.NotificationListCallback;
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

import org.json.JSONException;

public class NotificationListRequest {

    static String methodName;
    static String requestXml;
    static String requestBody;
    static String responseText;
    static String statusCode;
    static String smsId;
    static String smsText;
    Object messageObject;
    BasePage basePage;

    /**
     * Created in requestNotifications and filled in place by the reply; the callback receives this
     * same list object.
     */
    public static ArrayList<String> smsTexts;
    Context context;
    NotificationListCallback callback;

    public NotificationListRequest(Context context, NotificationListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Needs requestNotifications first, since basePage and smsTexts are set only there.
     */
    protected void sendRequest() {
        // The request carries only the type code GNOTL.
        requestXml = RechargeRequestBuilder.buildTypedRequest("GNOTL");
        requestBody = basePage.buildSoapEnvelope(requestXml, methodName);
        try {
            String url = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("611", response.toString());
                    // Cancels pending requests under OTP_Req, the tag this request is queued with.
                    AppController.getInstance().getRequestQueue().cancelAll("OTP_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        try {
                            // the JSON payload is embedded in the SOAP response
                            org.json.JSONObject rootObject = new org.json.JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                            // Only the text from the first { to the last } is parsed; with no
                            // brace, substring throws and the generic catch shows the alert.
                            Log.d("jsonObject asynctask2", "" + rootObject);
                            org.json.JSONObject mrResponse = rootObject.getJSONObject("MRRESP");
                            statusCode = mrResponse.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);
                            messageObject = mrResponse.get("STMSG");

                            // An array gives one text per row; SMSID goes into the static smsId,
                            // so after the loop it holds the last row's id.
                            if (messageObject instanceof org.json.JSONArray) {
                                org.json.JSONArray jArr = mrResponse.getJSONArray("STMSG");

                                org.json.JSONObject smsjs;

                                for (int i = 0; i < jArr.length(); i++) {
                                    smsjs = jArr.getJSONObject(i);
                                    smsId = smsjs.getString("SMSID");
                                    smsText = smsjs.getString("TEXT");
                                    smsTexts.add(smsText);
                                }

                            } else if (messageObject instanceof org.json.JSONObject) {

                                // A single object is taken as a text only when STCODE is "0";
                                // otherwise STMSG is passed to AppConfig.setLoginId and no text is
                                // added.
                                if (statusCode.equals("0")) {

                                    org.json.JSONObject smsjs = mrResponse.getJSONObject("STMSG");
                                    smsId = smsjs.getString("SMSID");
                                    smsText = smsjs.getString("TEXT");
                                    smsTexts.add(smsText);
                                }
                                else
                                {

                                    AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                }


                            }

                            // An STMSG that is neither array nor object adds nothing, so the
                            // callback then gets an empty list; this success path does not touch
                            // the progress dialog.
                            callback.onResponse(smsTexts);

                        } catch (JSONException e) {
                            // Both catches end the same way: logged, dialog closed, the 611 alert
                            // shown, and no callback.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "611  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "611  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    } else {
                        // A null or empty body is reported like a parse failure.
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "611  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // buildErrorMessage turns the VolleyError into the alert text under service
                    // number 611.
                    VolleyLog.d("611", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String errorMessage = basePage.buildErrorMessage(context, "611", error);
                    basePage.showAlertDialog(context, errorMessage, R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // The envelope from sendRequest is the body, in the default charset.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry after REQUEST_TIMEOUT milliseconds, with the same timeout since the
            // multiplier is 1.
            sr.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(sr, "OTP_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void requestNotifications(String methodName) {
        // methodName is static, so this sets it for every instance.
        this.methodName = methodName;
        basePage = new BasePage();
        smsTexts = new ArrayList<>();
        sendRequest();
    }
}
