/*
 * Requests a token for a device by posting an "MDI" request in a SOAP envelope through the Volley
 * queue, then passes the returned STMSG text to the callback. requestToken stores the SOAP method
 * name, creates the BasePage and optionally shows a progress dialog. sendTokenRequest then builds
 * the XML from AppConfig values and the device id, wraps it and queues it. The reply's STCODE and
 * STMSG are saved in AppConfig before the callback runs.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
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

public class TokenRequest {
    String requestXml;
    String requestBody;
    JSONObject rootObject;
    String responseText = "";
    JSONObject mrResponse;
    String statusCode;
    String deviceId;

    String key;
    BasePage basePage;

    Context context;
    ResponseCallback callback;

    public TokenRequest(Context context, ResponseCallback callback, String device) {
        this.context = context;
        this.callback = callback;
        this.deviceId = device;
    }

    /**
     * Session key and merchant id are trimmed, but the device id goes in as given. With device id
     * "abc", the string ends "<DEVID>abc</DEVID></MRREQ>".
     */
    public static String buildTokenRequest(String deviceId) {

        return "<MRREQ><REQTYPE>MDI</REQTYPE><MOBILENO>" + AppConfig.getSessionKey().trim() + "</MOBILENO><SMSPWD>" + AppConfig.getMerchantId().trim() + "</SMSPWD><DEVID>" + deviceId + "</DEVID></MRREQ>";
    }

    protected void sendTokenRequest() {
        requestXml = buildTokenRequest(deviceId);
        // key is the SOAP method name that requestToken stores before calling here.
        requestBody = basePage.buildSoapEnvelope(requestXml, key);
        try {
            String url = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Drops other queued requests carrying the tag used when this one was queued.
                    AppController.getInstance().getRequestQueue().cancelAll("Token_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        try {
                            // the JSON payload is embedded in the SOAP response
                            rootObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}")+1));
                            mrResponse = rootObject.getJSONObject("MRRESP");
                            statusCode = mrResponse.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);

                            // STMSG is stored whatever STCODE holds, so the callback gets the
                            // message text on success and on failure alike.
                            AppConfig.setLoginId(mrResponse.getString("STMSG"));

                            // Reads the value back through getLoginId rather than passing STMSG
                            // directly.
                            callback.onResponse(AppConfig.getLoginId());

                        } catch (JSONException e) {
                            // JSON errors are only logged and reported; no alert is shown, unlike
                            // the generic case below.
                            e.printStackTrace();
                            Crashlytics.logException(e);


                        }
                        catch (Exception e)
                        {
                            // Other failures, such as the substring throwing on a reply without
                            // braces, show the 701 alert.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "701  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "701  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("701", "Error: " + error.getMessage());
                    basePage.dismissProgressDialog();
                    String errorMessage = basePage.buildErrorMessage(context, "701", error);
                    basePage.showAlertDialog(context, errorMessage, R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // First attempt waits 60000 ms. With one retry and multiplier 1, the retry waits
            // 120000 ms.
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            AppController.getInstance().addToRequestQueue(sr, "Token_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Pass false to send without a progress dialog.
     */
    public void requestToken(String key, boolean showProgressDialog) {
        this.key = key;
        basePage = new BasePage();
        if (showProgressDialog) {
            basePage.showProgressDialog(context);
        }
        sendTokenRequest();
    }
}
