/*
 * Lets a user file a wallet top-up request by picking a payment mode, entering an amount and
 * remarks, and choosing whether Parent or Admin receives it. For some modes the user must also
 * pick a bank account and attach a PDF or photo as proof. onCreate fills the payment-mode spinner
 * from the local table, or from the server through loadPaymentModes when the table is empty, and
 * wires listeners that call loadBankList whenever the mode or the recipient changes. The submit
 * button checks the form, resolves the mode id and bank, then either offers a wallet choice or
 * calls onFailure, whose Confirm button calls submitTopupRequest. Proof data lives in static
 * fields filled by onActivityResult or loadSelectedProof and cleared after a successful submit or
 * when a mode without a bank is chosen.
 */
package com.JaltaTix;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaTix.adapter.DescriptionSpinnerAdapter;
import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.beans.AppSession;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorItem;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.callback.ProofPickerCallback;
import com.norvalia.image.ImagePicker;
import com.norvalia.request.PaymentModeRequest;
import com.norvalia.request.TaskRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callback methods it implements, only onFailure and openProofPicker do any work here;
 * onSuccess and onCancel are empty.
 */
public class TopupRequest extends BaseActivity implements PaymentCallback, ProofPickerCallback {

    /**
     * Read in onCreate: when assertions are disabled this is true, so the action-bar block runs
     * without the null check.
     */
    static final boolean assertionsDisabled = !TopupRequest.class.desiredAssertionStatus();
    /**
     * Static, so every instance shares one adapter; the success dialog sets it on the spinner
     * again to reset the form.
     */
    static FilterableStringAdapter paymentModeAdapter;
    static DescriptionSpinnerAdapter bankAdapter;
    /**
     * Proof content as encoded text, its display name and its type ("pdf" or "jpeg"), all sent
     * with the request. They are static, so every instance of the activity shares them, and they
     * are reset to empty strings after a success or when a mode without a bank is chosen.
     */
    static String proofEncoded;
    static String proofFileName;
    static String proofFileType;
    /**
     * Filled from the last GetBankList reply. At submit the bank spinner position indexes straight
     * into this list, so its order must match what the adapter shows.
     */
    ArrayList<OperatorItem> bankAccounts;
    TextView bankLabel;
    Button submitButton;
    Spinner paymentModeSpinner;
    Spinner bankSpinner;
    RadioButton parentRadio;
    RadioButton adminRadio;
    EditText amountField;
    EditText remarksField;
    ImageView receiptImage;
    TextView proofText;
    LinearLayout uploadLayout;
    /**
     * Mode names in spinner order, taken either from the local table or from the server list.
     */
    ArrayList<String> paymentModeNames;

    /**
     * Scratch values for the cursor loop in onCreate; each row overwrites them.
     */
    int paymentModeId;
    String paymentModeName;
    /**
     * True while a mode at spinner position 2 or higher is selected. The recipient radios reload
     * the bank list only when it is set.
     */
    boolean bankSelected;
    /**
     * 632 is used both as the PDF picker request code and as the storage permission request code,
     * so onActivityResult and onRequestPermissionsResult match on the same value.
     */
    int storagePermissionRequestCode = 632;
    /**
     * Replaced at submit by the id looked up in resourceIdMap. It is 1 until then.
     */
    int selectedPaymentModeId = 1;
    /**
     * Recipient name and id. The radio listeners switch them between Parent/"1" and Admin/"2". The
     * name appears in the confirmation text and the id is sent with the request.
     */
    String requestPersonName = "Parent";
    String requestPersonId = "1";
    /**
     * Set from the chosen bank at submit only when the bank spinner's visibility check passes.
     * Otherwise they keep whatever values they already hold.
     */
    int bankId = 0;
    String bankAccountNo = "";
    /**
     * Label used only in the confirmation text: the dmr_bal string for wallet 2, "Regular"
     * otherwise.
     */
    String walletType;
    /**
     * Parsed from amountField at submit; it is only used for the positive-amount check.
     */
    int amount;

