/*
 * Fetches order records from a SOAP web service and turns them into OrderItem objects. start
 * stores the service method, creates the helpers and a fresh shared order list, then calls
 * fetchOrders. fetchOrders builds the envelope and queues a Volley POST. The reply handler cuts
 * the JSON out of the SOAP text and reads the status code; on "0" it appends one item per STMSG
 * entry to the static orderList, then passes the status code to the callback. An empty reply, a
 * parse error or a network error dismisses the progress dialog and shows an alert.
 */
package com.ecommerce.modulelib;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.R2;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.model.OrderItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListTask {
    ResponseCallback listener;
    private Context context;
    public static String responseText = "";
    AppDatabaseHelper db;
    /**
     * Static, so every instance shares these: creating a second task overwrites the order id,
     * date, envelope and method, and fetchOrders reads whatever was set last.
     */
    public static String orderId, orderDate, soapEnvelope, serviceMethod, plainRequest;
    BasePage basePage;
    public OrderItem currentItem;
    /**
     * Shared result list; start replaces it with an empty list before each fetch, and it holds the
     * parsed items by the time the callback receives code "0".
     */
    public static ArrayList<OrderItem> orderList = null;
    JSONObject rootJson, mrResponse;
    Object statusMessage;


    /**
     * Only stores the arguments; nothing is sent until start runs, and start also creates the
     * basePage and list that fetchOrders depends on.
     */
    public OrderListTask (Context context, ResponseCallback listener, String orderId, String orderDate){
        this.context = context;
        this.listener = listener;
        this.orderId = orderId;
        this.orderDate = orderDate;
    }


    /**
     * Requires start to have run first, because basePage and orderList are created there; a null
     * basePage throws on the next lines and is caught by the outer handler with no alert shown.
     */
    protected void fetchOrders() {
        plainRequest = RechargeRequestBuilder.buildOrderConfirmRequest(orderId, orderDate);
        soapEnvelope = basePage.buildSoapEnvelope(plainRequest, serviceMethod);
        try {
            String postUrl = AppSession.getMobile() + "service.asmx";
            StringRequest jsonArrReq = new StringRequest(Request.Method.POST,
                    postUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("472", response.toString());
                    // Cancels any other queued request carrying the same tag, so an older
                    // duplicate fetch cannot deliver after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("MList_Req");

                    responseText = response;

                    if (!( responseText == null || responseText.isEmpty()) ) {
                        // Keeps the text from the first "{" through the last "}", e.g.
                        // <r>{"MRRESP":{...}}</r> becomes {"MRRESP":{...}}; a reply with no brace
                        // makes indexOf return -1, so substring throws and the catch below shows
                        // the alert.
                        try {
                            // extract the JSON object embedded in the SOAP response
                            rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"),
                                    responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + rootJson);
                            mrResponse = rootJson.getJSONObject("MRRESP");
                            String statuscode = mrResponse.getString("STCODE");
                            // Stores the status in the app-wide config as well as passing it to
                            // the listener further down.
                            AppConfig.setStatusCode(statuscode);
                            // Read untyped because STMSG is an array when there are several
                            // records and a single object when there is one; any other type adds
                            // no item.
                            statusMessage = mrResponse.get("STMSG");


                            if (statuscode.equals("0")) {

                                if (statusMessage instanceof JSONArray) {
                                    JSONArray statusMessArray = mrResponse.getJSONArray("STMSG");

                                    // A missing key in any entry throws JSONException; entries
                                    // already added stay in orderList and the listener is not
                                    // called.
                                    for (int i = 0; i < statusMessArray.length(); i++) {

                                        JSONObject jsonObject = statusMessArray.getJSONObject(i);

                                        currentItem = new OrderItem();
                                        currentItem.setOrderId(jsonObject.getString("ORDID"));
                                        currentItem.setOrderDate(jsonObject.getString("ORDDATE"));
                                        currentItem.setProductName(jsonObject.getString("PRONM"));
                                        currentItem.setProductMrp(jsonObject.getString("MRP"));
                                        currentItem.setDealerPrice(jsonObject.getString("DLRPRC"));
                                        currentItem.setShipCharge(jsonObject.getString("SHPCHG"));
                                        currentItem.setQuantity(jsonObject.getString("QTY"));
                                        currentItem.setTotalAmount(jsonObject.getString("TAMT"));
                                        currentItem.setProductDiscount(jsonObject.getString("DISC"));
                                        currentItem.setStatus(jsonObject.getString("STATUS"));

                                        orderList.add(currentItem);

                                    }
                                } else if (statusMessage instanceof JSONObject) {

                                    JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                    currentItem = new OrderItem();
                                    currentItem.setOrderId(jsonObject.getString("ORDID"));
                                    currentItem.setOrderDate(jsonObject.getString("ORDDATE"));
                                    currentItem.setProductName(jsonObject.getString("PRONM"));
                                    currentItem.setProductMrp(jsonObject.getString("MRP"));
                                    currentItem.setDealerPrice(jsonObject.getString("DLRPRC"));
                                    currentItem.setShipCharge(jsonObject.getString("SHPCHG"));
                                    currentItem.setQuantity(jsonObject.getString("QTY"));
                                    currentItem.setTotalAmount(jsonObject.getString("TAMT"));
                                    currentItem.setProductDiscount(jsonObject.getString("DISC"));
                                    currentItem.setStatus(jsonObject.getString("STATUS"));

                                    orderList.add(currentItem);

                                }

                            } else {
                                // On a non-zero code STMSG carries message text, which is stored
                                // through setLoginId; the listener below still receives the code.
                                AppConfig.setLoginId(mrResponse.getString("STMSG"));
                            }

                            // Reached for every reply that parses, whether the code is success or
                            // not, so the listener has to check the code before reading orderList.
                            listener.onResponse(mrResponse.getString("STCODE"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            // Prefixes the generic error string with the request tag so the alert
                            // shows which call failed.
                            BasePage.showAlertDialog(context, "472" + "  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context, "472" + "  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("472", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(context, basePage.buildErrorMessage(context, "472", error), R2.DrawableRes.error);
                }


            }) {
                @Override
                public String getBodyContentType() {
                    // application/soap+xml is the SOAP 1.2 media type, matching the envelope sent
                    // as the body.
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return soapEnvelope.getBytes();
                }
            };

            //set the retry policy, then add the request to the Http request queue
            jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1f));

            // Queued after the retry policy above is set: one retry, and with a backoff multiplier
            // of 1 the retry's timeout doubles, so a timeout of T ms gives T and then 2T. The tag
            // matches the one cancelled in onResponse.
            AppController.getInstance().addToRequestQueue(jsonArrReq, "MList_Req");

        } catch (Exception e) {
            // Only exceptions thrown while building or queueing the request reach here; no alert
            // is shown on this path.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Entry point. It stores the method name that goes into the envelope, then creates the
     * database helper, a new BasePage and an empty orderList before sending the request. Calling
     * it again replaces the list from any earlier fetch.
     */
    public void start(String serviceMethod) {
        this.serviceMethod = serviceMethod;
        db = new AppDatabaseHelper(context);
        basePage = new BasePage();
        orderList = new ArrayList<OrderItem>();
        fetchOrders();
    }

}
