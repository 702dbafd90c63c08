/*
 * Requests a list of items from the SOAP service and delivers it to a TopupRequestListCallback as
 * MenuCategory entries, each holding a one-element list of ProductItem. The constructor stores the
 * JSON key names, and start sets the method name, creates the page helper, shows the progress
 * dialog and calls sendRequest. sendRequest resets the static result list, builds the envelope and
 * posts it with Volley. The response listener extracts the JSON from the reply, turns each STMSG
 * entry into a MenuCategory/ProductItem pair and calls onSuccess. Almost every field is static, so
 * key names, parsed values and the list are shared by all instances.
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
import com.norvalia.callbacks.TopupRequestListCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.MenuCategory;
import com.norvalia.beans.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupReportRequest {



    /**
     * Static. getBody reads requestXml when Volley sends the request, so it sends the envelope
     * built most recently by any instance.
     */
    public static String requestXml,responseText="";
    /**
     * Created in start. sendRequest and both listeners use it, so start must run first.
     */
    BasePage page;
    /**
     * Key names are static but assigned through this in the constructor. A later instance
     * therefore replaces the keys that an earlier pending request reads when its response arrives.
     * The matching value fields hold the latest parsed entry.
     */
    public static String orderNumber,productIdKey;
    public static String productId;
    public static String orderNumberKey;
    public static String unitPriceKey;
    public static String unitPrice;
    public static String skuKey;
    public static String sku;
    public static String discountKey;
    public static String discount;
    public static String quantityKey;
    public static String quantity;
    public static String taxKey;
    public static String tax;
    public static String totalKey;
    public static String total;
    public static String currencyKey;
    public static String currency;
    public static String productNameKey;
    public static String productName;
    public static String imageUrlKey;
    public static String descriptionKey;
    public static String imageUrl;
    public static String description;
    public static String requestBody;
    public static String methodName;

    /**
     * Rebuilt for each entry, so every MenuCategory gets its own one-element child list.
     */
    ArrayList<ProductItem> detailList;
    ProductItem detailItem;
    public TopupRequestListCallback listener;

    /**
     * Null until the first sendRequest, which replaces it with a new list on every call.
     */
    public static ArrayList<MenuCategory> topupList=null;
    public Context context;
    MenuCategory topupItem;
    JSONObject jsonObject;
    JSONObject jsonObject1;
    Object str;
    /**
     * Only stores the listener and the keys. Call start to send.
     */
    public TopupReportRequest(Context ctx, TopupRequestListCallback lstn,String orderNumberKey,String productIdKey,String unitPriceKey,String skuKey,String discountKey,String quantityKey,String taxKey,String totalKey,String currencyKey,String productNameKey,String imageUrlKey,String descriptionKey) {
        context = ctx;
        listener = lstn;
        this.orderNumberKey=orderNumberKey;
        this.productIdKey=productIdKey;
        this.unitPriceKey=unitPriceKey;
        this.skuKey=skuKey;
        this.discountKey=discountKey;
        this.quantityKey=quantityKey;
        this.taxKey=taxKey;
        this.totalKey=totalKey;
        this.currencyKey=currencyKey;
        this.productNameKey=productNameKey;
        this.imageUrlKey=imageUrlKey;
        this.descriptionKey=descriptionKey;


    }

    /**
     * Requires page and methodName from start. Exceptions while building or queuing are only
     * logged, which leaves the progress dialog showing.
     */
    protected void sendRequest() {
        // Reset before sending, so code reading the static field sees an empty list until the
        // reply is parsed.
        topupList = new ArrayList<MenuCategory>();
        // The body takes no arguments, so only methodName varies between calls.
        requestBody = RechargeRequestBuilder.buildTrialLimitRequest();
        requestXml = page.buildSoapEnvelope(requestBody,methodName);
        try {

            // The value of AppSession.getMobile() is used as the URL prefix as it stands, followed
            // by service.asmx.
            String url = "" + AppSession.getMobile() + "service.asmx";

            // After construction the request gets REQUEST_TIMEOUT and one retry, whose timeout
            // Volley doubles because the multiplier is 1.0. It is queued under TopupRequest_Req.
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("541", response.toString());

                            // Drops any other request still queued under the same tag.
                            AppController.getInstance().getRequestQueue().cancelAll("TopupRequest_Req");
                            responseText = response;


                            // A null or empty reply shows the generic 541 alert, and onSuccess is
                            // not called.
                            if (responseText != null && !responseText.isEmpty()) {
                                // Parses the text from the first { to the last } of the reply.
                                // Without braces, substring throws and the generic catch shows the
                                // alert.
                                try {


                                    // Extract the JSON payload embedded in the SOAP response
                                    String xmlText = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);
                                    jsonObject = new JSONObject(xmlText);
                                    Log.d("jsonObject  group2",""+jsonObject);
                                    // MRRESP and STCODE are mandatory: getJSONObject or getString
                                    // throws when either is missing. STCODE is saved to AppConfig
                                    // before any branch.
                                    jsonObject1 = jsonObject.getJSONObject("MRRESP");
                                    String status = jsonObject1.getString("STCODE");
                                    AppConfig.setStatusCode(status.toString());
                                    // Branches on the runtime type of STMSG: array, single object,
                                    // or anything else.
                                    str = jsonObject1.get("STMSG");


                                    // This branch does not check STCODE: array entries are parsed
                                    // whatever status came back.
                                    if (str instanceof JSONArray) {
                                        JSONArray jObjstr = jsonObject1.getJSONArray("STMSG");

                                        for (int i = 0; i < jObjstr.length(); i++) {
                                            JSONObject c = jObjstr.getJSONObject(i);
                                            detailList = new ArrayList<ProductItem>();
                                            // Any missing key makes getString throw, which ends
                                            // the parse. Entries added so far remain in topupList,
                                            // but onSuccess is not called.
                                            orderNumber = c.getString(orderNumberKey);
                                            productId = c.getString(productIdKey);
                                            unitPrice = c.getString(unitPriceKey);
                                            sku = c.getString(skuKey);
                                            discount = c.getString(discountKey);
                                            quantity = c.getString(quantityKey);
                                            tax = c.getString(taxKey);
                                            total = c.getString(totalKey);
                                            currency = c.getString(currencyKey);
                                            productName = c.getString(productNameKey);
                                            description = c.getString(descriptionKey);
                                            imageUrl = c.getString(imageUrlKey);

                                            // Each entry yields one MenuCategory and one
                                            // ProductItem. The ProductItem becomes the category's
                                            // only child.
                                            topupItem = new MenuCategory();
                                            detailItem = new ProductItem();

                                            detailItem.setProductId(productId);
                                            detailItem.setUnitPrice(unitPrice);
                                            detailItem.setSku(sku);
                                            detailItem.setDiscount(discount);
                                            detailItem.setQuantity(quantity);
                                            detailItem.setTax(tax);
                                            detailItem.setTotal(total);
                                            detailItem.setCurrency(currency);
                                            detailItem.setProductName(productName);
                                            detailItem.setProductName(productName);
                                            detailItem.setProductName(productName);
                                            detailItem.setDescription(description);
                                            detailItem.setImageUrl(imageUrl);
                                            
                                            // FILE is read under a fixed key, not one passed to
                                            // the constructor. It must be a number or numeric
                                            // string, or getInt throws JSONException.
                                            detailItem.setStock(c.getInt("FILE"));


                                            detailList.add(detailItem);
                                            // The category's code is the order number, and its
                                            // name is the value read under unitPriceKey.
                                            topupItem.setCode(orderNumber);
                                            topupItem.setName(unitPrice);
                                            topupItem.setChildren(detailList);

                                            topupList.add(topupItem);
                                        }


                                    }
                                    else if (str instanceof JSONObject) {
                                        // With a single object, the entry is parsed only when
                                        // STCODE equals "0". Otherwise nothing is added,
                                        // setLoginId is not called, and onSuccess gets an empty
                                        // list.
                                        if (status.equals("0")) {
                                            JSONObject c = jsonObject1.getJSONObject("STMSG");


                                            // Same field extraction as the array branch, for a
                                            // single entry.
                                            detailList = new ArrayList<ProductItem>();
                                            orderNumber = c.getString(orderNumberKey);
                                            productId = c.getString(productIdKey);
                                            unitPrice = c.getString(unitPriceKey);
                                            sku = c.getString(skuKey);
                                            discount = c.getString(discountKey);
                                            quantity = c.getString(quantityKey);
                                            tax = c.getString(taxKey);
                                            total = c.getString(totalKey);
                                            currency = c.getString(currencyKey);
                                            productName = c.getString(productNameKey);
                                            description = c.getString(descriptionKey);
                                            imageUrl = c.getString(imageUrlKey);

                                            topupItem = new MenuCategory();
                                            detailItem = new ProductItem();

                                            detailItem.setProductId(productId);
                                            detailItem.setUnitPrice(unitPrice);
                                            detailItem.setSku(sku);
                                            detailItem.setDiscount(discount);
                                            detailItem.setQuantity(quantity);
                                            detailItem.setTax(tax);
                                            detailItem.setTotal(total);
                                            detailItem.setCurrency(currency);
                                            detailItem.setProductName(productName);
                                            detailItem.setProductName(productName);
                                            detailItem.setProductName(productName);
                                            detailItem.setDescription(description);
                                            detailItem.setImageUrl(imageUrl);

                                            // Reads FILE with getInt, so this entry fails the same
                                            // way if FILE is not numeric.
                                            detailItem.setStock(c.getInt("FILE"));


                                            detailList.add(detailItem);
                                            topupItem.setCode(orderNumber);
                                            topupItem.setName(unitPrice);
                                            topupItem.setChildren(detailList);



                                            topupList.add(topupItem);
                                        }
                                    }
                                    else
                                    {
                                        // STMSG of any other type, such as a message string, is
                                        // stored via setLoginId.
                                        AppConfig.setLoginId(jsonObject1.getString("STMSG"));
                                    }

                                    // Dismissed before onSuccess runs, on every successful parse.
                                    BasePage.dismissProgressDialog();

                                    // Receives the static list. It may be empty when the status
                                    // was nonzero and STMSG was not an array.
                                    listener.onSuccess(topupList);

                                }
                                catch (JSONException e) {
                                    // JSON errors, including missing keys and a non-numeric FILE,
                                    // are logged and shown as the 541 alert.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "541  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                }
                                catch (Exception e) {
                                    // Catches the remaining runtime failures, such as the
                                    // substring bounds error.
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();

                                    page.showAlertDialog(context, "541  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            } else {
                                BasePage.dismissProgressDialog();
                                page.showAlertDialog(context, "541  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // Called on network or HTTP failure. buildErrorMessage builds the
                            // alert text with tag 541.
                            com.android.volley.VolleyLog.d("541", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            String errorMsg = page.buildErrorMessage(context, "541", error);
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
            AppController.getInstance().addToRequestQueue(myReq, "TopupRequest_Req");
        }
        catch (Exception e) {
            // Only logs: the dialog is not dismissed and no callback runs.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Unlike the list handling in the other requests here, start leaves topupList alone;
     * sendRequest resets it.
     */
    public void start(String methodName) {

        this.methodName=methodName;

        page = new BasePage();
        // Shown before sending. Every response path, success or error, dismisses it.
        BasePage.showProgressDialog(context);
        sendRequest();

    }
}
