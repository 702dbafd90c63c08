/*
 * Fetches the offers for an operator, box type and connection type by posting a SOAP request
 * through the shared Volley queue and parsing the JSON embedded in the reply. loadOffers sets the
 * method name, creates the BasePage, resets the static offers list and shows a progress dialog,
 * then buildRequest wraps the request XML in a SOAP envelope and sendRequest queues it. The
 * response listener fills the offers list, starting with a "Select" placeholder, hands it to the
 * callback and dismisses the dialog. Parse and network failures show an alert tagged 601.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callback.OfferCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.CodedValue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class DthOfferRequest {
    String requestXml;
    String requestBody;
    JSONObject rootObject;
    String responseText = "";
    JSONObject mrResponse;
    Object stMsg;
    /**
     * Scratch reference reused for each entry built in the listener; the list keeps every created
     * object.
     */
    CodedValue currentOffer = null;
    /**
     * Static, so every instance shares it; loadOffers swaps in a fresh list, and the listener
     * appends to whatever list the field holds when the reply arrives.
     */
    public static ArrayList<CodedValue> offers = null;

    String operatorCode;
    String boxTypeCode;
    String connectionTypeCode;
    String methodName;
    BasePage basePage;

    Context context;
    OfferCallback callback;

    /**
     * Only stores the inputs; nothing is sent until loadOffers is called.
     */
    public DthOfferRequest(Context context, OfferCallback callback, String operatorCode, String boxTypeCode, String connectionTypeCode) {
        this.context = context;
        this.callback = callback;
        this.operatorCode = operatorCode;
        this.boxTypeCode = boxTypeCode;
        this.connectionTypeCode = connectionTypeCode;
    }

    private void sendRequest() {
        try {
            // Endpoint is the base address from AppSession with "service.asmx" appended.
            String url = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("601", response.toString());
                    // Drops any other queued requests carrying the same tag, the one used when
                    // this request is added to the queue.
                    AppController.getInstance().getRequestQueue().cancelAll("DTHOffer_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        // Any failure inside this block shows the 601 alert. That includes a reply
                        // with no braces, where indexOf returns -1 and substring throws.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            rootObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + rootObject);
                            // The object under "MRRESP" carries the status code "STCODE" and the
                            // payload "STMSG".
                            mrResponse = rootObject.getJSONObject("MRRESP");
                            String statusCode = mrResponse.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);
                            // Only status "0" builds entries. Any other status stores STMSG
                            // through setLoginId, and the callback then gets an empty list, since
                            // not even the placeholder is added.
                            if (statusCode.equals("0")) {
                                org.json.JSONObject dagjs;
                                stMsg = mrResponse.get("STMSG");
                                // placeholder entry shown first in the offer list
                                currentOffer = new CodedValue();
                                currentOffer.setCode("");
                                currentOffer.setLabel("Select");
                                currentOffer.setAmount("");
                                currentOffer.setDiscount("");
                                // The placeholder goes in before any real offer, so a reply with
                                // two offers gives a list of three with "Select" at index 0.
                                offers.add(currentOffer);
                                // STMSG is an array when several offers come back and a single
                                // object when one does. Both paths map OID, ONM, AMT and RTD to
                                // code, label, amount and discount. If STMSG is neither,
                                // getJSONObject throws and the catch shows the alert.
                                if (stMsg instanceof org.json.JSONArray) {
                                    org.json.JSONArray list = mrResponse.getJSONArray("STMSG");

                                    for (int i = 0; i < list.length(); i++) {
                                        dagjs = list.getJSONObject(i);
                                        currentOffer = new CodedValue();
                                        currentOffer.setCode(dagjs.getString("OID"));
                                        currentOffer.setLabel(dagjs.getString("ONM"));
                                        currentOffer.setAmount(dagjs.getString("AMT"));
                                        currentOffer.setDiscount(dagjs.getString("RTD"));
                                        offers.add(currentOffer);
                                    }
                                } else {
                                    dagjs = mrResponse.getJSONObject("STMSG");
                                    currentOffer = new CodedValue();
                                    currentOffer.setCode(dagjs.getString("OID"));
                                    currentOffer.setLabel(dagjs.getString("ONM"));
                                    currentOffer.setAmount(dagjs.getString("AMT"));
                                    currentOffer.setDiscount(dagjs.getString("RTD"));
                                    offers.add(currentOffer);
                                }
                            } else {
                                AppConfig.setLoginId(mrResponse.getString("STMSG"));
                            }
                            // The callback runs before the dialog is dismissed; an exception
                            // thrown from it is caught below and shown as the 601 alert.
                            callback.onOffersReceived(offers);
                            basePage.dismissProgressDialog();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "601  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "601  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers timeouts and HTTP errors after retries. buildErrorMessage turns the
                    // VolleyError into text prefixed with this request's code.
                    VolleyLog.d("601", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String errorMessage = basePage.buildErrorMessage(context, "601", error);
                    basePage.showAlertDialog(context, errorMessage, R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // requestBody must already be set, which buildRequest does before sendRequest
                    // queues the request. getBytes uses the platform default charset, which is
                    // UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // Volley's policy takes the timeout, a maximum of one retry and a backoff multiplier
            // of 1. The retry therefore waits twice the first timeout: with a 60000 ms timeout,
            // the second attempt gets 120000 ms.
            sr.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(sr, "DTHOffer_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void buildRequest() {
        requestXml = RechargeRequestBuilder.buildDagOnlineRequest(operatorCode, boxTypeCode, connectionTypeCode);
        // Needs basePage and methodName, which loadOffers sets before calling here.
        requestBody = basePage.buildSoapEnvelope(requestXml, methodName);
        try{
            sendRequest();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point; the order matters because buildRequest and the listeners use basePage and
     * offers, which are only assigned here.
     */
    public void loadOffers(String methodName) {
        this.methodName = methodName;
        basePage = new BasePage();
        offers = new ArrayList<>();
        basePage.showProgressDialog(context);
        buildRequest();
    }
}
