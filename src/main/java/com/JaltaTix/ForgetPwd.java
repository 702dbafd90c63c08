/*
 * Lets a user request a password reset by mobile number, SMS pin and an optional email, posting
 * them to the service's ForgotPassword endpoint through AppController's shared Volley queue. The
 * submit tap checks the fields in order, builds the request body with RechargeRequestBuilder,
 * shows the progress dialog and sends the body as the form parameter sRequest. A reply whose
 * MRRESP status is "0" shows the server's message; its OK button finishes the activity with
 * RESULT_OK. Other codes, parse failures and network errors show an alert and keep the screen
 * open. Leaving by back press returns RESULT_CANCELED instead, and onPause closes any progress
 * dialog still showing.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.JaltaTix.crash.CrashReporter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.beans.AppSession;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwd extends AppCompatActivity {

    Button forgotButton;
    public String message = null;
    BaseActivity baseActivity;

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_CANCELED, letting a caller that started this screen for a
        // result tell it apart from the RESULT_OK set after a successful reset.
        finish();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotpwd);

        // A CrashReporter becomes the default uncaught-exception handler only when one is not
        // already installed, so recreating this activity does not replace an existing reporter
        // with a new one each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {

            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ForgetPwd.this));
        }

        baseActivity = new BaseActivity();

        forgotButton = (Button) findViewById(R.id.btn_forgot);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                final EditText mobileNoField = (EditText) findViewById(R.id.mobileno);
                final EditText smsPinField = (EditText) findViewById(R.id.smspin);
                final EditText emailField = (EditText) findViewById(R.id.email);


                // Checks stop at the first failure, in the order empty mobile, empty SMS pin, then
                // mobile length other than ten. For example, "98765" with a pin filled in fails
                // only the length check; the email is checked last and only when filled.
                if (mobileNoField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(ForgetPwd.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileNoField.requestFocus();
                } else if (smsPinField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(ForgetPwd.this, getResources().getString(R.string.plsentersmspin), R.drawable.error);
                    smsPinField.requestFocus();
                } else if (mobileNoField.getText().toString().length() != 10) {

                    BasePage.showAlertDialog(ForgetPwd.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                    mobileNoField.requestFocus();
                } else {

                    // An empty email field is sent as an empty string; a non-empty one must pass
                    // BaseActivity.isValidEmail, and a failure returns before the progress dialog
                    // or request is created.
                    String emailId = "";
                    if (emailField.getText().toString().length() == 0) {

                        emailId = "";
                    } else {

                        emailId = emailField.getText().toString();
                        if (!BaseActivity.isValidEmail(emailId)) {

                            BasePage.showAlertDialog(ForgetPwd.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                            emailField.requestFocus();
                            return;
                        }
                    }

                    try {

                        BaseActivity.showProgressDialog(ForgetPwd.this);

                        // Mobile and pin are read straight from the fields at this point and
                        // passed with the checked email, in the order mobile, SMS pin, email.
                        final String requestData = RechargeRequestBuilder.buildForgotPasswordRequest(mobileNoField.getText().toString(), smsPinField.getText().toString(), emailId);

                        // Same base address as the enquiry call, from AppSession.getMobile(), with
                        // the ForgotPassword path appended.
                        String url = AppSession.getMobile() + "service.asmx/ForgotPassword";

                        StringRequest str = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("ForgetPwd", response);
                                // Cancels any other request still pending under ForgetPwd_Req, so
                                // those requests do not deliver replies after this one.
                                AppController.getInstance().getRequestQueue().cancelAll("ForgetPwd_Req");

                                try {
                                    // Keep only the JSON object out of the service's reply
                                    int jsonstart = response.indexOf("{");
                                    // The first "{" and the last "}" delimit the JSON object,
                                    // dropping any text the service wraps around it; with no
                                    // braces, the substring call throws and the catch below shows
                                    // a generic error.
                                    int jsonend = response.lastIndexOf("}");
                                    String responsemsg = response.substring(jsonstart, jsonend + 1);
                                    JSONObject jsonObject = new JSONObject(responsemsg);

                                    Log.d("jsonObject", "" + jsonObject);

                                    JSONObject msg = jsonObject.getJSONObject("MRRESP");
                                    // STMSG is kept through AppConfig.setLoginId and STCODE
                                    // through setStatusCode; both branches read them back from
                                    // AppConfig, and a missing key throws into the catch.
                                    AppConfig.setLoginId(msg.getString("STMSG"));
                                    AppConfig.setStatusCode(msg.getString("STCODE"));
                                    // Only status "0" counts as success, and the text shown then
                                    // is the server's own message. Any other status shows the same
                                    // STMSG text as an error and leaves the form open for another
                                    // try.
                                    if (AppConfig.getStatusCode().equals("0")) {
                                        BaseActivity.dismissProgressDialog();

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                ForgetPwd.this);
                                        alertDialogBuilder.setTitle(R.string.app_name);


                                        alertDialogBuilder.setMessage(AppConfig.getLoginId());

                                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {

                                                // RESULT_OK is set before finish so that the caller
                                                // receives it when this screen closes.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                        alertDialogBuilder.show();
                                    } else {
                                        BaseActivity.dismissProgressDialog();
                                        BasePage.showAlertDialog(ForgetPwd.this, AppConfig.getLoginId(), R.drawable.error);
                                    }
                                }
                                catch (Exception ex){
                                    BaseActivity.dismissProgressDialog();
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd " + getResources().getString(R.string.inconvinience), R.drawable.error);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.e("ForgetPwd", "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                BaseActivity.dismissProgressDialog();

                                // Order matters: Volley's NoConnectionError extends NetworkError,
                                // so it is tested first to get the check-internet message;
                                // anything not matched falls through to the generic error text.
                                if (error instanceof TimeoutError) {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NoConnectionError) {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                                } else if (error instanceof AuthFailureError) {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof ServerError) {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NetworkError) {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else {
                                    BasePage.showAlertDialog(ForgetPwd.this, "ForgetPwd  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                }

                            }
                        }) {

                            // The whole built request goes as one form field named sRequest.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("sRequest", requestData);
                                return params;
                            }

                        };
                        // Adding request to request queue
                        str.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
                        // Tagged ForgetPwd_Req to match the cancelAll call in the reply handler.
                        // The retry policy above allows one retry, and with the 1.0 multiplier
                        // Volley doubles the timeout for that retry.
                        AppController.getInstance().addToRequestQueue(str, "ForgetPwd_Req");
                    }
                    catch (Exception ex){
                        // A failure while building or queuing the request is only printed and
                        // reported to Crashlytics; the user sees no alert.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the progress dialog through the static BaseActivity helper whenever the screen
        // pauses, so it does not stay up after this screen leaves the foreground.
        BaseActivity.dismissProgressDialog();
    }
}
