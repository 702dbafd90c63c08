/*
 * Lets the user debit money from a chosen member. The firm is picked from an autocomplete list,
 * and a wallet is either fixed or chosen through a chooser. The member's balance and outstanding
 * are then fetched from the server before the debit can be confirmed. Picking a firm fills
 * firmName, firmMobile and firmCode, then onFailure sets the balance label and calls
 * loadMemberOutstanding, whose success sets walletSelected. The submit button validates the
 * inputs, requires walletSelected and shows a confirmation; only CONFIRM sends the MemberDebit
 * request. A successful result clears the form and resets the wallet state for the next debit.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.JaltaTix.adapter.FirmSearchAdapter;
import com.JaltaTix.listener.PaymentCallback;
import com.norvalia.beans.AppSession;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.OutstandingDetails;
import com.norvalia.callback.ListResponseCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TransactionListRequest;
import com.norvalia.request.TransactionRequest;

import java.util.ArrayList;

public class memberdebit extends BaseActivity implements PaymentCallback {

    Button submitButton;
    AutoCompleteTextView firmInput;
    EditText smspinInput,amountInput,reasonInput;
    TextInputLayout smspinLayout;
    /**
     * Replaced in onCreate by the result of getFirmList; when that result is null no adapter is
     * attached, so the autocomplete offers no suggestions.
     */
    ArrayList<ItemRecord> firmList = null;
    AppDatabaseHelper helperLib;
    FirmSearchAdapter firmAdapter;
    AlertDialog.Builder confirmDialog,resultDialog;
    /**
     * Parsed on each submit and kept as a field because the confirmation message and the
     * MemberDebit request read it later, after the click handler has returned.
     */
    double amount;
    LinearLayout detailLayout;
    TextView nameView,mobileView,balanceView,outstandingView,mcodeView,balanceLabelView;
    /**
     * firmCode starts empty so the submit check rejects a debit until a firm has been picked from
     * the suggestions; typing a name without selecting a suggestion leaves firmCode unchanged.
     */
    String firmName,firmMobile,firmCode = "",balanceLabel;
    /** The firm box's text when the firm was picked; firmCode counts only while the box still holds it. */
    String pickedFirmText = "";
    /**
     * Gate for the confirmation dialog: set only when the outstanding lookup succeeds, and cleared
     * when a firm is picked and when the user acknowledges a successful debit.
     */
    boolean walletSelected = false;
    /**
     * Fetches the balance and outstanding for firmCode in the given wallet and shows them in the
     * detail panel. Without a network connection an alert is shown and walletSelected keeps its
     * value. The ctx parameter is not read; the activity itself is passed to the request.
     */
    private void loadMemberOutstanding(final Context ctx, final int walletType) {
        if (isNetworkConnected(this)) {
            TransactionListRequest memberRequest = new TransactionListRequest(this, new ListResponseCallback() {
                @Override
                public void onResult(ArrayList<OutstandingDetails> lst) {
                    // Status "0" counts as success. The first record in lst supplies the figures:
                    // its getBalance() value is shown as the balance and its getOutstanding() value as
                    // the outstanding.
                    if (AppConfig.getStatusCode().equals("0")) {
                        walletSelected = true;
                        balanceLabelView.setText(balanceLabel);
                        nameView.setText(firmName);
                        mobileView.setText(firmMobile);
                        balanceView.setText(lst.get(0).getBalance());
                        mcodeView.setText(firmCode);
                        outstandingView.setText(lst.get(0).getOutstanding());
                        detailLayout.setVisibility(View.VISIBLE);
                    } else {
                        // On any other status the message held in AppConfig.getLoginId() is shown,
                        // and the panel and walletSelected stay as they were.
                        showAlertDialog(memberdebit.this, AppConfig.getLoginId(), R.drawable.error);
                    }
                }
            },firmCode,walletType,"MEMBERID","MEMBERCODE","FIRMNAME", "REFILL","RECEIVED","DEBIT", "OUTSTANDING");
            memberRequest.execute("GetMemberOutstanding");
        } else {
            showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }
    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder paymentResponse) {

    }

    /**
     * Acts as the step that runs once a wallet is set. The walletId argument is ignored and the
     * inherited selectedWallet decides the label: 2 gives the DMR balance label and any other
     * value the regular one. The outstanding is then loaded for that wallet. Exceptions are
     * printed and swallowed, leaving walletSelected unchanged.
     */
    @Override
    public void onFailure(int walletId) {
        try {
            if(selectedWallet==2)
                balanceLabel = getResources().getString(R.string.dmr_bal);
            else
                balanceLabel = getResources().getString(R.string.balance);

            loadMemberOutstanding(memberdebit.this,selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * When drawerLayout exists and its isDrawerOpen(Gravity.START) check holds, closeDrawer(Gravity.START) is called.
     * Otherwise the screen finishes and HomePage is started with FLAG_ACTIVITY_CLEAR_TOP, so an
     * existing HomePage instance is brought forward instead of a new one being stacked.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            finish();
            Intent i = new Intent(memberdebit.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberdebit);
        // Installs CrashReporter as the default handler only if it is not already one, so
        // recreating the activity does not replace it.
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.JaltaTix.crash.CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new com.JaltaTix.crash.CrashReporter(this));
        }

        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_mdebit) + "</font>"));

        detailLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        // Hidden until a member's details load; INVISIBLE keeps the panel's space in the layout,
        // while the reset after a successful debit uses GONE.
        detailLayout.setVisibility(View.INVISIBLE);

        submitButton = (Button) findViewById(R.id.button);
        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        smspinInput = (EditText) findViewById(R.id.smspin);
        amountInput = (EditText)findViewById(R.id.topup_amnt);
        reasonInput = (EditText)findViewById(R.id.reason);
        smspinLayout = (TextInputLayout)findViewById(R.id.memberdebit_smspin);
        firmList = new ArrayList<ItemRecord>();
        helperLib = new AppDatabaseHelper(this);

        nameView = (TextView)findViewById(R.id.topup_name);
        mobileView = (TextView)findViewById(R.id.topup_mob);
        balanceView = (TextView)findViewById(R.id.topup_bal);
        outstandingView = (TextView)findViewById(R.id.topup_outstanding);
        mcodeView = (TextView)findViewById(R.id.topup_mcode);
        balanceLabelView = (TextView)findViewById(R.id.txt_bal);
        firmInput.requestFocus();
        confirmDialog = new AlertDialog.Builder(memberdebit.this);
        resultDialog = new AlertDialog.Builder(memberdebit.this);
        // The SMS pin field is shown only when AppConfig.getCommissionRate() equals "TRUE",
        // ignoring case. The same check decides whether the submit handler validates the pin and
        // whether the reset clears it.
        if(AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
            smspinLayout.setVisibility(View.VISIBLE);
            smspinInput.setVisibility(View.VISIBLE);
        }else{
            smspinLayout.setVisibility(View.GONE);
            smspinInput.setVisibility(View.GONE);
        }
        firmList = getFirmList(this,"");
        if (firmList != null) {
            firmAdapter = new FirmSearchAdapter(this, R.layout.autocompletetextview_layout, firmList);
            // Suggestions appear only after three characters have been typed.
            firmInput.setThreshold(3);
            firmInput.setAdapter(firmAdapter);
        }

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(firmAdapter.getCount() > 0) {
                    hideKeyboard(memberdebit.this);
                    ItemRecord firm = firmAdapter.getItemAt(position);
                    firmName = firm.getFirmName();
                    firmMobile = firm.getMobileNo();
                    firmCode = firm.getMemberCode();
                    pickedFirmText = firmInput.getText().toString();
                    walletSelected = false;
                    try {
                        // When getWalletCount() is 2 the user picks between the regular and DMR
                        // wallets. Otherwise wallet 1 is used and onFailure runs at once to load
                        // the outstanding.
                        if(AppConfig.getWalletCount() ==2){
                            final CharSequence[] items = {"Regular Wallet", "DMR Wallet"};
                            showWalletSelection(memberdebit.this,items);
                        }else{
                            selectedWallet =1;
                            onFailure(selectedWallet);
                        }
                    } catch (Exception e) {
                        // An exception here only reinstalls the crash reporter; no details are
                        // loaded for the picked firm.
                        Thread.setDefaultUncaughtExceptionHandler(new com.JaltaTix.crash.CrashReporter(memberdebit.this));
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The amount is parsed only when the field is non-empty, so the empty-field check
                // below reports a missing amount instead of hitting a parse error; text that is no
                // number, such as ".", counts as 0 for the amount check.
                if(amountInput.getText().toString().length() !=0){
                    try {
                        amount = Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                // Checks run in order: firm, amount present, reason, then amount value. The first
                // failure shows its alert and focuses that field. For example, an amount of "0"
                // passes the empty check and is then rejected by amount<=0.
                if(firmInput.getText().toString().length() == 0)
                {
                    showAlertDialog(memberdebit.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmInput.requestFocus();
                }
                else if(amountInput.getText().toString().length() == 0)
                {
                    showAlertDialog(memberdebit.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                }else if(reasonInput.getText().toString().length() == 0)
                {
                    showAlertDialog(memberdebit.this, getResources().getString(R.string.plsenterreason), R.drawable.error);
                    reasonInput.requestFocus();
                }
                else if(amount<=0)
                {
                    showAlertDialog(memberdebit.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                }
                else
                {
                    // firmCode is set only by choosing a suggestion, so free text typed into
                    // firmInput, or typed over a picked firm, does not count as a firm.
                    if (firmCode.isEmpty() || firmCode == null || !firmInput.getText().toString().equals(pickedFirmText)) {
                        BasePage.showAlertDialog(memberdebit.this, "Firm name is not Valid", R.drawable.error);

                        firmInput.requestFocus();
                        return;
                    }
                    else
                    {
                        if(AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
                            String pin = smspinInput.getText().toString();
                            // Returns early on a bad pin, so no confirmation is shown.
                            if (!validateSmsPin(pin)) {
                                BasePage.showAlertDialog(memberdebit.this, BasePage.pinErrorMessage, R.drawable.error);
                                smspinInput.requestFocus();
                                return;
                            }
                        }
                    }
                    final String reason = reasonInput.getText().toString();
                    // The confirmation is offered only after the outstanding has been loaded for a
                    // wallet; otherwise the user is asked to select a wallet.
                    if(walletSelected) {
                        // The message repeats the member code, the typed firm text, the amount,
                        // and the balance label with the figure from the panel. Because amount is
                        // a double, an entry of 150 shows as "Amount : 150.0".
                        String confirmMsg = "Are you sure you want transfer money? \n"+
                                "MCode : "+firmCode + "\n"+
                                "Firm : "+ firmInput.getText() + "\n"+
                                "Amount : "+amount + "\n"+
                                balanceLabel + " : "+ balanceView.getText();
                        confirmDialog.setTitle(R.string.app_name);
                        confirmDialog.setIcon(R.drawable.confirmation);
                        confirmDialog.setMessage(confirmMsg);
                        // Only this positive button sends the debit; the request carries firmCode,
                        // amount, selectedWallet and the reason captured when submit was pressed.
                        confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (isNetworkConnected(memberdebit.this)) {
                                        TransactionRequest debitRequest = new TransactionRequest(memberdebit.this, new ResponseCallback() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Status "0" means success: the result dialog shows
                                                // the message held in AppConfig.getLoginId(), and
                                                // sendBalanceUpdate runs before the dialog is shown.
                                                if (AppConfig.getStatusCode().equals("0")) {
                                                    resultDialog.setTitle(R.string.app_name);
                                                    resultDialog.setMessage(AppConfig.getLoginId());
                                                    resultDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Acknowledging success clears the stored message,
                                                            // the inputs and the panel. It resets the wallet to
                                                            // 1 and walletSelected to false, so the next debit
                                                            // must pick a firm and load its outstanding again.
                                                            AppConfig.setLoginId("");
                                                            firmInput.setText("");
                                                            amountInput.setText("");
                                                            reasonInput.setText("");
                                                            if(AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")){
                                                                smspinInput.setText("");
                                                            }
                                                            detailLayout.setVisibility(View.GONE);
                                                            selectedWallet = 1;
                                                            firmInput.requestFocus();
                                                            walletSelected = false;
                                                        }
                                                    });
                                                    sendBalanceUpdate(memberdebit.this, false);
                                                    // Not cancelable, so the reset in the OK handler
                                                    // cannot be skipped by dismissing the dialog.
                                                    resultDialog.setCancelable(false);
                                                    resultDialog.show();
                                                    // selectedWallet goes back to 1 after a success; a
                                                    // failure keeps the wallet the panel shows.
                                                    selectedWallet = 1;
                                                } else {
                                                    showAlertDialog(memberdebit.this, AppConfig.getLoginId(), R.drawable.error);
                                                }

                                            }
                                        },firmCode,amount,selectedWallet,reason,"","BALANCE","DISCOUNT","TRUE");
                                        debitRequest.execute("MemberDebit");
                                    } else {
                                        showAlertDialog(memberdebit.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    Thread.setDefaultUncaughtExceptionHandler(new com.JaltaTix.crash.CrashReporter(memberdebit.this));
                                }
                            }

                        });
                        // Cancelling only dismisses the dialog; the entered values and loaded
                        // details stay for another attempt.
                        confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                firmInput.requestFocus();
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }else{
                        showAlertDialog(memberdebit.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                    }

                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // At or above AppConstants.maxLevel the menu_rt menu is used, otherwise only the
        // sign-out menu; settingList.onCreate also sets both levels from AppConfig.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item is reported as handled by returning true, including unknown ids.
        switch (id) {
            case R.id.action_recharge_status:
                fetchLastRecharge(memberdebit.this);
                break;
            case R.id.action_signout:
                logout(this);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Dismisses any progress dialog when the screen pauses, so a pending request's dialog is not
     * left showing over a backgrounded activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
