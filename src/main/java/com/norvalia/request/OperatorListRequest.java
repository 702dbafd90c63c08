/*
 * Downloads a list of services from the SOAP endpoint with Volley, replaces a local table with
 * them and passes the list to a ServiceListCallback. The constructor records the JSON key names
 * and whether to show a progress dialog. execute creates the BasePage, the database helper and an
 * empty list, optionally shows the dialog, and calls sendRequest, which builds the envelope and
 * hands off to requestOperators to queue the POST. STCODE is checked before STMSG: only "0" clears
 * the table and parses entries, while other codes leave the table untouched and deliver an empty
 * list.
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
import com.norvalia.callbacks.ServiceListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorListRequest {

    BasePage page;
    JSONObject root, response;
    /**
     * Instance fields, so each OperatorListRequest keeps its own keys and body; serviceModeKey and
     * linkKey are fixed names, and the other keys come from the constructor.
     */
    public String responseText = "", idKey, nameKey, codeKey, statusKeyName, detailKey, statusKey,
            operatorId, operatorName, operatorCode, operatorStatus,serviceModeKey = "SERVICEMODE",linkKey = "LINK", operatorDetail,serviceMode,link,
            requestXml, requestParam, requestBody;


    Object msgBody;
    AppDatabaseHelper dbHelper;
    private Context context;
    ServiceListCallback listener;

    /**
     * Created empty by execute and filled only when STCODE is "0", so other codes deliver an empty
     * list.
     */
    ArrayList<OperatorService> operatorList;

    OperatorService operator;
   /**
    * Unboxed in execute, so it must not be null.
    */
   Boolean showProgress;

    /**
     * statusKeyName names the field stored as the service type, statusKeyWrite names the field
     * stored as the operator id, and codeKeyName feeds setSmsCode.
     */
    public OperatorListRequest(Context context, ServiceListCallback mListener, String idKeyName, String nameKeyName,
                         String codeKeyName, String statusKeyName, String detailKeyName, String statusKeyWrite,Boolean showProgress) {
        this.context = context;
        idKey = idKeyName;
        nameKey = nameKeyName;
        codeKey = codeKeyName;
        this.statusKeyName = statusKeyName;
        detailKey = detailKeyName;
        this.listener = mListener;
        this.showProgress = showProgress;
        statusKey = statusKeyWrite;
    }

    /**
     * Posts the envelope prepared by sendRequest; requestBody must be set before this call,
     * because getBody reads it when Volley sends.
     */
    private void requestOperators() {

        try {
            String urlKey = AppSession.getMobile() + "service.asmx";

            StringRequest opRequest = new StringRequest(Request.Method.POST, urlKey, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Log.d("501", result.toString());
                    // Cancels other queued requests tagged OperatorList_Req; the request that
                    // produced this response has already finished.
                    AppController.getInstance().getRequestQueue().cancelAll("OperatorList_Req");
                    responseText = result;
                    if (responseText != null && !responseText.isEmpty()) {
                        // The JSON is the slice from the first '{' to the last '}', so 'x{"A":1}y'
                        // becomes '{"A":1}'; with no '{' the substring call throws and the generic
                        // catch shows the alert.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            root = new JSONObject(responseText.substring(responseText.indexOf("{"),
                                    responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + root);

                            response = root.getJSONObject("MRRESP");
                            String stCode = response.getString("STCODE");
                            AppConfig.setStatusCode(stCode);
                            msgBody = response.get("STMSG");

                            // Only a "0" code refreshes the table; any other code keeps the stored
                            // rows and stores STMSG's text through setLoginId.
                            if (stCode.equals("0")) {

                                // The table is cleared before parsing, so if a key is missing and
                                // getString throws, the table stays empty and insertServices never
                                // runs.
                                dbHelper.clearTable(AppDatabaseHelper.operatorListTable);

                                // STMSG is an array for many services and a single object for one;
                                // any other shape leaves the table cleared and adds nothing.
                                if (msgBody instanceof JSONArray) {

                                    JSONArray array = response.getJSONArray("STMSG");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject internalObject = array.getJSONObject(i);
                                        operatorId = internalObject.getString(idKey);
                                        operatorName = internalObject.getString(nameKey);
                                        operatorCode = internalObject.getString(codeKey);
                                        operatorStatus = internalObject.getString(statusKeyName);
                                        // statusKey, not statusKeyName, supplies the value stored
                                        // as the operator id.
                                        operatorDetail = internalObject.getString(statusKey);
                                        serviceMode=internalObject.getString(serviceModeKey);
                                        // SERVICEMODE and LINK must be present in every entry; if
                                        // either is missing, getString throws JSONException.
                                        link=internalObject.getString(linkKey);

                                        operator = new OperatorService();
                                        operator.setServiceId(operatorId);
                                        operator.setServiceName(operatorName);
                                        operator.setSmsCode(operatorCode);
                                        operator.setServiceType(operatorStatus);
                                        operator.setOperatorId(operatorDetail);
                                        operator.setServiceMode(serviceMode);
                                        operator.setPlanLink(link);
                                        operatorList.add(operator);
                                    }
                                } else if (msgBody instanceof JSONObject) {

                                    JSONObject internalObject = response.getJSONObject("STMSG");
                                    operatorId = internalObject.getString(idKey);
                                    operatorName = internalObject.getString(nameKey);
                                    operatorCode = internalObject.getString(codeKey);
                                    operatorStatus = internalObject.getString(statusKeyName);
                                    operatorDetail = internalObject.getString(statusKey);
                                    serviceMode=internalObject.getString(serviceModeKey);
                                    link=internalObject.getString(linkKey);

                                    operator = new OperatorService();
                                    operator.setServiceId(operatorId);
                                    operator.setServiceName(operatorName);
                                    operator.setSmsCode(operatorCode);
                                    operator.setServiceType(operatorStatus);
                                    operator.setOperatorId(operatorDetail);
                                    operator.setServiceMode(serviceMode);
                                    operator.setPlanLink(link);
                                    operatorList.add(operator);

                                }
                                // Writes the whole list in one call after parsing, so the freshly
                                // cleared table receives this response's entries together.
                                dbHelper.insertServices(AppDatabaseHelper.operatorListTable,operatorList);
                            } else {

                                AppConfig.setLoginId(response.getString("STMSG"));
                            }

                            // The dialog is dismissed before the callback on every completed
                            // parse, including non-zero codes.
                            BasePage.dismissProgressDialog();
                            listener.onSuccess(operatorList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "501  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context,
                                    "501  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);

                        }

                    } else {
                        // A null or empty body shows the 501 alert without parsing and without
                        // calling the listener.
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context,
                                "501  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("501", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();

                    // The message is built from the VolleyError by BasePage; the listener is not
                    // called on a network failure.
                    BasePage.showAlertDialog(context,
                            page.buildErrorMessage(context, "501", error), R2.DrawableRes.error);
                }
            }) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Encodes requestBody with the platform default charset when Volley sends the
                    // request.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Overrides StringRequest's form-encoded default with the SOAP 1.2 media type.
                    return "application/soap+xml";
                }
            };
            // One retry with the same REQUEST_TIMEOUT, because the backoff multiplier is 1.0.
            opRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0F));
            AppController.getInstance().addToRequestQueue(opRequest, "OperatorList_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    protected void sendRequest() {

        // Only prepares the body here; requestOperators does the network work and reads
        // requestBody later.
        requestXml = RechargeRequestBuilder.buildGetSlipRequest();
        requestBody = page.buildSoapEnvelope(requestXml, requestParam);

            // requestOperators catches its own exceptions, so this catch only prints a stack trace
            // and reports nothing to Crashlytics.
            try {
                requestOperators();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }




    }

    /**
     * page and dbHelper must exist before sendRequest builds the body and the response handler
     * writes the table.
     */
    public void execute(String requestparam) {
        requestParam = requestparam;
        page = new BasePage();

        dbHelper = new AppDatabaseHelper(context);
        operatorList = new ArrayList<OperatorService>();
        operator = new OperatorService();


        // The dialog shown here is dismissed on each response and error listener path.
        if (showProgress) {
            BasePage.showProgressDialog(context);
        }
        sendRequest();
    }
}
