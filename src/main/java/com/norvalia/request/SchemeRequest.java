/*
 * Requests a list of id and label pairs from the server's SOAP endpoint and passes them, as
 * CircleOperator items, to a GroupListCallback. start(String) stores the operation name and
 * creates a BasePage and an empty list. execute() then wraps
 * RechargeRequestBuilder.buildGetMessageListRequest() in a SOAP envelope and queues a Volley POST
 * tagged "Scheme_Req". The response handler cuts the JSON out of the reply, reads MRRESP, and on
 * status "0" fills the list from STMSG using the two JSON keys given to the constructor. Unlike
 * the other list requests, it writes nothing to the local database, and failures show an alert
 * tagged 731.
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
import com.norvalia.callback.GroupListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeRequest {

    private Context context;
    /**
     * idKey and nameKey are the JSON field names read from each STMSG entry; idValue and nameValue
     * are overwritten with each entry as it is parsed.
     */
    public String operationName, idValue, nameValue, requestBody, idKey, nameKey, requestXml;
    /**
     * Static, so the latest reply text is shared by all instances.
     */
    public static String responseText;

    CircleOperator currentItem;
    /**
     * Created in start, so it stays null if execute is called without start.
     */
    ArrayList<CircleOperator> items;
    JSONObject mrResponse;
    Object messageObject;
    BasePage basePage;
    GroupListCallback listener;


    /**
     * The fourth argument is stored as nameKey, the field that becomes each item's label; idKey
     * supplies each item's code.
     */
    public SchemeRequest(Context context, GroupListCallback callback, String idKey, String idValue) {
        this.context = context;
        this.listener = callback;
        this.idKey = idKey;
        this.nameKey = idValue;
    }

    /**
     * Both basePage and operationName must already be set by start, because the envelope is built
     * here from the request XML and the operation name.
     */
    protected void execute() {
        requestXml = RechargeRequestBuilder.buildGetMessageListRequest();
        requestBody = basePage.buildSoapEnvelope(requestXml, operationName);
        try {
            String Url = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("731", response.toString());
                            // Cancels any other queued request with the same tag, so only this
                            // reply is delivered.
                            AppController.getInstance().getRequestQueue().cancelAll("Scheme_Req");
                            responseText = response;
                            if (responseText == null || responseText.isEmpty()) {
                                basePage.dismissProgressDialog();
                                basePage.showAlertDialog(context,
                                        "731  " + context.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                            } else {
                                try {
                                    // Takes the text from the first "{" to the last "}", which
                                    // drops the text around the JSON. A reply without braces makes
                                    // substring throw, and the generic catch shows the 731 alert.
                                    int startIndex = responseText.indexOf("{");
                                    int endIndex = responseText.lastIndexOf("}") + 1;
                                    JSONObject jsonObject = new JSONObject(responseText.substring(startIndex, endIndex));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    mrResponse = jsonObject.getJSONObject("MRRESP");

                                    String statuscode = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(statuscode);
                                    messageObject = mrResponse.get("STMSG");

                                    // The status is saved to AppConfig first. Only "0" fills the
                                    // list; any other status stores STMSG through
                                    // AppConfig.setLoginId.
                                    if (statuscode.equals("0")) {
                                        // One entry arrives as an object and several as an array.
                                        // Any other STMSG type adds nothing, but the listener is
                                        // still called.
                                        if (messageObject instanceof JSONArray) {
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            int messagelength = jsonArray.length();

                                            for (int i = 0; i < messagelength; i++) {
                                                JSONObject schemeJson = jsonArray.getJSONObject(i);
                                                idValue = schemeJson.getString(idKey);
                                                nameValue = schemeJson.getString(nameKey);

                                                // Each entry becomes one CircleOperator, with its
                                                // code from idKey and its label from nameKey, in
                                                // array order.
                                                currentItem = new CircleOperator();
                                                currentItem.setCode(idValue);
                                                currentItem.setLabel(nameValue);
                                                items.add(currentItem);
                                            }
                                        } else if (messageObject instanceof JSONObject) {
                                            JSONObject jsonObject1 = mrResponse.getJSONObject("STMSG");
                                            idValue = jsonObject1.getString(idKey);
                                            nameValue = jsonObject1.getString(nameKey);

                                            currentItem = new CircleOperator();
                                            currentItem.setCode(idValue);
                                            currentItem.setLabel(nameValue);
                                            items.add(currentItem);
                                        }
                                    } else {
                                        AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                    }
                                    // Called for both status branches, so a non-zero status
                                    // delivers an empty list.
                                    listener.onListLoaded(items);

                                } catch (JSONException e) {
                                    // A missing key or malformed JSON dismisses the dialog and
                                    // shows the 731 alert; items added before the failing entry
                                    // stay in the list, and the listener is not called.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "731  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }catch (Exception ex){
                                    // Catches non-JSON failures, such as the substring error when
                                    // the reply has no braces.
                                    Crashlytics.logException(ex);
                                    ex.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "731  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Network errors and timeouts arrive here. The alert text is built by
                            // BasePage.buildErrorMessage under code 731.
                            com.android.volley.VolleyLog.d("731", "Error: " + volleyError.getMessage());
                            Crashlytics.logException(volleyError);
                            basePage.dismissProgressDialog();
                            String msg = basePage.buildErrorMessage(context, "731", volleyError);
                            basePage.showAlertDialog(context, msg, R.drawable.error);

                        }
                    }
            ) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sent in the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // One retry with multiplier 1: for a REQUEST_TIMEOUT of T, the retry waits 2T.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1));

            AppController.getInstance().addToRequestQueue(stringRequest, "Scheme_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The only entry point. It sets the operation name and fresh per-run state, then sends at
     * once.
     */
    public void start(String operationName) {
        this.operationName = operationName;
        basePage = new BasePage();
        items = new ArrayList<>();
        items.clear();
        execute();
    }
}
