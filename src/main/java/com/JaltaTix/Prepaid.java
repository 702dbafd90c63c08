/*
 * Runs the prepaid mobile recharge screen. It loads the operator list for the prepaid service id
 * into a spinner, collects a mobile number, an amount and an optional PIN, validates them, and
 * shows a confirmation dialog before handing off to either payment options or a balance check.
 * Selecting an operator stores its plan link, display name and a code into fields that the plan
 * shortcut and the confirm handler read later. Payment results come back through onActivityResult
 * and the PaymentCallback methods, and onCancel resets the form for the next recharge.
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
import android.support.v7.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.JaltaTix.adapter.OperatorImageAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.norvalia.BasePage;
import com.norvalia.beans.OperatorService;
import com.norvalia.beans.AppConfig;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;

public class Prepaid extends BaseActivity implements PaymentCallback {
    Spinner operatorSpinner;
    /**
     * Read from resources in onCreate and passed with "pr" to getOperatorList to choose which
     * operators are listed.
     */
    String serviceId;
    String operatorName;
    /**
     * Empty until an operator is selected and reset to "" by onCancel; null or empty makes the
     * amount field's plan shortcut show an error instead of opening ViewPlans.
     */
    String planUrl = "";
    EditText mobileInput;
    EditText amountInput;
    EditText pinInput;
    TextInputLayout pinLayout;
    RadioButton topupRadio, schemeRadio;
    LinearLayout rtypeLayout;
    /**
     * "0" for top-up and "1" for scheme. It is set in the recharge click handler just before the
     * confirm dialog is built and read later by the CONFIRM handler.
     */
    String rechargeType;
    ArrayList<OperatorService> operators;
    OperatorImageAdapter operatorAdapter;
    AlertDialog.Builder confirmDialog, alertDialog;
    /**
     * Updated only while prepaidRechargeTypeShown is on; when true, the recharge is always sent as top-up
     * whatever radio is checked.
     */
    boolean specialOperatorSelected;
    /**
     * Compared as exact strings against getCity() of the selected operator; a match hides the
     * recharge type radios.
     */
    public static String[] specialOperatorIds = {"1", "4", "3", "5", "6", "9", "17", "18"};
    /**
     * Parsed on each click only when the amount field is non-empty. An empty field is rejected by
     * the length check before this value is tested.
     */
    int amount;
    Button rechargeButton;
    com.norvalia.HelperLib.AppDatabaseHelper helperLib;

    /**
     * Dismisses any progress dialog as soon as the screen leaves the foreground, so it is not left
     * showing over a paused activity.
     */
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * Case-sensitive linear search through a list view of the array. For example, "4" matches
     * specialOperatorIds but "04" and "2" do not.
     */
    public static boolean isInArray(String[] array, String value) {
        return Arrays.asList(array).contains(value);
    }

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder paymentResponse) {

        // Any exception while handing the response on dismisses the progress dialog and shows a
        // generic alert instead of crashing the screen.
        try {
            PayUmoneySdkInitilizer.startPaymentActivityForResult(this, paymentResponse.build());
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            BasePage.showAlertDialog(this, "Exception Occured", R.drawable.error);
        }


    }


    @Override
    public void onFailure(int failure) {
        // Only re-enables the recharge button, which was made unclickable before the confirm
        // dialog, and keeps the entered values so the user can retry.
        rechargeButton.setClickable(true);
    }

    @Override
    public void onCancel() {
        // Also called after a successful payment result, so it serves as the common reset. Setting
        // the adapter again returns the spinner to its first item, and the PIN is cleared only
        // when the PIN field is in use.
        rechargeButton.setClickable(true);
        sendBalanceUpdate(this, false);
        operatorSpinner.setAdapter(operatorAdapter);
        mobileInput.setText("");
        amountInput.setText("");
        planUrl = "";
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            pinInput.setText("");
        }

        mobileInput.requestFocus();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the contact picker started from the mobile field's right-drawable tap;
        // the picked number replaces the field text.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String contactNumber = getContactNumber(data);
            mobileInput.setText(contactNumber);
        }
        // PayUMoney payment request
        if (requestCode == PayUmoneySdkInitilizer.PAYU_SDK_PAYMENT_REQUEST_CODE) {


            // On success the payment id is shown and onCancel clears the form for the next
            // recharge.
            if (resultCode == RESULT_OK) {
                Log.d("PayUMoneySDK Sample", "Success - Payment ID : "+data.getStringExtra("paymentId"));
                showAlertDialog(this,"Payment Success Id : "+data.getStringExtra("paymentId"),R.drawable.success);
                onCancel();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("PayUMoneySDK Sample", "failure");
                // A plain cancel is reported as "PGTransactionFail" using the amount stored in
                // AppConfig, not the amount currently typed.
                runServiceRequest(this,"PGTransactionFail",AppConfig.getRechargeAmount(),"Transaction cancelled by User");
            } else if (resultCode == 90) {
                Log.d("PayUMoneySDK Sample", "failure");
                // For result code 90 the "result" extra decides the outcome: "cancel" is reported
                // like a user cancel, and any other value shows a failure alert and re-enables the
                // recharge button.
                if (data != null) {
                    if (data.getStringExtra("result").equals("cancel")) {
                        runServiceRequest(this,"PGTransactionFail",AppConfig.getRechargeAmount(),"Transaction cancelled by User");
                    } else {
                        BasePage.showAlertDialog(this, "Transaction Failed", R.drawable.error);
                        rechargeButton.setClickable(true);
                    }
                }
            } else if (resultCode == 8) {
                // Result code 8 is logged as returning without login and reported the same way as
                // a user cancel.
                Log.d("PayUMoneySDK Sample", "User returned without login");
                runServiceRequest(this,"PGTransactionFail",AppConfig.getRechargeAmount(),"Transaction cancelled by User");
            }
        }
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the screen returns to HomePage with CLEAR_TOP
        // and finishes, so pressing back does not come back here.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent in = new Intent(this, HomePage.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid);
        // The instanceof check installs the crash handler only once, instead of wrapping a new one
        // every time this activity is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashReporter(this));
        }
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title text is coloured white through an HTML font tag.
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_prepaidrecharge) + "</font>"));

        helperLib = new com.norvalia.HelperLib.AppDatabaseHelper(this);
        serviceId = getResources().getString(R.string.prepaidserviceid);
        topupRadio = findViewById(R.id.radio0);
        schemeRadio = findViewById(R.id.radio1);

        mobileInput = findViewById(R.id.pCustomermobile);
        amountInput = findViewById(R.id.pAmount);
        pinInput = findViewById(R.id.pPin);
        pinLayout = findViewById(R.id.pin);
        operatorSpinner = findViewById(R.id.oprList);

        rtypeLayout = findViewById(R.id.rtypeRadio);

        operators = new ArrayList<>();
        // The list created on the line above is replaced at once. When the lookup yields null or
        // no entries, no adapter is set.
        operators    = getOperatorList(this,serviceId,"pr");


        if (operators != null && operators.size() > 0) {
            operatorAdapter = new OperatorImageAdapter(this, R.layout.spinner_item_row, operators);
            operatorSpinner.setAdapter(operatorAdapter);
        }


        try {
            // Both config strings must be non-empty before they are parsed into the shared static
            // values. Those values are later compared in the CONFIRM handler and in
            // onCreateOptionsMenu. A non-numeric value is logged, and the statics keep whatever
            // they held before.
            if (!AppConfig.getMemberLevel().equalsIgnoreCase("") && !AppConfig.getRetailerLevel().equalsIgnoreCase("")) {
                com.norvalia.AppConstants.prepaidMemberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                com.norvalia.AppConstants.prepaidMaxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        confirmDialog = new AlertDialog.Builder(this);
        alertDialog = new AlertDialog.Builder(this);

        // The recharge type radios are shown only when prepaidRechargeTypeShown is on; otherwise every recharge
        // is sent as top-up.
        if (prepaidRechargeTypeShown) {
            rtypeLayout.setVisibility(View.VISIBLE);
        } else {
            rtypeLayout.setVisibility(View.GONE);
        }

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // getSmsCode becomes operatorCode, which is passed as the last argument of checkBalance
                // or showPaymentOptions. getServiceName is the operator name shown in the
                // confirmation, and getPlanLink is the plan link.
                OperatorService operator = operatorAdapter.getOperator(position);

                operatorCode = operator.getSmsCode();
                operatorName = operator.getServiceName();
                planUrl = operator.getPlanLink();

                // Some operators only support top-up, so the recharge type choice is hidden for them
                if (prepaidRechargeTypeShown) {
                    // For example, an operator whose getCity() is "5" hides the radios and forces
                    // top-up, while "2" shows them.
                    if (isInArray(specialOperatorIds, operator.getOperatorId())) {
                        specialOperatorSelected = true;
                        rtypeLayout.setVisibility(View.GONE);
                    } else {
                        specialOperatorSelected = false;
                        rtypeLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touch = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right drawable opens the contact picker
                    if (event.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[2].getBounds().width())) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 3);
                        touch = true;
                    }
                }

                return touch;
            }
        });

        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touch = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right drawable opens the operator's plans
                    if (event.getRawX() >= (amountInput.getRight() - amountInput.getCompoundDrawables()[2].getBounds().width())) {
                        // There are three outcomes: with a plan link, ViewPlans opens with it;
                        // with an operator chosen but no link, "URL Not Available" is shown; with
                        // nothing chosen, the user is asked to select an operator.
                        if (!(planUrl == null || planUrl.isEmpty())) {
                            Intent intent = new Intent(Prepaid.this, ViewPlans.class);
                            intent.putExtra("link", planUrl);
                            startActivity(intent);
                        } else if (operatorSpinner.getSelectedItemPosition() > 0) {
                            BasePage.showAlertDialog(Prepaid.this, "URL Not Available", R.drawable.error);
                        } else {
                            BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                        }
                        touch = true;
                    }
                }
                return touch;
            }
        });

        // The same "TRUE" commission rate flag also gates PIN validation on recharge and PIN
        // clearing in onCancel.
        if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
            pinLayout.setVisibility(View.VISIBLE);
            pinInput.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }

        rechargeButton = findViewById(R.id.button4);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (amountInput.getText().toString().length() != 0) {
                    try {
                        amount = Integer.parseInt(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }


                // Checks run in order and stop at the first failure: operator chosen (position 0
                // counts as none), mobile non-empty, mobile exactly 10 characters, amount
                // non-empty, amount above zero. For example, "98765" fails the length check and
                // "0" fails the amount check.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);

                } else

                    if (mobileInput.getText().toString().length() == 0) {
                        BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                        mobileInput.requestFocus(0);

                    } else

                        if (mobileInput.getText().toString().length() != 10) {
                            BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);

                        } else

                            if (amountInput.getText().toString().length() == 0) {
                                BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);

                            } else

                                if (amount <= 0) {
                                    BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);

                                } else {

                                    if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
                                        String pin = pinInput.getText().toString();

                                        // Returning here leaves the button clickable, because it
                                        // is disabled only after every check has passed.
                                        if (!validateSmsPin(pin)) {
                                            BasePage.showAlertDialog(Prepaid.this, pinErrorMessage, R.drawable.error);
                                            pinInput.requestFocus();
                                            return;
                                        }
                                    }

                                    // Disabled before the dialog is shown so a second tap cannot
                                    // queue another recharge. It is enabled again by CANCEL,
                                    // onFailure, onCancel or the error path below.
                                    rechargeButton.setClickable(false);
                                    String type = null;

                                    // Without prepaidRechargeTypeShown, or with a special operator, the type is
                                    // always top-up ("0"). Otherwise the checked radio decides,
                                    // and scheme ("1") wins if both read as checked.
                                    if (prepaidRechargeTypeShown) {
                                        if (specialOperatorSelected) {
                                            rechargeType = "0";
                                            type = getResources().getString(R.string.lbl_topup);
                                        } else {
                                            if (topupRadio.isChecked()) {
                                                rechargeType = "0";
                                                type = getResources().getString(R.string.lbl_topup);
                                            }
                                            if (schemeRadio.isChecked()) {
                                                rechargeType = "1";
                                                type = getResources().getString(R.string.lbl_scheme);
                                            }
                                        }
                                    } else {
                                        rechargeType = "0";
                                        type = getResources().getString(R.string.lbl_topup);
                                    }

                                    try {
                                        // The confirmation text lists operator, type, mobile and
                                        // amount on separate lines and is shown as the dialog
                                        // message.
                                        confirmationText = "Operator : " + operatorName + "\nType : " + type + "\nMobile No : " + mobileInput.getText().toString() + "\nAmount : " + amountInput.getText().toString();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        BasePage.showAlertDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                        rechargeButton.setClickable(true);
                                    }

                                    confirmDialog.setTitle(R.string.app_name);
                                    confirmDialog.setIcon(R.drawable.confirmation);
                                    confirmDialog.setMessage(confirmationText);

                                    confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The positive button is made unclickable before
                                            // dismissing, so a quick second tap cannot start the
                                            // request twice.
                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);

                                            dialog.dismiss();
                                            // Payment options are offered only when
                                            // prepaidMemberLevel is strictly greater than
                                            // prepaidMaxLevel and the payment gateway setting is "1". For
                                            // example, 5 and 3 with "1" opens payment options,
                                            // while equal values or any other setting go to
                                            // checkBalance.
                                            if (com.norvalia.AppConstants.prepaidMemberLevel > com.norvalia.AppConstants.prepaidMaxLevel) {

                                               if(AppConfig.getPaymentGateway().equals("1")){

                                                    showPaymentOptions(Prepaid.this,mobileInput.getText().toString(),Double.parseDouble(amountInput.getText().toString()), rechargeType, "MobileRecharge", operatorCode);

                                                } else {
                                                   checkBalance(Prepaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), rechargeType, "MobileRecharge", operatorCode);
                                               }

                                            } else {
                                                checkBalance(Prepaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), rechargeType, "MobileRecharge", operatorCode);
                                            }
                                        }

                                    });
                                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            rechargeButton.setClickable(true);
                                            dialog.dismiss();
                                        }
                                    });

                                    // The dialog is not cancelable, so the only ways out are
                                    // CONFIRM, which leaves the button disabled until a callback
                                    // runs, or CANCEL, which enables it again.
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.show();
                                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        MenuInflater inflater = getMenuInflater();
        // This compares with >= while the confirm handler uses >, so equal values show the
        // recharge menu here but still take the checkBalance path on confirm.
        if (com.norvalia.AppConstants.prepaidMemberLevel >= com.norvalia.AppConstants.prepaidMaxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the recharge status and sign-out items have actions; the method returns true for
        // every item, including ones it does not handle.
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;
            case R.id.action_signout:
                logout(this);
                break;

        }

        return true;
    }


}