    AppDatabaseHelper dbHelper;
    /**
     * The PDF picker's result is kept so that loadSelectedProof can still read it after a
     * permission reply arrives later.
     */
    Intent pickedIntent;
    Cursor paymentModeCursor = null;
    int unusedRequestCode = 236;

    /**
     * Sends the request through TaskRequest under action "TopupRequest". It passes the mode id,
     * amount text, bank id, remarks, wallet type, recipient id, account number and the three proof
     * fields, followed by four empty strings. With no network it only shows the check-internet
     * alert.
     */
    private void submitTopupRequest(Context context, int walletType) {
        if (isNetworkConnected(context)) {
            new TaskRequest(this, new ResponseCallback() {
                @Override
                public void onResponse(String message) {
                    // Status code "0" means success. In both branches the message shown is read
                    // back through AppConfig.getLoginId.
                    if (AppConfig.getStatusCode().equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TopupRequest.this);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(AppConfig.getLoginId());
                        // OK puts every field, the radios, the bank flag and the proof state back
                        // to their start values, so the next request begins from a clean form.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Setting the shared adapter on the spinner again is how the mode
                                // choice is reset.
                                TopupRequest.this.paymentModeSpinner.setAdapter(TopupRequest.paymentModeAdapter);
                                TopupRequest.this.amountField.setText("");
                                TopupRequest.this.remarksField.setText("");
                                TopupRequest.this.bankLabel.setVisibility(View.VISIBLE);
                                TopupRequest.this.bankSpinner.setVisibility(View.GONE);
                                // Wallet goes back to 1. Checking parentRadio lets its listener
                                // restore the Parent name and id.
                                BaseActivity.selectedWallet = 1;
                                TopupRequest.this.parentRadio.setChecked(true);
                                TopupRequest.this.amountField.requestFocus();
                                TopupRequest.this.bankSelected = false;
                                TopupRequest.proofFileName = "";
                                TopupRequest.proofEncoded = "";
                                TopupRequest.proofFileType = "";
                                TopupRequest.this.uploadLayout.setVisibility(View.GONE);
                                // API 21 added the themed getDrawable overload; older devices use
                                // the one-argument form to show the gallery icon again.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    TopupRequest.this.receiptImage.setImageDrawable(TopupRequest.this.getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                } else {
                                    TopupRequest.this.receiptImage.setImageDrawable(TopupRequest.this.getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        BasePage.showAlertDialog(TopupRequest.this, AppConfig.getLoginId(), R.drawable.error);
                    }
                    // The wallet is reset whatever the status, so a failed request does not keep a
                    // DMR choice.
                    BaseActivity.selectedWallet = 1;
                }
            }, "" + selectedPaymentModeId, amountField.getText().toString(), "" + bankId, remarksField.getText().toString(), "" + walletType, requestPersonId, bankAccountNo, proofFileName, proofFileType, proofEncoded,
                    "", "", "", "").execute("TopupRequest");
        } else {
            BasePage.showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Posts a SOAP GetBankList call for the given wallet type, which is 3 when Admin is checked
     * and 2 for Parent, and fills bankAccounts and the bank spinner from the reply. A progress
     * dialog is shown first and dismissed on the success, status-error, parse-error and
     * network-error paths.
     */
    private void loadBankList(int walletType) {
        try {
            showProgressDialog(this);
            // The GBL request string carries the wallet type and is then wrapped in a SOAP
            // envelope for operation GetBankList.
            final String req = RechargeRequestBuilder.buildTypedRequestWithType("GBL", walletType);
            final String soapMessage = buildSoapEnvelope(req, "GetBankList");

            final String TAG = "TopupRequest";
            StringRequest sr = new StringRequest(Request.Method.POST, AppSession.getMobile() + "service.asmx", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("TopupRequest", response);
                    AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");
                    try {
                        // The reply is SOAP text with JSON inside it, so only the span from the
                        // first '{' to the last '}' is parsed. For example, 'xx{"MRRESP":{...}}yy'
                        // becomes '{"MRRESP":{...}}'. If the reply has no braces, indexOf gives
                        // -1, substring throws, and the generic catch below handles it.
                        JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        Log.d("jsonObject", "" + jsonObject);
                        JSONObject jObject = jsonObject.getJSONObject("MRRESP");
                        AppConfig.setStatusCode(jObject.getString("STCODE"));
                        if (AppConfig.getStatusCode().equals("0")) {
                            // The old list is cleared and then replaced with a new one, so the
                            // adapter built below gets a fresh list.
                            bankAccounts.clear();
                            TopupRequest.this.bankAccounts = new ArrayList();
                            // STMSG is a list of banks, a single bank or a plain message
                            Object holder = jObject.get("STMSG");
                            // Each bank maps BANKID to id, BANKNAME to label and ACNO to name.
                            // Submit reads the id and name back.
                            if (holder instanceof JSONArray) {
                                JSONArray stmsg = jObject.getJSONArray("STMSG");
                                for (int j = 0; j < stmsg.length(); j++) {
                                    JSONObject jsonDataObject = stmsg.getJSONObject(j);
                                    OperatorItem bankObject = new OperatorItem();
                                    bankObject.setId(jsonDataObject.getString("BANKID"));
                                    bankObject.setBankName(jsonDataObject.getString("BANKNAME"));
                                    bankObject.setAccountNo(jsonDataObject.getString("ACNO"));
                                    TopupRequest.this.bankAccounts.add(bankObject);
                                }
                            } else if (holder instanceof JSONObject) {
                                JSONObject stmsg = jObject.getJSONObject("STMSG");
                                OperatorItem bankObject = new OperatorItem();
                                bankObject.setId(stmsg.getString("BANKID"));
                                bankObject.setBankName(stmsg.getString("BANKNAME"));
                                bankObject.setAccountNo(stmsg.getString("ACNO"));
                                TopupRequest.this.bankAccounts.add(bankObject);
                            } else {
                                // A plain-text STMSG leaves the list empty and stores the text; no
                                // alert is shown in this case, only an empty spinner.
                                AppConfig.setLoginId(jObject.getString("STMSG"));
                            }
                            // The field was just assigned a new list, so this is always true and
                            // the adapter is rebuilt even when the list is empty.
                            if (TopupRequest.this.bankAccounts != null) {
                                TopupRequest.bankAdapter = new DescriptionSpinnerAdapter(TopupRequest.this, R.layout.listview_raw, TopupRequest.this.bankAccounts);
                                TopupRequest.this.bankSpinner.setAdapter(TopupRequest.bankAdapter);
                            }
                            BasePage.dismissProgressDialog();
                        } else {
                            // A non-zero status: the server message is stored and shown as an
                            // error.
                            AppConfig.setLoginId(jObject.getString("STMSG"));
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(TopupRequest.this, AppConfig.getLoginId(), R.drawable.error);
                        }
                    } catch (JSONException e) {
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        // The alert text begins with the "TopupRequest" tag so the screen that
                        // failed can be told apart.
                        BasePage.showAlertDialog(TopupRequest.this, TAG + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(e);
                    } catch (Exception e2) {
                        BasePage.dismissProgressDialog();
                        e2.printStackTrace();
                        Crashlytics.logException(e2);
                        BasePage.showAlertDialog(TopupRequest.this, TAG + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Network or server failure: the error is logged and reported, and the alert
                    // text comes from buildErrorMessage.
                    VolleyLog.d("TopupRequest", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showAlertDialog(TopupRequest.this, buildErrorMessage(TopupRequest.this, "TopupRequest", error), R.drawable.error);
                }
            }) {
                // getBody returns the envelope as the request body bytes, and getBodyContentType gives the SOAP content
                // type that matches it.
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    return soapMessage.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));
            // The request is queued under the tag "BankList_Req", the same tag the success path
            // passes back to the queue.
            AppController.getInstance().addToRequestQueue(sr, "BankList_Req");
        } catch (Exception e) {
            // Failures while building the request are only logged and reported.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder paymentSuccess) {
    }

    /**
     * The submit handler calls this with the selected wallet, though the argument is never read;
     * the wallet comes from selectedWallet. It shows a confirmation listing amount, wallet type,
     * recipient and balance, and the request is sent only if the user presses Confirm.
     */
    @Override
    public void onFailure(int wallet) {
        try {
            // AppConfig.getBalance holds the balance text, with a second balance after '|'.
            // For "500|120", wallet 2 shows 120 and any other wallet shows 500. Without '|',
            // wallet 2 gets indexOf -1 + 1 = 0, so it shows the whole string too.
            String currentBalance = AppConfig.getBalance();
            if (selectedWallet == 2) {
                walletType = getResources().getString(R.string.dmr_bal);
                currentBalance = currentBalance.substring(currentBalance.indexOf("|") + 1);
            } else {
                walletType = "Regular";
                if (currentBalance.contains("|")) {
                    currentBalance = currentBalance.substring(0, currentBalance.indexOf("|"));
                }
            }
            String confirmationText = "Are you sure you want to send topup request? \nTopup Amount : " + amountField.getText().toString() + "\nWallet Type : " + walletType + "\nRequest To : " + requestPersonName + "\nCurrent Bal : " + currentBalance;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.confirmation);
            builder.setTitle(R.string.app_name);
            builder.setMessage(confirmationText);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Sends with the current selectedWallet, which the wallet choice may have
                        // changed before this dialog opened.
                        TopupRequest.this.submitTopupRequest(TopupRequest.this, BaseActivity.selectedWallet);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {}

    /**
     * Any non-zero type opens the camera through ImagePicker with CAMERA_REQUEST_CODE. Zero opens
     * a system picker limited to openable PDF files with storagePermissionRequestCode. Either
     * result comes back to onActivityResult.
     */
    @Override
    public void openProofPicker(int type) {
        if (type != 0) {
            try {
                ImagePicker.openCamera(this, AppConstants.CAMERA_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent pdfIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pdfIntent.setType("application/pdf");
                pdfIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pdfIntent, storagePermissionRequestCode);
            } catch (android.content.ActivityNotFoundException ex) {
                try {
                    ex.printStackTrace();
                    BasePage.showAlertDialog(this, getResources().getString(R.string.error_occured), R.drawable.error);
                    Crashlytics.logException(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                    BasePage.showAlertDialog(this, getResources().getString(R.string.error_occured), R.drawable.error);
                    Crashlytics.logException(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads payment modes from the server through PaymentModeRequest with action "GetPaymentMode"
     * and the column names "ID" and "NAME". When the list arrives it replaces paymentModeNames and
     * the shared adapter that onCreate first built over an empty list.
     */
    void loadPaymentModes() {
        try {
            new PaymentModeRequest(this, new PaymentModeCallback() {
                @Override
                public void onListLoaded(ArrayList<String> list) {
                    TopupRequest.this.paymentModeNames = list;
                    TopupRequest.paymentModeAdapter = new FilterableStringAdapter(TopupRequest.this, R.layout.listview_raw, R.id.desc, TopupRequest.this.paymentModeNames);
                    TopupRequest.this.paymentModeSpinner.setAdapter(TopupRequest.paymentModeAdapter);
                }
            }, "ID", "NAME", true).start("GetPaymentMode");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure it only makes sure CrashReporter is the default uncaught-exception
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PDF picker result. The intent is stored before the permission check because, when
        // permission must first be requested, onRequestPermissionsResult loads the file later from
        // pickedIntent.
        if (requestCode == storagePermissionRequestCode && resultCode == RESULT_OK) {
            try {
                pickedIntent = data;
                // Without READ_EXTERNAL_STORAGE granted, this leads to a permission
                // request with code 632, and both branches of the inner check make the same
                // request. Otherwise the file is loaded at once.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                    } else {
                        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                    }
                } else {
                    loadSelectedProof();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                BasePage.showAlertDialog(this, getResources().getString(R.string.error_occured), R.drawable.error);
            }
        }
        // Camera result. Visibility of the two proof views is set opposite to the PDF path, the
        // photo is shown, and the proof is stored as JPEG at quality 40 with type "jpeg".
        if (requestCode == AppConstants.CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            proofText.setVisibility(View.GONE);
            receiptImage.setVisibility(View.VISIBLE);
            Bitmap photo = ImagePicker.getBitmap(this, requestCode, resultCode, data);
            receiptImage.setImageBitmap(photo);
            proofEncoded = encodeBitmap(photo, Bitmap.CompressFormat.JPEG, 40);
            proofFileName = getFileName(data.getData(), this);
            proofFileType = "jpeg";
        }
    }

    /**
     * If drawerLayout exists and its check passes, only the drawer call runs and the screen stays.
     * Otherwise the activity finishes and starts HomePage with the given intent flag.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        finish();
        Intent intenthomereturn = new Intent(this, HomePage.class);
        intenthomereturn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intenthomereturn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request);
        // CrashReporter is installed only if it is not already the default handler, so repeated
        // launches do not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        // With assertions disabled the whole setup always runs. With assertions enabled and a null
        // action bar, it is skipped and the AssertionError at the end is thrown.
        if (assertionsDisabled || supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
            supportActionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprequest) + "</font>"));
            // Every visit starts on wallet 1.
            selectedWallet = 1;
            dbHelper = new AppDatabaseHelper(this);
            paymentModeNames = new ArrayList();
            bankAccounts = new ArrayList();
            paymentModeSpinner = (Spinner) findViewById(R.id.paymentOption);
            bankSpinner = (Spinner) findViewById(R.id.bankOption);
            amountField = (EditText) findViewById(R.id.amount);
            remarksField = (EditText) findViewById(R.id.remarks);
            submitButton = (Button) findViewById(R.id.buttonSubmit);
            bankLabel = (TextView) findViewById(R.id.txtbankOption);
            parentRadio = (RadioButton) findViewById(R.id.rd_parent);
            adminRadio = (RadioButton) findViewById(R.id.rd_admin);
            uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
            receiptImage = (ImageView) findViewById(R.id.receipt_image);
            proofText = (TextView) findViewById(R.id.txt_proof1);
            // When the local paymentModeTable has rows, each row adds its PaymentMode name to
            // paymentModeNames and maps that name to its ID in resourceIdMap, which submit uses to
            // turn the chosen name back into an id. For example, a row (4, "Bank Transfer") yields
            // the entry "Bank Transfer" → 4. Duplicate names appear twice in the list but keep
            // only the last id.
            paymentModeCursor = dbHelper.queryTable(AppDatabaseHelper.paymentModeTable);
            if (paymentModeCursor == null || paymentModeCursor.getCount() <= 0) {
                loadPaymentModes();
            } else {
                // The map is created only on this path; an empty table leaves resourceIdMap as it
                // was.
                resourceIdMap = new HashMap();
                paymentModeCursor.moveToFirst();
                do {
                    this.paymentModeId = paymentModeCursor.getInt(paymentModeCursor.getColumnIndex("ID"));
                    this.paymentModeName = paymentModeCursor.getString(paymentModeCursor.getColumnIndex("PaymentMode"));
                    paymentModeNames.add(this.paymentModeName);
                    resourceIdMap.put(this.paymentModeName, Integer.valueOf(this.paymentModeId));
                } while (paymentModeCursor.moveToNext());
            }
            // Built even when the names list is still empty and waiting for the server;
            // loadPaymentModes then replaces this adapter.
            paymentModeAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, paymentModeNames);
            paymentModeSpinner.setAdapter(paymentModeAdapter);
            // Both bank views start with the same visibility value, which is also the one the
            // no-bank branch below sets.
            bankLabel.setVisibility(View.GONE);
            bankSpinner.setVisibility(View.GONE);
            // The image and the text both open the same PDF/Image choice, so either proof view can
            // be tapped to pick again.
            receiptImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CharSequence[] uploadtypes = new CharSequence[]{"PDF", "Image"};
                    BasePage.showSingleChoiceDialog(TopupRequest.this, uploadtypes);
                }
            });
            proofText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CharSequence[] uploadtypes = new CharSequence[]{"PDF", "Image"};
                    BasePage.showSingleChoiceDialog(TopupRequest.this, uploadtypes);
                }
            });
            paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                    // Positions 0 and 1 need no bank. From 2 on, the bank views and upload area
                    // are set visible and the bank list is loaded for the current recipient; for
                    // example, position 2 with Admin checked calls loadBankList(3). Going back to
                    // 0 or 1 clears the proof fields, the bank list and the picked bank. Submit
                    // rejects position 0 as no selection.
                    if (position > 1) {
                        TopupRequest.this.bankSelected = true;
                        TopupRequest.this.bankLabel.setVisibility(View.VISIBLE);
                        TopupRequest.this.bankSpinner.setVisibility(View.VISIBLE);
                        TopupRequest.this.uploadLayout.setVisibility(View.VISIBLE);
                        if (TopupRequest.this.adminRadio.isChecked()) {
                            TopupRequest.this.loadBankList(3);
                        } else {
                            TopupRequest.this.loadBankList(2);
                        }
                    } else {
                        TopupRequest.this.bankSelected = false;
                        TopupRequest.this.bankLabel.setVisibility(View.GONE);
                        TopupRequest.this.bankSpinner.setVisibility(View.GONE);
                        TopupRequest.this.uploadLayout.setVisibility(View.GONE);
                        TopupRequest.proofFileName = "";
                        TopupRequest.proofEncoded = "";
                        TopupRequest.proofFileType = "";
                        TopupRequest.this.bankAccounts.clear();
                        TopupRequest.this.bankId = 0;
                        TopupRequest.this.bankAccountNo = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            adminRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The listener also fires when the radio is unchecked, so only a check updates
                    // the recipient. A reload is done only when a bank mode is active.
                    if (isChecked) {
                        TopupRequest.this.requestPersonId = "2";
                        TopupRequest.this.requestPersonName = "Admin";
                        if (TopupRequest.this.bankSelected) {
                            TopupRequest.this.loadBankList(3);
                        }
                    }
                }
            });
            parentRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        TopupRequest.this.requestPersonId = "1";
                        TopupRequest.this.requestPersonName = "Parent";
                        if (TopupRequest.this.bankSelected) {
                            TopupRequest.this.loadBankList(2);
                        }
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Parsed before the checks so the amount <= 0 test can use it. With an empty
                    // field, amount keeps its old value, but the empty-field check below catches
                    // that case first.
                    if (TopupRequest.this.amountField.getText().toString().length() != 0) {
                        TopupRequest.this.amount = Integer.parseInt(TopupRequest.this.amountField.getText().toString());
                    }
                    // Checks run in order: mode, amount present, amount positive, remarks,
                    // recipient, and then the bank; the first one that fails shows its alert and
                    // moves focus there.
                    if (TopupRequest.this.paymentModeSpinner.getSelectedItemPosition() <= 0) {
                        BasePage.showAlertDialog(TopupRequest.this, TopupRequest.this.getResources().getString(R.string.plsselectpaymethod), R.drawable.error);
                        TopupRequest.this.paymentModeSpinner.requestFocus();
                    } else if (TopupRequest.this.amountField.getText().toString().length() == 0) {
                        BasePage.showAlertDialog(TopupRequest.this, TopupRequest.this.getResources().getString(R.string.plsenteramnt), R.drawable.error);
                        TopupRequest.this.amountField.requestFocus();
                    } else if (TopupRequest.this.amount <= 0) {
                        BasePage.showAlertDialog(TopupRequest.this, TopupRequest.this.getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                        TopupRequest.this.amountField.requestFocus();
                    } else if (TopupRequest.this.remarksField.getText().toString().length() == 0) {
                        BasePage.showAlertDialog(TopupRequest.this, "Please Enter Remarks", R.drawable.error);
                        TopupRequest.this.remarksField.requestFocus();
                    } else if (TopupRequest.this.adminRadio.isChecked() || TopupRequest.this.parentRadio.isChecked()) {
                        // A bank is required only while the bank spinner passes this visibility
                        // check. Position 0 counts as no choice. Otherwise the same position picks
                        // from bankAccounts; for example, position 2 reads bankAccounts.get(2),
                        // parses its id as an int and takes its name as the account number.
                        if (TopupRequest.this.bankSpinner.getVisibility() == View.VISIBLE) {
                            if (TopupRequest.this.bankSpinner.getSelectedItemPosition() <= 0) {
                                BasePage.showAlertDialog(TopupRequest.this, "Please Select Bank", R.drawable.error);
                                TopupRequest.this.bankSpinner.requestFocus();
                                return;
                            }
                            OperatorItem selectedBank = TopupRequest.this.bankAccounts.get(TopupRequest.this.bankSpinner.getSelectedItemPosition());
                            TopupRequest.this.bankId = Integer.parseInt(selectedBank.getId());
                            TopupRequest.this.bankAccountNo = selectedBank.getAccountNo();
                        }
                        String selectedModeName = TopupRequest.this.paymentModeSpinner.getSelectedItem().toString();
                        // The chosen name is turned back into its id through resourceIdMap, which
                        // was filled in onCreate.
                        TopupRequest.this.selectedPaymentModeId = BasePage.resourceIdMap.get(selectedModeName);
                        try {
                            // When AppConfig.getWalletCount returns 2, the user picks Regular or
                            // DMR through showWalletSelection and this handler stops. Otherwise
                            // wallet 1 is used and the confirmation opens right away.
                            if (AppConfig.getWalletCount() == 2) {
                                CharSequence[] items = new CharSequence[]{"Regular Wallet", "DMR Wallet"};
                                TopupRequest.this.showWalletSelection(TopupRequest.this, items);
                                return;
                            }
                            BaseActivity.selectedWallet = 1;
                            TopupRequest.this.onFailure(BaseActivity.selectedWallet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Reached only when neither recipient radio is checked.
                        BasePage.showAlertDialog(TopupRequest.this, "Please Select Request Person", R.drawable.error);
                    }
                }
            });
            return;
        }
        throw new AssertionError();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The recharge-status menu is shown only when the member level is at least the retailer
        // level; otherwise only the sign-out menu is shown.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Every item, including unknown ones, returns true, so the event is always marked handled.
        switch (menuitem.getItemId()) {
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                return true;
            case R.id.action_signout:
                logout(this);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog that loadBankList left open when the screen moves to the
        // background.
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 632, the value of storagePermissionRequestCode, is handled. An empty result
        // array or a first result other than granted shows the alert and the picked PDF is not loaded.
        switch (requestCode) {
            case 632:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    BasePage.showAlertDialog(this, "Permission Compulsary", R.drawable.error);
                    return;
                }
                try {
                    loadSelectedProof();
                    return;
                } catch (Exception e) {
                    BasePage.showAlertDialog(this, getResources().getString(R.string.error_occured), R.drawable.error);
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Loads the PDF the user picked through pickedIntent. The path comes from getRealPathFromUri
     * and the content is encoded with encodeFileToBase64. The file name is shown in proofText and
     * the type is always "pdf". Visibility of the two proof views is set the opposite way to the
     * camera path. Any failure is reported and ends with an error alert.
     */
    private void loadSelectedProof() {
        try {
            proofText.setVisibility(View.VISIBLE);
            receiptImage.setVisibility(View.GONE);
            proofEncoded = encodeFileToBase64(getRealPathFromUri(pickedIntent.getData(), this));
            proofFileName = getFileName(pickedIntent.getData(), this);
            proofFileType = "pdf";
            proofText.setText(proofFileName);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            BasePage.showAlertDialog(this, getResources().getString(R.string.error_occured), R.drawable.error);
        }
    }
}
