/*
 * Requests a transaction report for a date range, service code and status id from the SOAP service
 * and delivers it to a ReportResultListener as RechargeReportRow objects. The constructor stores
 * the filter values and the JSON key names. start sets the method name, creates the page helper,
 * one row object and an empty report list, shows the progress dialog and calls sendRequest. The
 * response listener extracts the JSON from the reply, turns STMSG entries into rows, picks a
 * drawable for each from its status code and image key, and calls onSuccess. Most fields are
 * static, so filters, keys and parsed values are shared across instances.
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
import com.norvalia.interfaces.ReportResultListener;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.RechargeReportRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrnReportRequest {


    /**
     * Static. getBody reads requestXml when Volley sends the request, so it carries the envelope
     * built most recently by any instance.
     */
    public static String requestXml,responseText="";
    /**
     * Static key names and filters assigned through this. A newer instance changes what an older
     * pending request reads when its response arrives.
     */
    public static String dateKey,extraKey,amountKey,openingKey,closingKey,fromDate,methodName,transactionIdKey;
    BasePage page;
    /**
     * Created in start. The single-object branch fills and adds this same instance, while the
     * array branch creates a new row for each entry.
     */
    public RechargeReportRow reportItem;

    private Context context;
    public static String toDate,serviceCode,statusId,statusCodeKey,productNameKey,referenceKey;
    public static String requestBody;
    ReportResultListener listener;
    /**
     * Null until start assigns a fresh list. The response listener appends to the list this static
     * field holds when the reply arrives.
     */
    public static ArrayList<RechargeReportRow> reportList=null;
    JSONObject jsonObject;
    JSONObject jsonObject1;
    Object str;

    /**
     * imageKeyPrefix is a fixed JSON key whose value feeds the drawable name. The other fields
     * hold values from the latest parsed entry.
     */
    public static String imageKeyPrefix="OPRI",imageKey,imageName,transactionId,dateText,amountText,closingText,openingText,statusCode, productName,reference;



    /**
     * Only stores filters, keys and the listener. Call start to send.
     */
    public TrnReportRequest(Context ctx, ReportResultListener lstn,String fromDate,String toDate,String serviceCode,String statusId,String transactionIdKey,String dateKey,String amountKey,String closingKey,String openingKey,String extraKey,String productNameKey,String statusCodeKey,String referenceKey) {
        context = ctx;
        this.fromDate=fromDate;
        this.toDate=toDate;
        this.serviceCode=serviceCode;
        this.statusId=statusId;
        this.transactionIdKey=transactionIdKey;
        this.dateKey=dateKey;
        this.amountKey=amountKey;
        this.closingKey=closingKey;
        this.openingKey=openingKey;
        this.extraKey=extraKey;
        listener = lstn;
        this.productNameKey=productNameKey;
        this.statusCodeKey=statusCodeKey;
        this.referenceKey=referenceKey;

    }

    /**
     * Needs page, methodName and reportList from start. Exceptions while building or queuing are
     * only logged, which leaves the progress dialog up.
     */
    protected void sendRequest() {


        // The report body combines the TRNREP code with the date range, service code and status
        // id. methodName names the operation in the envelope.
        requestBody = RechargeRequestBuilder.buildTransactionReportRequest("TRNREP", fromDate,toDate,serviceCode,statusId);
        requestXml = page.buildSoapEnvelope(requestBody,methodName);
        try {
            // The value returned by AppSession.getMobile() is used as the URL prefix as it stands,
            // with service.asmx appended.
            String url = "" + AppSession.getMobile() + "service.asmx";
            // Once built, the request gets REQUEST_TIMEOUT and one retry. With a multiplier of
            // 1.0, Volley doubles the timeout for that retry. The tag is TrnReport_Req.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("641", response.toString());

                            // Cancels any other request still queued under TrnReport_Req.
                            AppController.getInstance().getRequestQueue().cancelAll("TrnReport_Req");
                            responseText = response;


                            // A null or empty reply shows the generic 641 alert without calling
                            // onSuccess.
                            if (responseText != null && !responseText.isEmpty()) {
                                // Parses the span from the first { to the last } of the reply. A
                                // reply without braces makes substring throw, and the generic
                                // catch shows the alert.
                                try {


                                    // Extract the JSON payload embedded in the SOAP response
                                    String xmlText = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);
                                    jsonObject = new JSONObject(xmlText);
                                    Log.d("jsonObject  group2",""+jsonObject);
                                    // MRRESP and STCODE must exist or parsing throws. The status
                                    // is saved to AppConfig before branching.
                                    jsonObject1 = jsonObject.getJSONObject("MRRESP");
                                    String status = jsonObject1.getString("STCODE");
                                    AppConfig.setStatusCode(status.toString());
                                    // The runtime type of STMSG chooses between the array path,
                                    // the single-object path and the fallback.
                                    str = jsonObject1.get("STMSG");


                                    // The array path does not check STCODE: every element is
                                    // parsed whatever the status.
                                    if (str instanceof JSONArray) {

                                        JSONArray jObjstr = jsonObject1.getJSONArray("STMSG");

                                        for (int i = 0; i < jObjstr.length(); i++) {
                                            JSONObject c = jObjstr.getJSONObject(i);




                                            // Each getString throws when its key is absent. That
                                            // aborts the whole parse: rows added so far stay in
                                            // reportList, but onSuccess is not called.
                                            transactionId = c.getString(transactionIdKey);
                                            dateText = c.getString(dateKey);
                                            amountText = c.getString(amountKey);
                                            closingText = c.getString(closingKey);
                                            openingText = c.getString(openingKey);
                                            productName = c.getString(productNameKey);
                                            statusCode = c.getString(statusCodeKey);
                                            reference = c.getString(referenceKey);
                                            imageKey = c.getString(imageKeyPrefix);

                                            // Drawable name is prefixed according to the status code
                                            if (imageKey.length() >= 1) {
                                                // Only status codes 1 to 3 build a name from the
                                                // image key. For example, status "2" with image key
                                                // "7" gives "d7". Any other status gives
                                                // imagenotavailable.
                                                switch (statusCode) {
                                                    case "1":
                                                        imageName = "pr" + imageKey;
                                                        break;



                                                    case "2":
                                                        imageName = "d" + imageKey;
                                                        break;



                                                    case "3":
                                                        imageName = "po" + imageKey;
                                                        break;


                                                    default:
                                                        imageName = "imagenotavailable";
                                                        break;
                                                }
                                            } else {
                                                // An empty image key always falls back to
                                                // imagenotavailable, whatever the status.
                                                imageName = "imagenotavailable";
                                            }
                                            // getIdentifier returns 0 when no drawable with that
                                            // name exists, and the row stores that 0 as it is.
                                            int imageResource = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());



                                            // The array path builds a new row for each entry, so
                                            // rows in the list are distinct objects.
                                            reportItem = new RechargeReportRow();

                                            reportItem.setTransactionNo(transactionId);
                                            reportItem.setTransactionDate(dateText);
                                            reportItem.setCustomerMobile(amountText);
                                            reportItem.setAmount(closingText);
                                            reportItem.setStatusText(openingText);
                                            reportItem.setOperatorRef(reference);
                                            reportItem.setImageResource(imageResource);
                                            // RTDP and RTDR are read under fixed key names, not
                                            // keys passed to the constructor. A missing one throws
                                            // and aborts the parse.
                                            reportItem.setDiscountPercent(c.getString("RTDP"));
                                            reportItem.setDiscountAmount(c.getString("RTDR"));


                                            reportList.add(reportItem);
                                        }


                                    }
                                    else if (str instanceof JSONObject) {
                                        // The single-object path parses only when STCODE equals
                                        // "0". With any other status it adds nothing, and
                                        // onSuccess gets an empty list.
                                        if (status.equals("0")) {
                                            JSONObject c = jsonObject1.getJSONObject("STMSG");

                                            transactionId = c.getString(transactionIdKey);
                                            dateText = c.getString(dateKey);
                                            amountText = c.getString(amountKey);
                                            closingText = c.getString(closingKey);
                                            openingText = c.getString(openingKey);
                                            productName = c.getString(productNameKey);
                                            statusCode = c.getString(statusCodeKey);
                                            reference = c.getString(referenceKey);
                                            imageKey = c.getString(imageKeyPrefix);

                                            // Drawable name is prefixed according to the status code
                                            if (imageKey.length() >= 1) {
                                                // Same status-to-prefix mapping as the array path:
                                                // 1, 2 and 3 get prefixes, and any other status gets
                                                // imagenotavailable.
                                                switch (statusCode) {
                                                    case "1":
                                                        imageName = "pr" + imageKey;
                                                        break;



                                                    case "2":
                                                        imageName = "d" + imageKey;
                                                        break;



                                                    case "3":
                                                        imageName = "po" + imageKey;
                                                        break;


                                                    default:
                                                        imageName = "imagenotavailable";
                                                        break;
                                                }
                                            } else {
                                                imageName = "imagenotavailable";
                                            }
                                            int imageResource = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());



                                            // Fills the row object created in start instead of a
                                            // new one.
                                            reportItem.setTransactionNo(transactionId);
                                            reportItem.setTransactionDate(dateText);
                                            reportItem.setCustomerMobile(amountText);
                                            reportItem.setAmount(closingText);
                                            reportItem.setStatusText(openingText);

                                            reportItem.setImageResource(imageResource);
                                            reportItem.setDiscountPercent(c.getString("RTDP"));
                                            reportItem.setDiscountAmount(c.getString("RTDR"));


                                            reportList.add(reportItem);


                                        }
                                    }
                                    else
                                    {
                                        // STMSG of any other type, such as a message string, is
                                        // stored via setLoginId whatever the status.
                                        AppConfig.setLoginId(jsonObject1.getString("STMSG"));
                                    }

                                    BasePage.dismissProgressDialog();

                                    // Receives the static reportList. It is empty when nothing was
                                    // parsed.
                                    listener.onSuccess(reportList);

                                }
                                catch (JSONException e) {
                                    // JSON errors, including missing keys, are logged and shown as
                                    // the 641 alert. onSuccess is not called.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "641  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                }
                                catch (Exception e) {
                                    // Catches the remaining runtime failures, such as the
                                    // substring bounds error.
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "641  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            } else {
                                BasePage.dismissProgressDialog();
                                page.showAlertDialog(context, "641  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Called on network or HTTP failure. buildErrorMessage produces the
                            // alert text tagged 641.
                            com.android.volley.VolleyLog.d("641", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            String errorMsg = page.buildErrorMessage(context, "641", error);
                            page.showAlertDialog(context, errorMsg, R.drawable.error);
                        }
                    }
            ) {


                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Reads the static requestXml at send time. On Android, getBytes encodes it as
                    // UTF-8.
                    return requestXml.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Sends the body with a SOAP 1.2 content type.
                    return "application/soap+xml";
                }
            };

            // Set retry policy

            myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    1,
                    1.0F));
            // Adding request to queue
            AppController.getInstance().addToRequestQueue(myReq, "TrnReport_Req");
        }
        catch (Exception e) {
            // Only logs: the dialog stays up and no callback runs.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Order matters: page, reportItem and reportList must exist before sendRequest and its
     * listener use them.
     */
    public void start(String methodName) {
        this.methodName=methodName;
        page = new BasePage();
        reportItem = new RechargeReportRow();
        reportList = new ArrayList<RechargeReportRow>();
        // Shown before sending. Every response and error path dismisses it.
        BasePage.showProgressDialog(context);
        sendRequest();

    }
}
