/*
 * Fetches a list of code and name pairs from the server's SOAP endpoint, stores it in the local
 * pattern table and hands it to a GroupListCallback. start(String) creates the database helper,
 * the BasePage and an empty item list. execute() then wraps
 * RechargeRequestBuilder.buildGetPlanRequest() and the request data in a SOAP envelope, and
 * sendRequest() queues a Volley POST. The response listener cuts the JSON out of the reply and
 * reads MRRESP; on status "0" it turns STMSG into CircleOperator items, reading the JSON keys
 * given to the constructor. Parse and network failures are logged to Crashlytics and shown through
 * BasePage as an alert tagged 301.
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
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.callback.GroupListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatternRequest {


    private Context context;
    /**
     * These are static, so they are shared by every PatternRequest: the constructor and start
     * overwrite them for all instances, and the response listener reads whichever values were set
     * last.
     */
    public static String requestData, itemCode, itemText, valueKey, textKey, requestBody, xmlTemplate;
    public static String responseText = "";
    CircleOperator currentItem;
    /**
     * Stays null until start assigns a fresh list, so the response handler depends on start having
     * run first.
     */
    ArrayList<CircleOperator> items = null;
    JSONObject rootJson, mrResponse;
    Object messageObject;
    BasePage basePage;
    GroupListCallback callback;
    AppDatabaseHelper dbHelper;

    /**
     * textKey names the JSON field copied into each item's circle, and valueKey the field copied
     * into its operator.
     */
    public PatternRequest(Context context, GroupListCallback callback, String textKey, String valueKey) {
        this.context = context;
        this.callback = callback;
        PatternRequest.textKey = textKey;
        PatternRequest.valueKey = valueKey;
    }

    /**
     * Called only from execute, after requestBody has been built; the POST body is read later,
     * when Volley asks for it through getBody.
     */
    private void sendRequest() {

        try {
            // The endpoint is the base address held in AppSession with "service.asmx" appended, so
            // that base value must end with a path separator.
            String Url = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("301", response.toString());
                            // Cancels any other queued request with the same tag, so an older
                            // duplicate still waiting in the queue does not deliver a second
                            // result.
                            AppController.getInstance().getRequestQueue().cancelAll("Pattern_Req");
                            responseText = response;
                            // An empty reply gets the same 301 alert as a parse failure, and the
                            // callback is not called.
                            if (responseText == null || responseText.isEmpty()) {
                                basePage.dismissProgressDialog();
                                basePage.showAlertDialog(context,
                                        "301  " + context.getResources().getString(R.string.error_occured),
                                        R.drawable.error);
                            } else {
                                try {
                                    // The JSON sits inside other text, so it is cut from the first
                                    // "{" to the last "}". For example, "<r>{"MRRESP":{...}}</r>"
                                    // leaves only the braces and what lies between them. A reply
                                    // with no braces makes substring throw, and the generic
                                    // handler below reports it.
                                    int startIndex = responseText.indexOf("{");
                                    int endIndex = responseText.lastIndexOf("}") + 1;

                                    rootJson = new JSONObject(responseText.substring(startIndex, endIndex));
                                    Log.d("jsonObject  group2", "" + rootJson);

                                    mrResponse = rootJson.getJSONObject("MRRESP");

                                    // The status is stored in AppConfig before it is checked, so
                                    // other code sees it even when the list is not rebuilt.
                                    String statuscode = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(statuscode);
                                    messageObject = mrResponse.get("STMSG");

                                    if (statuscode.equals("0")) {
                                        // The table is emptied before parsing, so it holds only
                                        // the rows from this reply and never a mix with an earlier
                                        // one.
                                        dbHelper.clearTable(AppDatabaseHelper.patternListTable);
                                        // STMSG is an array when there are several entries and a
                                        // single object when there is one; both shapes give the
                                        // same kind of item. Any other type adds nothing, and the
                                        // callback still gets the empty list.
                                        if (messageObject instanceof JSONArray) {
                                            JSONArray jsonArray = mrResponse.getJSONArray("STMSG");
                                            int messagelength = jsonArray.length();

                                            for (int i = 0; i < messagelength; i++) {
                                                JSONObject patternJson = jsonArray.getJSONObject(i);
                                                itemCode = patternJson.getString(valueKey);
                                                itemText = patternJson.getString(textKey);

                                                currentItem = new CircleOperator();
                                                currentItem.setCircle(itemText);
                                                currentItem.setOperator(itemCode);
                                                items.add(currentItem);
                                            }
                                        } else if (messageObject instanceof JSONObject) {
                                            JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                            itemCode = jsonObject.getString(valueKey);
                                            itemText = jsonObject.getString(textKey);

                                            currentItem = new CircleOperator();
                                            currentItem.setCircle(itemText);
                                            currentItem.setOperator(itemCode);
                                            items.add(currentItem);
                                        }
                                        // All parsed items are written in one call, keyed by the
                                        // current session key from AppConfig.
                                        dbHelper.insertPatternMembers(AppDatabaseHelper.patternListTable, AppConfig.getSessionKey(), items);
                                    } else {
                                        // For any status other than "0", STMSG is stored through
                                        // AppConfig.setLoginId and the item list stays empty.
                                        AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                    }
                                    // Reached for both status branches, so the callback must
                                    // handle an empty list.
                                    callback.onListLoaded(items);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "301  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }
                                catch (Exception e){
                                    // Catches what the JSON handler does not, such as the
                                    // substring failure when the reply has no braces, and shows
                                    // the same alert.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    basePage.showAlertDialog(context,
                                            "301  " + context.getResources().getString(R.string.error_occured),
                                            R.drawable.error);
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                            // Transport errors and timeouts arrive here; the alert text comes from
                            // BasePage.buildErrorMessage rather than from the fixed resource
                            // string.
                            com.android.volley.VolleyLog.d("301", "Error: " + volleyError.getMessage());
                            Crashlytics.logException(volleyError);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "301", volleyError),
                                    R.drawable.error);
                        }
                    }
            ) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Uses the platform default charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // The SOAP 1.2 media type. The envelope from BasePage.buildSoapEnvelope is
                    // sent as is.
                    return "application/soap+xml";
                }

            };


            // Allows one retry with backoff multiplier 1, so with a REQUEST_TIMEOUT of T the first
            // attempt waits T and the single retry waits 2T.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1));

            // The tag must match the one passed to cancelAll in the response listener.
            AppController.getInstance().addToRequestQueue(stringRequest, "Pattern_Req");
        } catch (Exception e) {
            // Catches failures while building or queuing the request; these are only logged, and
            // no dialog is dismissed or shown.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Needs basePage, so it must run after start. The envelope is built here, before sending, and
     * read by getBody once Volley sends the request.
     */
    protected void execute() {
        xmlTemplate = RechargeRequestBuilder.buildGetPlanRequest();
        requestBody = basePage.buildSoapEnvelope(xmlTemplate, requestData);
        try {
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sets the shared requestData and creates all per-run state before execute, so each call
     * begins with a new empty item list.
     */
    public void start(String requestData) {
        this.requestData = requestData;
        dbHelper = new AppDatabaseHelper(context);
        basePage = new BasePage();
        items = new ArrayList<>();
        items.clear();
        execute();
    }
}
