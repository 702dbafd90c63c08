/*
 * Fetches news items from the SOAP endpoint with Volley, joins their text into one string and
 * passes it to a NewsCallback. execute stores the request parameter, creates the BasePage, the
 * StringBuilder and the list, then calls sendRequest, which posts the envelope. The response
 * handler cuts the JSON from the SOAP text and walks MRRESP.STMSG, appending each item to both the
 * builder and the list. Most string fields and the news list are static, so every instance shares
 * them and they hold the values from the latest call.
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
import com.norvalia.callbacks.NewsCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRequest {

    BasePage page;
    /**
     * Receives each news text in order; it is public and static, so it is reachable from outside
     * and reset by every execute.
     */
    public static ArrayList<String> newsList;
    /**
     * Accumulates every news text followed by two dots: items A and B give 'A..B..'.
     */
    StringBuilder newsBuilder;

    /**
     * Static, so the requestParam and requestBody set by one instance's execute are seen by every
     * other instance; newsId and newsText hold the last item parsed.
     */
    static String requestXml, responseText = "", newsId, newsText, requestParam, requestBody;

    static String statusCode;

    Object msgBody;
    Context context;
    NewsCallback listener;

    public NewsRequest(Context context, NewsCallback mListener) {
        this.context = context;
        this.listener = mListener;
    }

    /**
     * Builds the SOAP body from the builder's XML and requestParam and queues the POST; page must
     * already exist, so execute has to run first.
     */
    protected void sendRequest() {

        requestXml = RechargeRequestBuilder.buildGeneralListRequest();
        requestBody = page.buildSoapEnvelope(requestXml, requestParam);

        try {
            String urlKey = AppSession.getMobile() + "service.asmx";

            StringRequest NewsRequest = new StringRequest(Request.Method.POST, urlKey, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Log.d("321", result.toString());
                    // Cancels other queued requests with this tag and leaves this
                    // already-delivered response in place.
                    AppController.getInstance().getRequestQueue().cancelAll("News_Req");
                    responseText = result;
                    if (responseText != null && !responseText.isEmpty()) {
                        // The JSON is the slice from the first '{' to the last '}'; a response
                        // with no brace makes substring throw and ends in the catch below.
                        try {
                            // the JSON payload is embedded in the SOAP response
                            JSONObject root = new JSONObject(responseText.substring(responseText.indexOf("{"),
                                    responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject asynctask2", "" + root);

                            JSONObject response = root.getJSONObject("MRRESP");
                            statusCode = response.getString("STCODE");
                            AppConfig.setStatusCode(statusCode);
                            msgBody = response.get("STMSG");

                            // An array is parsed whatever the STCODE is, while a single object is
                            // parsed only when STCODE is "0". Any other STMSG shape adds nothing.
                            if (msgBody instanceof JSONArray) {

                                JSONArray array = response.getJSONArray("STMSG");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject internalObject = array.getJSONObject(i);

                                    newsId = internalObject.getString("NEWSID");
                                    newsText = internalObject.getString("NEWS");
                                    // getString throws if NEWSID or NEWS is missing, so one bad
                                    // item stops the loop and the callback is not reached.
                                    newsBuilder.append(newsText);
                                    newsBuilder.append("..");
                                    newsList.add(newsText);
                                }
                            } else if (msgBody instanceof JSONObject) {
                                if (statusCode.equals("0")) {
                                    JSONObject internalObject = response.getJSONObject("STMSG");
                                    newsId = internalObject.getString("NEWSID");
                                    newsText = internalObject.getString("NEWS");

                                    newsBuilder.append(newsText);
                                    newsBuilder.append("..");
                                    newsList.add(newsText);
                                }
                                else
                                {
                                    // A non-zero code with an object STMSG stores STMSG's text
                                    // through setLoginId.
                                    AppConfig.setLoginId(response.getString("STMSG"));
                                }

                            }

                            // Runs after every completed parse, so a reply that added no items
                            // still delivers an empty string.
                            listener.onSuccess(newsBuilder.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.dismissProgressDialog();
                            // Uses the code 321 with the shared error string, the same alert as
                            // for an empty body.
                            BasePage.showAlertDialog(context,
                                    "321  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);

                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showAlertDialog(context,
                                "321  " + context.getResources().getString(R2.StringRes.error_occured), R2.DrawableRes.error);
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    com.android.volley.VolleyLog.d("321", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // Only this error path builds its message from the VolleyError; the callback
                    // is not invoked.
                    String errorMsg = page.buildErrorMessage(context, "321", error);
                    BasePage.showAlertDialog(context,
                            errorMsg, R2.DrawableRes.error);
                }
            }) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends the static requestBody, encoded with the platform default charset.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Overrides StringRequest's form-encoded default with the SOAP 1.2 media type.
                    return "application/soap+xml";
                }
            };
            // Allows one retry; with a multiplier of 1.0, the timeout stays at
            // AppConstants.REQUEST_TIMEOUT.
            NewsRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0F));
            com.norvalia.AppController.getInstance().addToRequestQueue(NewsRequest, "News_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Resets the builder and the list before sending, so each call delivers only its own items;
     * onResponse appends to whatever newsBuilder holds at that moment.
     */
    public void execute(String requestparam) {

        requestParam = requestparam;
        page = new BasePage();
        newsBuilder = new StringBuilder();
        newsList = new ArrayList<String>();
        sendRequest();
    }
}
