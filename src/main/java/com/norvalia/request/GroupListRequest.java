/*
 * Fetches a list of groups from the SOAP service, replaces the cached copy in the local group
 * table and passes the list to the callback. The constructor names the JSON keys to read for each
 * entry's name and id. execute sets the task name, creates the helpers and an empty list, and
 * fetchGroups builds the envelope before sendGroupListRequest posts it through the shared Volley
 * queue. On a reply, STCODE "0" triggers the table rebuild; any other code stores STMSG in
 * AppConfig and returns the list empty. Request text, keys and the last parsed item live in static
 * fields shared by every instance.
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
import com.norvalia.HelperLib.AppDatabaseHelper;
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

public class GroupListRequest {
    private Context context;
    BasePage basePage;
    public static String requestXml;
    public static String taskName;
    public static String requestEnvelope;
    public static String response = "";
    /**
     * Created fresh by execute and filled only in the response handler; the same object is passed
     * both to the database and to the callback.
     */
    ArrayList<CircleOperator> groupList = null;
    public static String nameKey;
    public static String valueKey;
    public static String itemValue;
    public static String itemCode;
    CircleOperator currentItem;
    JSONObject responseObject;
    JSONObject dataObject;
    Object messageValue;
    GroupListCallback callback;
    AppDatabaseHelper dbHelper;

    /**
     * name and id are JSON field names, not values: each STMSG entry's name is read with the first
     * and its id with the second.
     */
    public GroupListRequest(Context ctx, GroupListCallback taskCallback, String name, String id) {
        this.context = ctx;
        this.callback = taskCallback;
        nameKey = name;
        valueKey = id;
    }

    /**
     * Reads the static requestEnvelope when the request is sent, so fetchGroups must build it
     * first.
     */
    private void sendGroupListRequest() {

        try {
            String mURL = AppSession.getMobile() + "service.asmx";

            StringRequest sr = new StringRequest(Request.Method.POST, mURL, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("201", response.toString());
                    // Cancels other pending requests carrying "GroupList_Req", the tag this
                    // request is queued under below.
                    AppController.getInstance().getRequestQueue().cancelAll("GroupList_Req");

                    GroupListRequest.response = response;

                    if (response != null && !response.isEmpty()) {
                        // Extracts from the first '{' to the last '}' inclusive, dropping the SOAP
                        // wrapper; a body without braces makes substring throw and shows the error
                        // alert.
                        try {
                            // The JSON payload is embedded inside the SOAP response
                            dataObject = new JSONObject(GroupListRequest.response.substring(GroupListRequest.response.indexOf("{"), GroupListRequest.response.lastIndexOf("}") + 1));

                            Log.d("jsonObject  group2", "" + dataObject);
                            responseObject = dataObject.getJSONObject("MRRESP");

                            String statusCode = responseObject.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);
                            // Read as a plain Object because STMSG may arrive as an array of
                            // entries, a single entry object, or text.
                            messageValue = responseObject.get("STMSG");
                            if (statusCode.equals("0")) {
                                // The table is emptied before any entry is read. If an entry lacks
                                // a key and getString throws, the table stays empty and the
                                // callback is skipped.
                                dbHelper.clearTable(AppDatabaseHelper.groupListTable);

                                // Example: with keys "GNAME" and "GID", the entry
                                // {"GID":"7","GNAME":"Friends"} becomes a CircleOperator with id
                                // "7" and name "Friends".
                                if (messageValue instanceof JSONArray) {
                                    JSONArray jsonArray = responseObject.getJSONArray("STMSG");

                                    for (int i = 0; i < jsonArray.length(); i++) { // Walk through the
                                        // Array.
                                        JSONObject obj =
                                                jsonArray.getJSONObject(i);

                                        itemCode = obj.getString(valueKey);
                                        itemValue = obj.getString(nameKey);

                                        currentItem = new CircleOperator();

                                        currentItem.setName(itemValue);
                                        currentItem.setId(itemCode);
                                        groupList.add(currentItem);
                                    }
                                } else if (messageValue instanceof JSONObject) {
                                    JSONObject obj = responseObject.getJSONObject("STMSG");

                                    itemCode = obj.getString(valueKey);
                                    itemValue = obj.getString(nameKey);

                                    currentItem = new CircleOperator();

                                    currentItem.setName(itemValue);
                                    currentItem.setId(itemCode);
                                    groupList.add(currentItem);
                                }

                                dbHelper.insertGroupMembers(AppDatabaseHelper.groupListTable, AppConfig.getSessionKey(), groupList);
                            } else {
                                // On a non-zero code, STMSG is kept as text in AppConfig and
                                // groupList stays empty.
                                AppConfig.setLoginId(responseObject.getString("STMSG"));
                            }

                            // Runs for both zero and non-zero codes, so an empty list alone does
                            // not show which happened; the status code saved in AppConfig above
                            // tells them apart.
                            callback.onListLoaded(groupList);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "201  " +
                                            context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "201  " +
                                            context.getResources().getString(R.string.error_occured),
                                    R.drawable.error);

                        }
                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "201  " +
                                        context.getResources().getString(R.string.error_occured),
                                R.drawable.error);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("201", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    basePage.showAlertDialog(context, basePage.buildErrorMessage(context, "201", error), R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    return requestEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }


            };
            // Allows one retry, and Volley doubles the timeout for it because the backoff
            // multiplier is 1.0.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(sr, "GroupList_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }


    }

    protected void fetchGroups() {

        // This builder takes no arguments, so taskName is the only input that varies the envelope.
        requestXml = RechargeRequestBuilder.buildGetGiftListRequest();

        requestEnvelope = basePage.buildSoapEnvelope(requestXml, taskName);

        try {
            sendGroupListRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void execute(String mTaskName) {
        GroupListRequest.taskName = mTaskName;
        basePage = new BasePage();
        dbHelper = new AppDatabaseHelper(this.context);
        // A new list on every execute keeps items from an earlier call out of this one.
        groupList = new ArrayList<CircleOperator>();
        groupList.clear();
        fetchGroups();
    }

}
