/*
 * Collects an offline bill payment for one service family and submits it as an "OfflineBillPay"
 * request. onCreate reads the ServiceId extra, loads that family's entries into the spinner and
 * wires up the submit button. Picking an entry stores its getSmsCode value in operatorCode, which the
 * click handler later sends along with the typed fields. Submission runs a fixed chain of checks
 * and stops at the first failure, showing an alert and focusing the offending field. When the
 * request ends with status "0" in AppConfig, a confirmation dialog appears whose OK button clears
 * the form for the next payment.
 */
package com.JaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.ServiceSpinnerAdapter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;

import java.util.ArrayList;

public class OServicesInput extends BaseActivity {
    Button submitButton;
    EditText custIdField, billNoField, nameField, mobileField, emailField, amountField, smsPinField;
    Spinner serviceSpinner;
    TextInputLayout smsPinLayout;
    /**
     * Keeps the parsed amount between clicks. It is only reassigned when the amount field has
     * text, so the amount check can see a value left from an earlier click (0 before any).
     */
    int amount;
    String serviceId;
    ArrayList<OperatorService> services;
    ServiceSpinnerAdapter serviceAdapter;

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Returns to the service picker. CLEAR_TOP drops activities above an existing
            // instance, and finish keeps this form from staying under it. The picker finished
            // itself when it opened this form, so it is normally recreated here.
            Intent intent = new Intent(OServicesInput.this, OfflineServicesOption.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oservicesinput);

