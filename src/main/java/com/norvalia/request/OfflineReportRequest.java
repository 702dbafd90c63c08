/*
 * Fetches a transaction report for a date range, service and status by posting a SOAP request of
 * type "OFFTRNREP" through the Volley queue, then turns the JSON in the reply into PlanDetails
 * entries. requestReport stores the method name, creates the BasePage, resets the static reports
 * list and shows a progress dialog; sendReportRequest then builds the envelope and queues the
 * request. The listener appends each parsed entry to reports, dismisses the dialog and passes the
 * list to the callback. Failures show an alert tagged 151. Most fields are static, so all
 * instances share the filters, request body and results.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callback.ReportCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.PlanDetails;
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

public class OfflineReportRequest {
    JSONObject rootObject;
    /**
     * Static, so it holds the last raw reply received by any instance.
     */
    public static String responseText = "";
    JSONObject mrResponse;
    Object stMsg;
    public PlanDetails currentReport = null;
    /**
     * Shared by all instances; requestReport assigns a fresh list before each request.
     */
    public static ArrayList<PlanDetails> reports = null;

    /**
     * These are class fields, so constructing a second instance overwrites the filters of the
     * first. sendReportRequest reads whatever values were stored last.
     */
    public static String requestXml;
    public static String methodName;
    public static String serviceCode;
    public static String statusId;
    public static String fromDate;
    public static String toDate;
    public static String requestBody;
    BasePage basePage;

    private Context context;
    ReportCallback callback;

    /**
     * Assigning through this to a static field writes the shared class field, not per-instance
     * state.
     */
    public OfflineReportRequest(Context context, ReportCallback callback, String fromDate, String toDate,String serviceCode,String statusId) {
        this.context = context;
        this.fromDate=fromDate;
        this.toDate=toDate;
        this.serviceCode=serviceCode;
        this.statusId=statusId;
        this.callback = callback;
    }

    protected void sendReportRequest() {
        // The fixed type "OFFTRNREP" is combined with the date range, service code and status id.
        requestXml = RechargeRequestBuilder.buildTransactionReportRequest("OFFTRNREP", fromDate, toDate, serviceCode, statusId);
        // basePage and methodName come from requestReport, which must run first.
        requestBody = basePage.buildSoapEnvelope(requestXml, methodName);
        try {
            String url = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("151", response.toString());
                    // Drops other queued requests carrying the same tag, the one passed to
                    // addToRequestQueue below.
                    AppController.getInstance().getRequestQueue().cancelAll("oofflineReport_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        // A reply with no braces makes indexOf return -1, so substring throws. The
                        // generic catch below then shows the 151 alert.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            rootObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}")+1));
                            Log.d("jsonObject  group2", "" + rootObject);
                            mrResponse = rootObject.getJSONObject("MRRESP");
                            String statusCode = mrResponse.getString("STCODE");
                            // The status is stored, but only the single-object branch below checks
                            // it.
                            AppConfig.setStatusCode(statusCode);

                                stMsg = mrResponse.get("STMSG");

                                // An array gives one PlanDetails per element whatever STCODE is.
                                // SERTYPE is stored as the benefit and STTEXT as the type.
                                if (stMsg instanceof JSONArray) {
                                    JSONArray list = mrResponse.getJSONArray("STMSG");

                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject dagjs = list.getJSONObject(i);


                                        currentReport = new PlanDetails();

                                        currentReport.setTransactionId(dagjs.getString("TRNID"));
                                        currentReport.setTransactionDate(dagjs.getString("TRNDATE"));
                                        currentReport.setCustomerMobile(dagjs.getString("CSTMOB"));
                                        currentReport.setAmount(dagjs.getString("AMT"));
                                        currentReport.setType(dagjs.getString("STTEXT"));
                                        currentReport.setCustomerEmail(dagjs.getString("CSTEML"));
                                        currentReport.setCustomerName(dagjs.getString("CSTNAME"));
                                        currentReport.setCustomerNo(dagjs.getString("CSTNO"));
                                        currentReport.setBillNo(dagjs.getString("CSTBILLNO"));
                                        currentReport.setServiceName(dagjs.getString("SERNAME"));
                                        currentReport.setBenefit(dagjs.getString("SERTYPE"));
                                        // getInt also accepts a numeric string such as "1". A
                                        // value that can't be read as a number throws
                                        // JSONException, and the whole reply then ends in the
                                        // alert.
                                        currentReport.setFileFlag(dagjs.getInt("FILE"));

                                        // Entries already added stay in the list if a later
                                        // element fails to parse, but the callback is then
                                        // skipped.
                                        reports.add(currentReport);
                                         }
                                } else if(stMsg instanceof JSONObject)
                                {

                                    // A single object is added only when STCODE is "0"; otherwise
                                    // the list stays empty and the callback gets it empty.
                                    if(statusCode.equals("0")) {
                                    JSONObject dagjs = mrResponse.getJSONObject("STMSG");
                                    currentReport = new PlanDetails();

                                    currentReport.setTransactionId(dagjs.getString("TRNID"));
                                    currentReport.setTransactionDate(dagjs.getString("TRNDATE"));
                                    currentReport.setCustomerMobile(dagjs.getString("CSTMOB"));
                                    currentReport.setAmount(dagjs.getString("AMT"));
                                    currentReport.setType(dagjs.getString("STTEXT"));
                                    currentReport.setCustomerEmail(dagjs.getString("CSTEML"));
                                    currentReport.setCustomerName(dagjs.getString("CSTNAME"));
                                    currentReport.setCustomerNo(dagjs.getString("CSTNO"));
                                    currentReport.setBillNo(dagjs.getString("CSTBILLNO"));
                                    currentReport.setServiceName(dagjs.getString("SERNAME"));
                                    currentReport.setBenefit(dagjs.getString("SERTYPE"));
                                    currentReport.setFileFlag(dagjs.getInt("FILE"));

                                    reports.add(currentReport);}
                                }
                                else
                                {

                                    // STMSG that is neither array nor object, such as a plain
                                    // message, is stored as text through setLoginId, and reports
                                    // stays empty.
                                    AppConfig.setLoginId(mrResponse.getString("STMSG"));
                                }

                            basePage.dismissProgressDialog();


                            // Runs after the dialog is dismissed, and also when no entry was
                            // added.
                            callback.onResponse(reports);



                        } catch (JSONException e) {
                            // Malformed JSON or a missing key lands here.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "151  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        catch (Exception e)
                        {
                            // Catches anything else, such as the substring failure or an exception
                            // thrown from the callback, and shows the same alert.
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            basePage.dismissProgressDialog();
                            basePage.showAlertDialog(context, "151  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }


                    } else {
                        basePage.dismissProgressDialog();
                        basePage.showAlertDialog(context, "151  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("151", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    // buildErrorMessage turns the VolleyError into alert text prefixed with 151.
                    String errorMessage = basePage.buildErrorMessage(context, "151", error);
                    basePage.showAlertDialog(context, errorMessage, R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // requestBody is static and is set just before the request is built, so a
                    // later call from any instance replaces it.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry, whose timeout is twice the first one because the backoff multiplier is 1.
            sr.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(sr, "oofflineReport_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Entry point; it must set basePage and the fresh list before sendReportRequest runs.
     */
    public void requestReport(String methodName) {
        this.methodName = methodName;
        basePage = new BasePage();
        reports = new ArrayList<>();
        basePage.showProgressDialog(context);
        sendReportRequest();
    }
}
