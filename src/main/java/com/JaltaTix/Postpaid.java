/*
 * Runs the postpaid bill payment screen. It loads the operator list for the postpaid service id
 * into a spinner, then takes a 10-digit mobile number (typed or picked from contacts), an amount
 * and, when the commission-rate flag is "TRUE", a PIN. The pay button validates these fields in a
 * fixed order, shows a confirmation dialog, and on confirm calls either showPaymentOptions or
 * checkBalance, chosen from the member and max levels in AppConstants and the payment gateway setting.
 * Payment SDK results return through the PaymentCallback methods and through onActivityResult with
 * request code 1001. The payButton's clickable flag guards against double submission: it is
 * cleared at submit and restored on each cancel or failure path.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.OperatorImageAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

public class Postpaid extends BaseActivity implements PaymentCallback{

    /**
     * Parsed from amountInput at the start of each pay click and read by the positive-amount
     * check; an empty field skips the parse, but the empty-field check returns before the stale
     * value is used.
     */
    int amount;
    com.norvalia.HelperLib.AppDatabaseHelper helper;

    Button payButton;
    String operatorName, serviceId;
    EditText mobileNumberInput ;
    EditText amountInput ;
    EditText pinInput ;
    TextInputLayout pinLayout;
    Spinner operatorSpinner ;
    /**
     * Filled by getOperatorList; spinner position 0 is treated as "no operator chosen" by the pay
     * validation.
     */
    ArrayList<OperatorService> operators;
    OperatorImageAdapter operatorAdapter;
    /**
     * confirmDialog is reused: every pay click sets its title, message and buttons again before
     * showing it, so no earlier click's state carries over.
     */
    AlertDialog.Builder confirmDialog, errorDialog;

    /**
     * Passes paymentRequest.build() together with this activity to PayUmoneySdkInitilizer.startPaymentActivityForResult; any
     * exception closes the progress dialog and shows a generic error so the user is not left
     * waiting.
     */
    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder paymentRequest) {
        try {
            PayUmoneySdkInitilizer.startPaymentActivityForResult(Postpaid.this, paymentRequest.build());
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            BasePage.showAlertDialog(this, "Exception Occured",
                    R.drawable.error);

        }
    }

    /**
     * Only re-enables the pay button; resultCode is ignored and the entered values stay, so the
     * user can retry at once.
     */
    @Override
    public void onFailure(int resultCode) {
        payButton.setClickable(true);
    }

    /**
     * Puts the form back to its starting state; onActivityResult also calls it after a successful
     * payment.
     */
    @Override
    public void onCancel() {
        payButton.setClickable(true);
        sendBalanceUpdate(this,false);
        // Setting the adapter again moves the spinner back to its first item, so an operator must
        // be chosen again before the next payment.
        operatorSpinner.setAdapter(operatorAdapter);
        mobileNumberInput.setText("");
        amountInput.setText("");
        // The PIN is cleared only when the PIN field is visible, using the same flag test as
        // onCreate.
        if(AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
            pinInput.setText("");
        }
        mobileNumberInput.requestFocus();
    }

    /**
     * Handles two request codes: 3 comes from the contact picker opened by the mobile field, and
     * 1001 comes from the payment SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // The picked number goes into the field unchanged; the 10-digit check still runs at
            // pay time.
            String phone = getContactNumber(data);
            mobileNumberInput.setText(phone);
        }
        if (requestCode == PayUmoneySdkInitilizer.PAYU_SDK_PAYMENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("PayUMoneySDK Sample", "Success - Payment ID : " + data.getStringExtra("paymentId"));
                showAlertDialog(Postpaid.this, "Payment Success Id : " + data.getStringExtra("paymentId"),R.drawable.success);
                onCancel();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("PayUMoneySDK Sample", "failure");
                payButton.setClickable(true);
                runServiceRequest(Postpaid.this, "PGTransactionFail", AppConfig.getRechargeAmount(), "Transaction cancelled by User - 1");
            }
            else if(resultCode == 90)
            {
                Log.d("PayUMoneySDK Sample", "failure");
                payButton.setClickable(true);
                // With result 90 and no data, nothing is reported and only the button is
                // re-enabled; a "result" extra other than "cancel" shows a failure alert instead
                // of a report.
                if(data!=null){
                    if(data.getStringExtra("result").equals("cancel")) {
                        runServiceRequest(Postpaid.this, "PGTransactionFail", AppConfig.getRechargeAmount(), "Transaction cancelled by User - 2");
                    }else {
                        BasePage.showAlertDialog(Postpaid.this, "Transaction Failed", R.drawable.error);
                    }

                }
            }
            else if(resultCode == 8){
                payButton.setClickable(true);
                Log.d("PayUMoneySDK Sample", "User returned without login");
                runServiceRequest(Postpaid.this, "PGTransactionFail", AppConfig.getRechargeAmount(), "Transaction cancelled by User - 3");
            }

        }

    }
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent i = new Intent(this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.postpaid);
        // Installs CrashReporter only if it is not already the default handler, so recreating the
        // activity does not replace an installed reporter.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
        assert mActionBar != null;
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        mActionBar.setTitle(Html
                .fromHtml("<font color='#FFFFFF'>" + this.getResources().getString(R.string.lbl_postpaidrecharge) + "</font>"));
        helper = new com.norvalia.HelperLib.AppDatabaseHelper(this);
        serviceId = getResources().getString(R.string.postpaidserviceid);

        mobileNumberInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        pinLayout = (TextInputLayout)findViewById(R.id.pin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);

        confirmDialog = new AlertDialog.Builder(this);
        errorDialog = new AlertDialog.Builder(this);
        try {
            // Both values are parsed only when both texts are non-empty. If the member level parses but
            // the max level throws, the member level is already updated while the max level keeps its earlier value.
            if (!AppConfig.getMemberLevel().equalsIgnoreCase("")
                    && !AppConfig.getRetailerLevel().equalsIgnoreCase("")) {
                AppConstants.postpaidMemberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                AppConstants.postpaidMaxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        operators = new ArrayList<OperatorService>();
        // The empty list is replaced at once by the returned one; when that is null or empty, no
        // adapter is set and the spinner stays empty.
        operators = getOperatorList(Postpaid.this, serviceId, "po");

        if (operators != null && operators.size() > 0) {
            operatorAdapter = new OperatorImageAdapter(this, R.layout.spinner_item_row, operators);
            operatorSpinner.setAdapter(operatorAdapter);
        }


        // The same "TRUE" test also controls PIN validation at pay time and PIN clearing in
        // onCancel, so these three checks must be changed together.
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            pinLayout.setVisibility(View.VISIBLE);
            pinInput.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }
        payButton = (Button) findViewById(R.id.button2);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Copies getSmsCode into operatorCode, which later becomes the last argument of
                    // showPaymentOptions and checkBalance, and getServiceName into operatorName for
                    // the confirmation text. This also runs for position 0.
                    OperatorService operator = operatorAdapter.getItemAt(position);
                    operatorCode = operator.getSmsCode();
                    operatorName = operator.getServiceName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (order left, top,
                // right, bottom). For example, with getRight 1000 and an icon 64 wide, a release
                // at raw x of 936 or more opens the picker.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mobileNumberInput.getRight() - mobileNumberInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        Postpaid.this.startActivityForResult(contactPickerIntent, 3);
                        // Returning true consumes the tap on the icon; returning false below lets
                        // normal text editing handle every other touch.
                        return true;
                    }
                }
                return false;
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed before validation so the positive-amount check further down can use the
                // number.
                if (amountInput.getText().toString().length() != 0) {
                    try {
                        amount = Integer.parseInt(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                // Test for selected item != Select
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showAlertDialog(Postpaid.this, getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                    return;
                }

                // Test for Mobile no field
                else if (mobileNumberInput.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(Postpaid.this, getResources().getString(R.string.plsentermobileno),
                            R.drawable.error);
                    mobileNumberInput.requestFocus();
                    return;
                }

                // Test for amount field
                else if (amountInput.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(Postpaid.this, getResources().getString(R.string.plsenteramnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                    return;
                }

                // Test for Mobile no. should be 10-digit
                else if (mobileNumberInput.getText().toString().length() != 10) {
                    BasePage.showAlertDialog(Postpaid.this,getResources().getString(R.string.plsenterdigitmobno),
                            R.drawable.error);
                    mobileNumberInput.requestFocus();
                    return;
                }

                // Test for a positive amount

                else if (amount <= 0) {
                    BasePage.showAlertDialog(Postpaid.this, getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                    return;

                } else {
                    // PIN validation runs last, only when the PIN field is shown, and only after
                    // every other field has passed.
                    if(AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
                        String pin = pinInput.getText().toString();
                        if(!validateSmsPin(pin)){
                            BasePage.showAlertDialog(Postpaid.this,pinErrorMessage,R.drawable.error);
                            pinInput.requestFocus();
                            return;
                        }
                    }
                    // The button stays disabled while the dialog is open and after confirming;
                    // CANCEL, the catch below, onFailure, onCancel and the SDK failure results
                    // re-enable it.
                    payButton.setClickable(false);
                    try {
                        // The message has three lines, e.g. "Operator : X", "Mobile No :
                        // 9876543210", "Amount : 250".
                        confirmationText = "Operator : " + operatorName
                                + "\nMobile No : " + mobileNumberInput.getText().toString() + "\nAmount : "
                                + amountInput.getText().toString();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showAlertDialog(Postpaid.this,
                                getResources().getString(R.string.error_occured), R.drawable.error);
                        payButton.setClickable(true);
                    }
                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(confirmationText);
                    confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
                            // The positive button is disabled before dismissing, so a quick second
                            // tap cannot start the payment twice.
                            dialog.dismiss();
                            // Routing: showPaymentOptions is used only when the member level is greater
                            // than the max level and getPaymentGateway is "1"; all other cases use checkBalance.
                            // For example, levels 5 and 3 with payment gateway "1" show options,
                            // while levels 3 and 3 check balance. The amount is parsed
                            // again from the text as a double, not taken from the amount field.
                            if (AppConstants.postpaidMemberLevel > AppConstants.postpaidMaxLevel) {
                                if(AppConfig.getPaymentGateway().equals("1")) {
                                    showPaymentOptions(Postpaid.this, mobileNumberInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()),
                                            "", "PostPaidBillPay", operatorCode);
                                }else {
                                    checkBalance(Postpaid.this, mobileNumberInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()),
                                            "", "PostPaidBillPay", operatorCode);
                                }

                            } else {
                                checkBalance(Postpaid.this, mobileNumberInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()),
                                        "", "PostPaidBillPay", operatorCode);
                            }

                        }
                    });
                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            payButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // Without this, back or an outside tap could close the dialog without either
                    // button, leaving payButton disabled.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();

                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // Uses >= here, while the confirm handler uses >; with the member level equal to the max level, menu_rt is
        // shown but payment still goes through checkBalance.
        if (AppConstants.postpaidMemberLevel >= AppConstants.postpaidMaxLevel) {
            menuInflater.inflate(R.menu.menu_rt, menu);
        } else {
            menuInflater.inflate(R.menu.menu_signout, menu);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_recharge_status:
                // calling recharge status service
                fetchLastRecharge(Postpaid.this);
                break;

            case R.id.action_signout:
                // calling signout function
                logout(Postpaid.this);
                break;

            default:
                break;
        }
        // Returns true for every item, including ids that the switch does not handle.
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog whenever the screen leaves the foreground, so it does
        // not stay open behind another activity.
        dismissProgressDialog();
    }

}
