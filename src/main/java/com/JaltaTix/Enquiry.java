/*
 * Collects a membership enquiry from a form, checks it field by field, and posts it to the
 * service's MembershipEnquiry endpoint through the shared Volley queue of AppController. A tap on
 * the membership-type view opens MembershipTypeDialog. A tap on submit copies every field into the
 * string members, runs the checks in a fixed order that stops at the first failure, builds the
 * request body with RechargeRequestBuilder and sends it as the form parameter sRequest. The reply
 * handler cuts the JSON object out of the raw reply and reads the status under MRRESP. It then
 * either thanks the user and clears the form or shows the server's message. membershipType and
 * sourceTag are public and static, so they can be reached without an instance of this activity;
 * sourceTag goes out with every enquiry and is reset only after a successful one.
 */
package com.JaltaTix;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Enquiry extends AppCompatActivity {

    BaseActivity baseActivity;
    /**
     * Snapshot of the form taken on each submit tap; the request builder and the email check read
     * these copies rather than the live fields.
     */
    String firstName = "", lastName = "", mobileNo = "", email = "", firm = "", membershipTypeText = "", city = "", refMobileNo = "";
    EditText lastNameField, firmField, emailField, mobileField, firstNameField, refMobileField, cityField;
    /**
     * Sent unchanged as the last argument of the enquiry request and reset to "" after a
     * successful submission; nothing else in this class assigns it.
     */
    public static String sourceTag = "";
    Button submitButton;
    /**
     * Holds the chosen membership type as text; an empty text is what the first submit check
     * treats as no type selected.
     */
    public static TextView membershipType;


    @Override
    public void onBackPressed() {

        // Back asks for confirmation instead of closing at once: "no" only dismisses the dialog,
        // while "yes" starts the home-screen intent and then finishes this activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Do you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).create().show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.enquiry);

        membershipType = (TextView) findViewById(R.id.enquiry_mtype);
        firstNameField = (EditText) findViewById(R.id.fname);
        lastNameField = (EditText) findViewById(R.id.lname);
        firmField = (EditText) findViewById(R.id.firm);
        emailField = (EditText) findViewById(R.id.email);
        mobileField = (EditText) findViewById(R.id.mobile);
        refMobileField = (EditText) findViewById(R.id.ref_mobile);
        cityField = (EditText) findViewById(R.id.city);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        baseActivity = new BaseActivity();

        // Tapping the type view shows MembershipTypeDialog under the tag "dialog", using the
        // platform FragmentManager from getFragmentManager() rather than the support library's.
        membershipType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager f = getFragmentManager();
                final MembershipTypeDialog dialog = new MembershipTypeDialog();
                dialog.show(f, "dialog");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The copies are refreshed on every tap, so a failed check followed by an edit and
                // a second tap sends the edited values.
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                firm = firmField.getText().toString();
                email = emailField.getText().toString();
                mobileNo = mobileField.getText().toString();
                refMobileNo = refMobileField.getText().toString();
                city = cityField.getText().toString();
                membershipTypeText = membershipType.getText().toString();

                // Checks run top to bottom and stop at the first failure, which gets an error
                // alert and the focus; the order is type, firm, first name, last name, mobile,
                // city, optional reference mobile, then optional email.
                if (membershipType.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsselectmtype), R.drawable.error);
                    membershipType.requestFocus();

                } else if (firmField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmField.requestFocus();

                } else if (firstNameField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsenterfname), R.drawable.error);
                    firstNameField.requestFocus();

                } else if (lastNameField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsenterlname), R.drawable.error);
                    lastNameField.requestFocus();

                } else if (mobileField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (mobileField.getText().toString().length() != 10) {

                    // The mobile must be exactly ten characters long, so "98765" (5) and
                    // "98765432101" (11) both land here; this code checks only the length, not
                    // whether the characters are digits.
                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    mobileField.requestFocus();
                } else if (cityField.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsentergroup), R.drawable.error);
                    cityField.requestFocus();

                } else if (refMobileField.getText().toString().length() > 0 && refMobileField.getText().toString().length() != 10) {

                    // The reference mobile is optional: an empty field passes, but any non-empty
                    // value must also be exactly ten characters, so "12345" is rejected with the
                    // same length message as the main mobile.
                    BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    refMobileField.requestFocus();

                } else {

                    // Email is optional too; it is validated only when non-empty, and a failure
                    // returns before any progress dialog or request is created.
                    if (emailField.getText().toString().length() > 0) {
                        Boolean result = BaseActivity.isValidEmail(email);
                        Log.d("reesult", result.toString());
                        if (!result) {
                            BasePage.showAlertDialog(Enquiry.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                            emailField.requestFocus();
                            return;
                        }

                    }

                    try {

                        // The progress dialog is shown before the request is queued, and every
                        // branch of the response and error listeners dismisses it.
                        BaseActivity.showProgressDialog(Enquiry.this);

                        // The URL is the base address from AppSession.getMobile() with the service
                        // path appended directly, so the base must already end with a slash for
                        // the URL to be well formed.
                        String url = AppSession.getMobile() + "service.asmx/MembershipEnquiry";


                        // Arguments go in the order first name, firm, last name, mobile, email,
                        // reference mobile, city, sourceTag, which differs from the form order;
                        // keep this call in step with the builder's parameters when changing
                        // either.
                        final String requestData = RechargeRequestBuilder.buildMemberEnquiryRequest(firstName, firm, lastName, mobileNo, email, refMobileNo, city, sourceTag);


                        StringRequest str = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Enquiry", response);

                                // Cancels any other request still pending under the Enquiry_Req
                                // tag, so those requests do not deliver replies after this one.
                                AppController.getInstance().getRequestQueue().cancelAll("Enquiry_Req");

                                try {
                                    // Keep only the JSON object out of the service's reply
                                    int jsonstart = response.indexOf("{");
                                    // For a reply such as
                                    // <string>{"MRRESP":{"STCODE":"0","STMSG":"ok"}}</string>, the
                                    // first "{" and the last "}" bracket the whole object, so the
                                    // wrapper text is dropped; a reply with no braces makes
                                    // substring throw, which ends in the catch below.
                                    int jsonend = response.lastIndexOf("}");
                                    String responsemsg = response.substring(jsonstart, jsonend + 1);
                                    JSONObject jsonObject = new JSONObject(responsemsg);

                                    Log.d("jsonObject", "" + jsonObject);

                                    JSONObject msg = jsonObject.getJSONObject("MRRESP");
                                    // STMSG is stored through AppConfig.setLoginId and STCODE
                                    // through setStatusCode; the branches below read both back
                                    // from AppConfig rather than from msg.
                                    AppConfig.setLoginId(msg.getString("STMSG"));
                                    AppConfig.setStatusCode(msg.getString("STCODE"));
                                    // "0" is the only success code; any other code shows the
                                    // stored STMSG text as an error, and a missing STCODE key has
                                    // already thrown into the catch.
                                    if (AppConfig.getStatusCode().equals("0")) {
                                        BaseActivity.dismissProgressDialog();

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Enquiry.this);
                                        alertDialogBuilder.setTitle(R.string.app_name);
                                        alertDialogBuilder.setMessage("Thank you. \n We will get back to you soon");
                                        // OK resets every field, the membership type and
                                        // sourceTag, then puts the focus on the firm field for a
                                        // new enquiry; the cached string members keep the old
                                        // values until the next tap.
                                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                emailField.setText("");
                                                firmField.setText("");
                                                firstNameField.setText("");
                                                lastNameField.setText("");
                                                mobileField.setText("");
                                                refMobileField.setText("");
                                                membershipType.setText("");
                                                sourceTag = "";
                                                cityField.setText("");
                                                firmField.requestFocus();
                                                dialog.dismiss();
                                            }
                                        });

                                        alertDialogBuilder.show();

                                    } else {
                                        BaseActivity.dismissProgressDialog();
                                        BasePage.showAlertDialog(Enquiry.this, AppConfig.getLoginId(), R.drawable.error);
                                    }
                                } catch (Exception ex) {
                                    // Any parse failure, such as a missing MRRESP, STCODE or STMSG
                                    // key, dismisses the progress dialog, reports the exception to
                                    // Crashlytics and shows a generic apology.
                                    BaseActivity.dismissProgressDialog();
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.e("Enquiry", "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                BaseActivity.dismissProgressDialog();

                                // Checks go from specific to general. In Volley, NoConnectionError
                                // extends NetworkError, so it must be tested before NetworkError
                                // or no-connection failures would get the generic network message.
                                if (error instanceof TimeoutError) {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NoConnectionError) {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                                } else if (error instanceof AuthFailureError) {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof ServerError) {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NetworkError) {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else {
                                    BasePage.showAlertDialog(Enquiry.this, "Enquiry  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                }

                            }
                        }) {

                            // The built request string travels as a single form field named
                            // sRequest in the POST body.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("sRequest", requestData);
                                return params;
                            }
                        };


                        // Adding request to request queue
                        str.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
                        // Queued under the Enquiry_Req tag that the response handler cancels. The
                        // retry policy above allows one retry, and Volley grows the timeout by the
                        // current timeout times the 1.0 multiplier: if REQUEST_TIMEOUT were 30000
                        // ms, the retry would wait 60000 ms.
                        AppController.getInstance().addToRequestQueue(str, "Enquiry_Req");

                    } catch (Exception ex) {
                        // If building or queuing the request throws, the exception is only printed
                        // and sent to Crashlytics; the user sees no alert.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }

                }
            }
        });


    }


}
