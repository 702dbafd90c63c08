/*
 * Downloads the member list from the SOAP service, replaces the local child user table with it,
 * and passes the list to a MemberListListener. The constructor records only the listener and the
 * eight JSON key names. loadMemberList then creates the database helper, the BasePage helper and
 * an empty list, and calls sendRequest. sendRequest empties the table first, then posts the
 * envelope through the shared Volley queue. On reply it turns STMSG into CustomerProfile rows,
 * writes them to the table and hands them to the listener; failures dismiss the progress dialog
 * and show an alert prefixed with 221.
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
import com.norvalia.R2;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.CustomerProfile;
import com.norvalia.interfaces.MemberListListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberListRequest {

    MemberListListener callback;
    AppDatabaseHelper listStore;
    BasePage page;
    /**
     * Static, so it is shared by all instances; loadMemberList sets it before each send.
     */
    public static String methodName;
    /**
     * An instance field, so each instance's getBody sends the envelope that instance built.
     */
    public String requestBody;
    public static String requestXml;
    public static String responseText = "";
    public CustomerProfile item;
    /**
     * Created by loadMemberList; rows are appended here, and this same list is written to the
     * table and passed to the listener.
     */
    public ArrayList<CustomerProfile> memberList = null;
    private Context context;
    JSONObject root;
    Object stMsg;
    JSONObject mrResp;
    /**
     * Static keys set by the constructor, so a later instance replaces them for every instance
     * whose response is still being parsed.
     */
    public static String idKey, nameKey, typeKey, dateKey, amountKey, statusKey, remarkKey, balanceKey;
    /**
     * Scratch values for the row being parsed, overwritten for each one.
     */
    public static String id, name, type, date, amount, status, remark, balance ;

    /**
     * No request or database work happens here; loadMemberList starts both.
     */
    public MemberListRequest(Context context ,final MemberListListener callback, String sIdKey, String sNameKey, String sTypeKey, String sDateKey, String sAmountKey, String sStatusKey,String sRemarkKey, String sBalanceKey ) {
        this.context = context;
        MemberListRequest.idKey = sIdKey;
        MemberListRequest.nameKey = sNameKey;
        MemberListRequest.typeKey = sTypeKey;
        MemberListRequest.dateKey = sDateKey;
        MemberListRequest.amountKey = sAmountKey;
        MemberListRequest.statusKey = sStatusKey;
        MemberListRequest.remarkKey = sRemarkKey;
        MemberListRequest.balanceKey = sBalanceKey;
        this.callback = callback;
    }

    /**
     * Depends on listStore, page and methodName, which are set by loadMemberList.
     */
    protected void sendRequest() {

        // The table is cleared before the request is queued, so it stays empty if the request or
        // the parsing fails.
        listStore.clearTable(AppDatabaseHelper.childUserTable);

        requestXml = RechargeRequestBuilder.buildGetMemberListRequest();
        requestBody = page.buildSoapEnvelope(requestXml,methodName);

        try {
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST,
                    URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("221", response.toString());
                    // Cancels any other queued request tagged MList_Req, so an earlier duplicate
                    // does not deliver a second list.
                    AppController.getInstance().getRequestQueue().cancelAll("MList_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        try {
                            // Keeps the JSON between the first { and the last } of the SOAP reply.
                            // A reply with no brace makes substring throw, and the catch below
                            // shows the alert.
                            String mainStr = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);

                            root = new JSONObject(mainStr);
                            Log.d("jsonObject  group2", "" + root);
                            mrResp = root.getJSONObject("MRRESP");

                            String statusCode = mrResp.getString("STCODE");
                            // The status is saved before STMSG is inspected, so it stays set even
                            // when later parsing fails.
                            AppConfig.setStatusCode(statusCode);

                            stMsg =  mrResp.get("STMSG");

                            // Rows are read only when STCODE is "0", for both the array and the
                            // single-object form. Any other code saves STMSG through
                            // AppConfig.setLoginId and leaves the list empty.
                            if (statusCode.equals("0")) {
                                if (stMsg instanceof JSONArray) {
                                    JSONArray jarrData = mrResp.getJSONArray("STMSG");

                                    for (int j = 0; j < jarrData.length(); j++) {

                                        JSONObject jresponse = jarrData.getJSONObject(j);

                                        // A missing key makes getString throw. The catch then
                                        // shows the alert, and neither the table insert nor the
                                        // listener runs, so the table stays cleared.
                                        id = jresponse.getString(idKey);
                                        name = jresponse.getString(nameKey);
                                        type = jresponse.getString(typeKey);
                                        date = jresponse.getString(dateKey);
                                        amount = jresponse.getString(amountKey);
                                        status = jresponse.getString(statusKey);
                                        remark = jresponse.getString(remarkKey);
                                        balance = jresponse.getString(balanceKey);

                                        item = new CustomerProfile();
                                        item.setPincode(status);
                                        item.setState(remark);
                                        item.setName(id);
                                        item.setMobile(name);
                                        item.setEmail(type);
                                        item.setAddress(date);
                                        item.setCity(amount);
                                        item.setStatus(balance);

                                        memberList.add(item);
                                    }
                                }
                                else if (stMsg instanceof JSONObject) {

                                    JSONObject jresponse = mrResp.getJSONObject("STMSG");

                                    id = jresponse.getString(idKey);
                                    name = jresponse.getString(nameKey);
                                    type = jresponse.getString(typeKey);
                                    date = jresponse.getString(dateKey);
                                    amount = jresponse.getString(amountKey);
                                    status = jresponse.getString(statusKey);
                                    remark = jresponse.getString(remarkKey);
                                    balance = jresponse.getString(balanceKey);

                                    item = new CustomerProfile();
                                    item.setPincode(status);
                                    item.setState(remark);
                                    item.setName(id);
                                    item.setMobile(name);
                                    item.setEmail(type);
                                    item.setAddress(date);
                                    item.setCity(amount);
                                    item.setStatus(balance);

                                    memberList.add(item);
                                }
                            }else
                            {
                                AppConfig.setLoginId(mrResp.getString("STMSG"));
                            }

                            // Runs after every successful parse, so with a non-zero STCODE an
                            // empty list is inserted and the table remains empty.
                            listStore.insertMembers(AppDatabaseHelper.childUserTable, memberList);

                            // The listener receives the same list that was just written to the
                            // table.
                            callback.onMemberListLoaded(memberList);



                        } catch (Exception e) {
                            // Any exception lands here, whether it comes from JSON parsing,
                            // substring or the database.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context, "221"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                        }

                    } else {
                        // A null or empty body is treated as an error.
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context, "221"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("221", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // BasePage builds the message from the Volley error and the same code used by
                    // the other alerts.
                    String errorMessage = page.buildErrorMessage(context,"221",error);
                    BasePage.showAlertDialog(context, errorMessage,R2.DrawableRes.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Encodes with the platform default charset, which is UTF-8 on Android.
                    return requestBody
                            .getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // SOAP 1.2 media type for the envelope.
                    return "application/soap+xml";
                }

            };
            // Allows one retry. Volley multiplies the timeout by the backoff factor and adds it,
            // so 1.0f turns a timeout of T into 2T for the retry.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(sr, "MList_Req");
        } catch (Exception e) {
            // Failures while building or queuing the request are only logged; the listener is not
            // called.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * The order matters: listStore and page must exist before sendRequest uses them, and
     * memberList must exist before parsing appends to it.
     */
    public void loadMemberList(String methodName) {
        this.methodName = methodName;
        listStore = new AppDatabaseHelper(context);
        page = new BasePage();
        memberList = new ArrayList<>();
        item = new CustomerProfile();
        sendRequest();
    }
}
