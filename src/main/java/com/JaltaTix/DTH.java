/*
 * Runs the DTH recharge screen: the user picks an operator, enters a customer ID, an amount and,
 * when enabled, a PIN, then confirms in a dialog. Confirmation hands off either to a
 * payment-options flow or to a balance check, depending on the balance and threshold values kept
 * in AppConstants. The outcome comes back through the PaymentCallback methods and
 * onActivityResult, and these reset the form through onCancel. The submit button is disabled once
 * input passes validation, and each exit path re-enables it, so only one request is in flight at a
 * time.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.OperatorImageAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

public class DTH extends BaseActivity implements PaymentCallback {

    /**
     * Its adapter row at position 0 counts as "no operator chosen" in the submit check.
     */
    Spinner operatorSpinner;
    ArrayList<OperatorService> operatorList;
    OperatorImageAdapter operatorAdapter;
    EditText customerIdField;
    EditText amountField;
    EditText pinField;
    TextInputLayout pinLayout;
    Button submitButton;
    AlertDialog.Builder confirmDialog;
    /**
     * Parsed from amountField only when the field is non-empty, so the empty-field check must run
     * before the amount <= 0 check.
     */
    int amount;
    String serviceId;
    String operatorName;
    /**
     * "0" for topup and "1" for scheme; passed as the type argument to the payment or balance
     * call.
     */
    String rechargeType;
    RadioButton topupRadio;
    RadioButton schemeRadio;
    LinearLayout rechargeTypeLayout;

    AppDatabaseHelper helper;

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder response) {
        try {
            // The SDK result is passed straight on; any exception here closes the progress dialog
            // so the screen is not left blocked.
            PayUmoneySdkInitilizer.startPaymentActivityForResult(this, response.build());

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            BasePage.showAlertDialog(DTH.this, "Exception Occured", R.drawable.error);
        }
    }

    @Override
    public void onFailure(int error) {
        // Re-enables submit so the user can retry after a failed payment.
        submitButton.setClickable(true);
    }

    @Override
    public void onCancel() {
        submitButton.setClickable(true);
        // Resets the form after a finished or abandoned payment; setting the adapter again moves
        // the spinner back to its first row, which the submit check treats as no operator.
        sendBalanceUpdate(this, false);
        operatorSpinner.setAdapter(operatorAdapter);
        customerIdField.setText("");
        amountField.setText("");
        // The PIN is cleared only when the PIN field is shown, matching the visibility rule in
        // onCreate.
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            pinField.setText("");
        }
        customerIdField.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1001 is handled; results for any other request are ignored here.
        if (requestCode == PayUmoneySdkInitilizer.PAYU_SDK_PAYMENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("PayUMoneySDK Sample", "Success - Payment ID : "
                        + intent.getStringExtra("paymentId"));
                showAlertDialog(this, "Payment Success Id : "
                        + intent.getStringExtra("paymentId"), R.drawable.success);
                // After a success alert, onCancel is reused to clear the inputs and refresh the
                // balance.
                onCancel();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("PayUMoneySDK Sample", "failure");
                // The failure report uses the amount stored in AppConfig, not the current text in
                // amountField.
                runServiceRequest(this, "PGTransactionFail", AppConfig.getRechargeAmount()
                        , "Transaction cancelled by User");
            } else if (resultCode == 90) {
                Log.d("PayUMoneySDK Sample", "failure");
                // The "result" extra decides the case: "cancel" is reported as a user
                // cancellation, and any other value shows a failure alert and re-enables submit.
                if (intent != null) {
                    String result = intent.getStringExtra("result");
                    if(result.equals("cancel")) {
                        runServiceRequest(this, "PGTransactionFail", AppConfig.getRechargeAmount()
                                , "Transaction cancelled by User");
                    }else{
                        BasePage.showAlertDialog(this, "Transaction Failed", R.drawable.error);
                        submitButton.setClickable(true);
                    }
                }
            } else if (resultCode == 8) {
                Log.d("PayUMoneySDK Sample", "User returned without login");
                runServiceRequest(this, "PGTransactionFail", AppConfig.getRechargeAmount()
                        , "Transaction cancelled by User");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the drawer call on the start edge returns true, the second drawer call runs instead
        // of leaving the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent i = new Intent(DTH.this, HomePage.class);
            // CLEAR_TOP makes HomePage reuse an instance already in the back stack rather than
            // stack a new one on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);

        // The crash handler is installed only once per process, so recreating this screen does not
        // stack a new handler each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));

        // The title string is wrapped in a white font tag and given to the action bar as HTML.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_dthrecharge) + "</font>"));

        helper = new AppDatabaseHelper(this);

        serviceId = getResources().getString(R.string.dthserviceid);

        topupRadio = (RadioButton) findViewById(R.id.radio0);
        schemeRadio = (RadioButton) findViewById(R.id.radio1);

        customerIdField = (EditText) findViewById(R.id.pCustomermobile);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout) findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);

        confirmDialog = new AlertDialog.Builder(this);
        rechargeTypeLayout = (LinearLayout) findViewById(R.id.rtypeRadio);

        // If the list is null or empty, no adapter is set and operatorAdapter stays null.
        operatorList = getOperatorList(this, serviceId, "d");

        if (operatorList != null && operatorList.size() > 0) {
            operatorAdapter = new OperatorImageAdapter(this,
                    R.layout.spinner_item_row, operatorList);
            operatorSpinner.setAdapter(operatorAdapter);
        }

        try {
            // Both stored strings must be non-empty before parsing. If either is not a valid
            // integer, the exception is reported and the earlier static values stay in place.
            if (!AppConfig.getMemberLevel().equalsIgnoreCase("") && !AppConfig.getRetailerLevel().equalsIgnoreCase("")) {
                AppConstants.dthMemberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                AppConstants.dthMaxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // A case-insensitive "TRUE" from getCommissionRate turns on the PIN input, and the submit
        // handler and onCancel use the same test.
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            pinLayout.setVisibility(View.VISIBLE);
            pinField.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinField.setVisibility(View.GONE);
        }

        // The inherited dthRechargeTypeShown flag decides whether the topup/scheme choice is shown; when it is
        // hidden, the submit handler always uses topup.
        if (dthRechargeTypeShown) {
            rechargeTypeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeTypeLayout.setVisibility(View.GONE);
        }

        submitButton = (Button) findViewById(R.id.button4);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // The selected row supplies two values: getSmsCode goes into the inherited operatorCode,
                // which is the last argument to the payment calls, and getServiceName goes into
                // operatorName, which is shown in the confirmation text.
                OperatorService operator = operatorAdapter.getItemAt(position);
                operatorCode = operator.getSmsCode();
                operatorName = operator.getServiceName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failing one shows its alert and stops.
                // For example, operator selected, customer ID "123" and amount "0" passes the
                // first three checks and fails at amount <= 0.
                if (amountField.getText().toString().length() != 0) {
                    try {
                        amount = Integer.parseInt(amountField.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }

                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showAlertDialog(DTH.this,
                            getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                } else if (customerIdField.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(DTH.this,
                            getResources().getString(R.string.plsentercustid), R.drawable.error);
                    customerIdField.requestFocus();
                } else if (amountField.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(DTH.this,
                            getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountField.requestFocus();
                } else if (amount <= 0) {
                    BasePage.showAlertDialog(DTH.this,
                            getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountField.requestFocus();
                } else {

                    if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
                        // Get the text value of the field you want to validate
                        String smsPinText = pinField.getText().toString();

                        // An invalid PIN returns before the button is disabled, so the user can
                        // correct it and tap again.
                        if (!validateSmsPin(smsPinText)) {
                            BasePage.showAlertDialog(DTH.this, BasePage.pinErrorMessage, R.drawable.error);
                            pinField.requestFocus();
                            return;
                        }
                    }

                    // Disabled from here until a dialog button, a failure callback or onCancel
                    // enables it again.
                    submitButton.setClickable(false);

                    String typeName = null;
                    if (dthRechargeTypeShown) {
                        if (topupRadio.isChecked()) {
                            rechargeType = "0";
                            typeName = "Topup";
                        }
                        if (schemeRadio.isChecked()) {
                            rechargeType = "1";
                            typeName = "Scheme";
                        }
                    } else {
                        rechargeType = "0";
                        typeName = "Topup";
                    }

                    try {
                        // Builds the inherited confirmationText used as the confirmation message, for
                        // example "Operator : X / Type : Topup / Customer ID : 123 / Amount : 50"
                        // on separate lines.
                        confirmationText = "Operator : " + operatorName + "\n" + "Type : " + typeName + "\n" + "Customer ID : " + customerIdField.getText().toString() + "\n" + "Amount : " + amountField.getText().toString();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showAlertDialog(DTH.this,
                                getResources().getString(R.string.error_occured), R.drawable.error);
                        // If building the text throws, the button is enabled again.
                        submitButton.setClickable(true);
                    }

                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(confirmationText);
                    confirmDialog.setPositiveButton("CONFIRM",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((AlertDialog) dialog)
                                            .getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setClickable(false);
                                    dialog.dismiss();

                                    // The payment-options flow runs only when dthMemberLevel is
                                    // strictly greater than dthMaxLevel and getPaymentGateway is "1".
                                    // With 5 and 3 and "1" it is used; with 3 and 3 it falls
                                    // through to checkBalance.
                                    if (AppConstants.dthMemberLevel > AppConstants.dthMaxLevel) {

                                        if (AppConfig.getPaymentGateway().equals("1")) {
                                            showPaymentOptions(DTH.this, customerIdField.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType, "DTHRecharge", operatorCode);
                                        } else {
                                            checkBalance(DTH.this, customerIdField.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType, "DTHRecharge", operatorCode);
                                        }
                                    } else {
                                        checkBalance(DTH.this, customerIdField.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType, "DTHRecharge", operatorCode);
                                    }
                                }
                            });
                    confirmDialog.setNegativeButton("CANCEL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling brings the form back to an editable state with
                                    // the inputs kept.
                                    submitButton.setClickable(true);
                                    dialog.dismiss();
                                }
                            });

                    // Not cancellable, so back or an outside tap cannot close the dialog and leave
                    // submit disabled.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // This uses >= while the confirm routing uses >, so with equal values the recharge menu is
        // shown yet confirmation still goes to checkBalance.
        if (AppConstants.dthMemberLevel >= AppConstants.dthMaxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                // The status item asks for the last recharge and sign-out logs the user out. Any
                // other item is consumed without action.
                fetchLastRecharge(this);
                break;
            case R.id.action_signout:
                logout(DTH.this);
                break;
            default:
                break;
        }

        return true;
    }
    @Override
    protected void onPause() {
        // Closes any progress dialog from a pending request so it does not stay on a screen that
        // is no longer in front.
        super.onPause();
        // NOTE: dismiss progress dialog
        dismissProgressDialog();
    }

}
