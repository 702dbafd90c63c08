/*
 * Fetches recent recharge records from the SOAP service and returns them to an
 * OnlineDetailListener as ReportFilter items. Each item carries a drawable resource id chosen from
 * the record's OPRI value and image type. The constructor stores the listener and the key names.
 * loadDetails creates the BasePage helper and a fresh list, shows the progress dialog and calls
 * sendRequest, which posts the envelope through the shared Volley queue. The response listener
 * extracts the JSON, parses STMSG as an array or a single object, resolves each drawable and calls
 * the listener; network or parse failures dismiss the dialog and show an alert prefixed with 941.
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
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.ReportFilter;
import com.norvalia.listener.OnlineDetailListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDetailRequest {

    OnlineDetailListener callback;
    BasePage page;
    /**
     * Static, so it is shared by all instances; loadDetails sets it before each send.
     */
    public static String methodName;
    /**
     * getBody reads this static field when Volley sends, including on the retry, so it holds the
     * envelope from the most recent sendRequest.
     */
    public static String requestBody;
    public static String requestXml;
    public static String responseText = "";
    public ReportFilter item;
    /**
     * Static list that loadDetails replaces; parsing appends to it, and the same object goes to
     * the listener.
     */
    public static ArrayList<ReportFilter> itemList = null;
    private Context context;
    JSONObject root;
    Object stMsg;
    JSONObject mrResp;
    /**
     * Static keys set by the constructor, so a newer instance changes the keys used by any
     * response still being parsed.
     */
    public static String idKey, nameKey, typeKey, dateKey, amountKey, statusKey, remarkKey, imageTypeKey, timeKey, descriptionKey;
    public static String id, name, type, date, amount, status, remark, imageName, imageType, time ;
    /**
     * OPRI is a fixed key, unlike the constructor-supplied ones; imageKey receives its value for
     * each record.
     */
    public static String opriKey="OPRI", imageKey;

    /**
     * The key parameters come in a different order from the field declarations, and each is
     * assigned by name below, so match argument positions against this signature, not the field
     * list.
     */
    public OnlineDetailRequest(Context context ,final OnlineDetailListener callback, String sIdKey, String sTypeKey, String sDateKey, String sAmountKey, String sStatusKey, String sNameKey,String sRemarkKey, String sDescriptionKey, String sTimeKey, String sImageTypeKey ) {
        this.context = context;
        OnlineDetailRequest.idKey = sIdKey;
        OnlineDetailRequest.typeKey = sTypeKey;
        OnlineDetailRequest.dateKey = sDateKey;
        OnlineDetailRequest.amountKey = sAmountKey;
        OnlineDetailRequest.statusKey = sStatusKey;
        OnlineDetailRequest.nameKey = sNameKey;
        OnlineDetailRequest.remarkKey = sRemarkKey;
        OnlineDetailRequest.descriptionKey = sDescriptionKey;
        OnlineDetailRequest.timeKey = sTimeKey;
        OnlineDetailRequest.imageTypeKey = sImageTypeKey;
        this.callback = callback;
    }

    /**
     * Needs page and methodName from loadDetails; page is used before the try, so calling this
     * earlier throws out of the method.
     */
    protected void sendRequest() {

        // The builder takes no arguments, so the request content depends only on the builder and
        // the envelope method name.
        requestXml = RechargeRequestBuilder.buildLastRechargeRequest();
        requestBody = page.buildSoapEnvelope(requestXml,methodName);


        try {
            // The endpoint is the base returned by AppSession.getMobile() with service.asmx
            // appended.
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST,
                    URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Used only by the single-object branch to map the image type before choosing
                    // a prefix; it starts at 0 for each response.
                    int imgType = 0;
                    Log.d("941", response.toString());
                    // Cancels any other queued request tagged OnlineDetail_Req, so an earlier
                    // duplicate does not deliver a second result.
                    AppController.getInstance().getRequestQueue().cancelAll("OnlineDetail_Req");
                    responseText = response;
                    if (responseText != null && !responseText.isEmpty()) {
                        try {
                            // Keeps the text from the first { to the last } inclusive. If the
                            // reply has no brace, indexOf returns -1, substring throws, and the
                            // catch shows the alert.
                            String mainStr = responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1);

                            root = new JSONObject(mainStr);
                            Log.d("jsonObject  group2", "" + root);
                            mrResp = root.getJSONObject("MRRESP");

                            String statusCode = mrResp.getString("STCODE");
                            // The status is saved before the payload is examined, so it is set
                            // even if parsing fails later.
                            AppConfig.setStatusCode(statusCode);

                            stMsg =  mrResp.get("STMSG");

                            // An array is parsed whatever STCODE holds. A single object is parsed
                            // only when STCODE is "0". Any other STMSG value goes to
                            // AppConfig.setLoginId.
                            if (stMsg instanceof JSONArray)
                            {
                                JSONArray jarrData = mrResp.getJSONArray("STMSG");

                                for (int j = 0; j < jarrData.length(); j++) {

                                    JSONObject jresponse = jarrData.getJSONObject(j);

                                    // Each getString throws when its key is missing, which sends
                                    // the whole response to the catch; rows added before that stay
                                    // in itemList, and the listener is not called.
                                    id = jresponse.getString(idKey);
                                    name = jresponse.getString(nameKey);
                                    type = jresponse.getString(typeKey);
                                    date = jresponse.getString(dateKey);
                                    amount = jresponse.getString(amountKey);
                                    status = jresponse.getString(statusKey);
                                    time = jresponse.getString(timeKey);
                                    imageType = jresponse.getString(imageTypeKey);
                                    remark = jresponse.getString(remarkKey);
                                    imageKey = jresponse.getString(opriKey);

                                    // drawable name is the OPRI value prefixed by image type
                                    if(imageKey.length()>=1){
                                        switch (imageType)
                                        {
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
                                    }else
                                        imageName = "imagenotavailable";

                                    // getIdentifier looks up the name among this package's
                                    // drawables and returns 0 when none matches, so an OPRI with
                                    // no matching drawable yields 0, not the placeholder.
                                    int image = context.getResources().getIdentifier(imageName,"drawable", context.getPackageName());

                                    item = new ReportFilter();
                                    item.setTitle(id);
                                    item.setFromDate(name);
                                    item.setSubtitle(type);
                                    item.setEndDate(date);
                                    item.setStartDate(amount);
                                    item.setRegion(status);
                                    // The resolved drawable id is carried in the level field.
                                    item.setLevel(image);
                                    item.setToDate(remark);
                                    // RTDP and RTDR are read with fixed keys, not
                                    // constructor-supplied ones, and a missing one fails the whole
                                    // response.
                                    item.setCode(jresponse.getString("RTDP"));
                                    item.setNote(jresponse.getString("RTDR"));
                                    // Appended to the static list that loadDetails created for
                                    // this load.
                                    itemList.add(item);
                                }
                            }
                            else if (stMsg instanceof JSONObject)
                            {
                                // A single object becomes one item only when STCODE is "0";
                                // otherwise the list stays empty and the listener still runs.
                                if (statusCode.equals("0")) {

                                    JSONObject jresponse = mrResp.getJSONObject("STMSG");

                                    id = jresponse.getString(idKey);
                                    name = jresponse.getString(nameKey);
                                    type = jresponse.getString(typeKey);
                                    date = jresponse.getString(dateKey);
                                    amount = jresponse.getString(amountKey);
                                    status = jresponse.getString(statusKey);
                                    time = jresponse.getString(timeKey);
                                    imageType = jresponse.getString(imageTypeKey);
                                    remark = jresponse.getString(remarkKey);
                                    imageKey = jresponse.getString(opriKey);

                                    // Applies the same naming rule as the array branch, in two
                                    // steps: image type 1, 2 or 3 maps to 0, 1 or 2, and anything
                                    // else maps to -1. The second switch then picks the prefix pr,
                                    // d or po, or the placeholder. When adding a type, change both
                                    // switches and the array branch together.
                                    if(imageKey.length()>=1) {
                                        switch (imageType)
                                        {
                                            case "1":
                                                imgType = 0;
                                                break;

                                            case "2":
                                                imgType = 1;
                                                break;

                                            case "3":
                                                imgType = 2;
                                                break;

                                            default:
                                                imgType = -1;
                                                break;
                                        }


                                        switch (imgType)
                                        {
                                            case 0:
                                                imageName = "pr" + imageKey;
                                                break;

                                            case 1:
                                                imageName = "d" + imageKey;
                                                break;

                                            case 2:
                                                imageName = "po" + imageKey;
                                                break;

                                            default:
                                                imageName = "imagenotavailable";
                                                break;
                                        }
                                    }else
                                        imageName = "imagenotavailable";

                                    // Returns 0 when no drawable has the derived name, the same as
                                    // in the array branch.
                                    int image = context.getResources().getIdentifier(imageName,"drawable", context.getPackageName());

                                    item = new ReportFilter();
                                    item.setTitle(id);
                                    item.setFromDate(name);
                                    item.setSubtitle(type);
                                    item.setEndDate(date);
                                    item.setStartDate(amount);
                                    item.setRegion(status);
                                    item.setLevel(image);
                                    item.setToDate(remark);
                                    item.setCode(jresponse.getString("RTDP"));
                                    item.setNote(jresponse.getString("RTDR"));
                                    itemList.add(item);
                                }
                            }
                            else
                            {
                                // A non-object, non-array STMSG, such as a plain string, is saved
                                // through AppConfig.setLoginId instead of producing items.
                                AppConfig.setLoginId(mrResp.getString("STMSG"));
                            }

                            BasePage.dismissProgressDialog();
                            // Reached after every successful parse, so the listener receives the
                            // list even when it is empty.
                            callback.onResult(itemList);



                        } catch (Exception e) {
                            // Any exception during parsing or drawable lookup ends here; the alert
                            // is prefixed with 941 and two spaces.
                            e.printStackTrace();
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(context, "941"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                        }

                    } else {
                        // A null or empty body is treated as an error.
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context, "941"+"  "+context.getResources().getString(R2.StringRes.error_occured),R2.DrawableRes.error);
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("941", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // BasePage builds the message text from the Volley error and the same code
                    // used by the other alerts.
                    String errorMessage = page.buildErrorMessage(context,"941",error);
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
            // Allows one retry. Volley grows the timeout by the multiplier, so 1.0f turns a
            // timeout of T into 2T for the retry.
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(sr, "OnlineDetail_Req");
        } catch (Exception e) {
            // Failures while creating or queuing the request are only logged; the progress dialog
            // stays up and the listener is not called.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


    /**
     * Entry point. The steps run in this order because sendRequest reads methodName and page, and
     * parsing appends to itemList.
     */
    public void loadDetails(String methodName) {
        this.methodName = methodName;
        page = new BasePage();
        itemList = new ArrayList<>();
        itemList.clear();
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