        android.support.v7.app.ActionBar action=getSupportActionBar();
        assert action != null;
        action.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        action.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.offlineservices) + "</font>"));

        serviceId = getIntent().getStringExtra("ServiceId");
        serviceSpinner = (Spinner) findViewById(R.id.oService);
        custIdField = (EditText) findViewById(R.id.cust_id_no);
        billNoField = (EditText) findViewById(R.id.bill_no);
        nameField = (EditText) findViewById(R.id.name);
        mobileField = (EditText) findViewById(R.id.mobile);
        emailField = (EditText) findViewById(R.id.email);
        amountField = (EditText) findViewById(R.id.amnt);
        smsPinField = (EditText) findViewById(R.id.smspin);
        smsPinLayout = (TextInputLayout) findViewById(R.id.topuptransfer_smspin);
        submitButton = (Button) findViewById(R.id.btnoservices);
        services = new ArrayList<>();

        // The same case-insensitive "TRUE" flag decides whether the SMS pin field is shown here.
        // In the click handler it also decides whether the pin is checked and cleared, so the
        // three places must stay in step.
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            smsPinLayout.setVisibility(View.VISIBLE);
            smsPinField.setVisibility(View.VISIBLE);

        } else {
            smsPinLayout.setVisibility(View.GONE);
            smsPinField.setVisibility(View.GONE);
        }


        // Fills the spinner list for the service family named by the ServiceId extra passed from
        // the picker.
        services = getServiceList(serviceId, 0);

        serviceAdapter = new ServiceSpinnerAdapter(OServicesInput.this, R.layout.listview_raw, services);
        serviceSpinner.setAdapter(serviceAdapter);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Position 0 acts as a placeholder row and clears operatorCode. The submit handler
                // rejects any position <= 0, so a request never goes out without a real entry.
                if (position > 0) {
                    operatorCode = serviceAdapter.getItemAt(position).getSmsCode();
                } else {
                    operatorCode = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cust_id_no, bill_no, name, mobile, email, amountText, smspin;
                cust_id_no = custIdField.getText().toString();
                bill_no = billNoField.getText().toString();
                name = nameField.getText().toString();
                mobile = mobileField.getText().toString();
                email = emailField.getText().toString();
                amountText = amountField.getText().toString();
                serviceSpinner.getSelectedItem().toString();

                // Blank input leaves amount untouched. For example, "250" sets it to 250, while
                // "250.50" or a number past the int range sets it to 0 for the amount alert.
                if (amountText.length() != 0) {
                    try {
                        amount = Integer.parseInt(amountField.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }

                // Checks run in this order and only the first failure is reported. For example, a
                // 9-digit mobile with amount 250 passes the empty-mobile and amount checks and is
                // stopped at the length check.
                if (serviceSpinner.getSelectedItemPosition() <= 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsselectservice), R.drawable.error);
                } else if (cust_id_no.length() == 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsentercustid_no), R.drawable.error);
                    custIdField.requestFocus();
                } else if (bill_no.length() == 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsenterbillno), R.drawable.error);
                    billNoField.requestFocus();
                } else if (mobile.length() == 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (amount <= 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsentercrectamnt), R.drawable.error);
                    amountField.requestFocus();
                } else if (amountText.length() == 0) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsenteramnt), R.drawable.error);
                    amountField.requestFocus();
                } else if (mobile.length() != 10) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsenterdigitmobno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (email.length() != 0 && !BasePage.isValidEmail(email)) {
                    BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                            R.string.plsenteremailformat), R.drawable.error);
                    emailField.requestFocus();
                } else {
                    // The SMS pin is only checked when it is enabled
                    if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
                        smspin = smsPinField.getText().toString();
                        if (!validateSmsPin(smspin)) {

                            BasePage.showAlertDialog(OServicesInput.this, BasePage.pinErrorMessage, R.drawable.error);
                            smsPinField.requestFocus();
                            // Returning here means no request is built after a rejected pin, and
                            // the other fields keep their contents.
                            return;
                        }
                    }
                    try {

                        // Connectivity is checked before the request is built. Without it only an
                        // alert is shown and the form is left as is.
                        if (BasePage.isNetworkConnected(OServicesInput.this)) {

                            // operatorCode from the spinner goes first, then the typed values in form
                            // order. The amount is sent as its raw text rather than the parsed
                            // int, and the SMS pin is not part of this call.
                            new TaskRequest(OServicesInput.this, new ResponseCallback() {

                                @Override
                                public void onResponse(String response) {

                                    // The outcome is read from AppConfig rather than from the
                                    // response string. Status "0" counts as success, and in both
                                    // branches the message shown is AppConfig.getLoginId().
                                    if (AppConfig.getStatusCode().equals("0")) {

                                        AlertDialog.Builder bld = new AlertDialog.Builder(
                                                OServicesInput.this);
                                        bld.setTitle(R.string.app_name);
                                        bld.setMessage(AppConfig.getLoginId());
                                        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Setting the adapter again returns the spinner to
                                                // its first (placeholder) entry, so a service must
                                                // be chosen again before the next submit passes the
                                                // selection check.
                                                serviceSpinner.setAdapter(serviceAdapter);
                                                custIdField.setText("");
                                                amountField.setText("");
                                                mobileField.setText("");
                                                billNoField.setText("");
                                                emailField.setText("");
                                                nameField.setText("");
                                                // The pin is cleared only when the flag shows it,
                                                // matching onCreate.
                                                if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
                                                    smsPinField.setText("");
                                                }
                                                custIdField.requestFocus();

                                                dialog.dismiss();
                                            }
                                        });
                                        bld.show();

                                    } else {
                                        BasePage.showAlertDialog(OServicesInput.this,
                                                AppConfig.getLoginId(), R.drawable.error);
                                    }

                                }
                            }, operatorCode, cust_id_no, bill_no, name, mobile, email, amountText, "").execute("OfflineBillPay");

                        } else {
                            BasePage.showAlertDialog(OServicesInput.this, getResources().getString(
                                    R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception e) {
                        // Any exception while building or starting the request is printed and
                        // passed to Crashlytics.logException. The user sees no alert.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Members at retailer level or above get the menu with the recharge status action. Others
        // get only sign-out, which onOptionsItemSelected handles the same way.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                fetchLastRecharge(OServicesInput.this);

                break;
            case R.id.action_signout:
                logout(OServicesInput.this);

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Runs after the superclass pause, so a progress dialog left from the request is dismissed
        // when the form leaves the foreground.
        dismissProgressDialog();
    }
}
