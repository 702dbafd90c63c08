/*
 * Records a payment voucher against a member firm. The user picks a firm from an autocomplete
 * list, which sends a GetMemberOutstanding request that fills a details panel and marks the member
 * as loaded. Only after that load does the submit button send a MemberVoucherEntry request with
 * the reference number, amount, date, remarks and wallet type. The chosen date lives in static
 * fields shared by the date picker and the submit handler, and is checked against the date
 * captured at start. A link opens the voucher report input screen, and Back returns to the home
 * page.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.JaltaTix.adapter.FirmSearchAdapter;
import com.JaltaTix.listener.PaymentCallback;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.OutstandingDetails;
import com.norvalia.callback.ListResponseCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;
import com.norvalia.request.TransactionListRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class VoucherEntry extends BaseActivity implements PaymentCallback {
    /**
     * True when assertions are disabled for this class; when false, onCreate throws AssertionError
     * if there is no action bar.
     */
    static final boolean assertionsDisabled;
    /**
     * Static, so the date listener and submit handler both reach it; shows the date as
     * day/month/year.
     */
    static TextView voucherDateView;
    /**
     * Date chosen by the user, with the month stored one-based (January is 1), so it is reduced by
     * one before being handed to DatePickerDialog.
     */
    static int selectedYear;
    static int selectedMonth;
    static int selectedDay;
    /**
     * Date captured in onCreate and again after a successful submit; passed with the selected date
     * to validateDateRange.
     */
    static int initialYear;
    static int initialMonth;
    static int initialDay;
    AutoCompleteTextView firmSearchView;
    FirmSearchAdapter firmSearchAdapter;
    EditText refNoEdit;
    EditText amountEdit;
    EditText remarksEdit;
    Button submitButton;
    TextView removeVoucherLink;
    /**
     * Firm suggestions fetched once in onCreate; when the fetch returns null, no adapter is
     * attached and the autocomplete offers nothing.
     */
    ArrayList<ItemRecord> firmList = null;
    String memberName;
    String memberMobile;
    TextView memberNameView;
    TextView memberMobileView;
    TextView memberBalanceView;
    TextView memberCodeView;
    TextView outstandingView;
    LinearLayout memberDetailsLayout;
    TextView balanceView;
    /**
     * Parsed from the amount box on each submit; left unchanged when the box is empty.
     */
    int amountValue;
    String amountText = "";
    Calendar calendar;
    String refNoText = "";
    String remarksText = "";
    String dateText = "";
    String voucherDate;
    /**
     * Code of the firm picked from the suggestions; empty until an item is chosen and again after
     * a saved voucher, and sent as the member id in both requests.
     */
    String memberId = "";
    /**
     * The firm box's text when the firm was picked; submit takes memberId only while the box
     * still holds it.
     */
    String pickedFirmText = "";
    /**
     * Set when GetMemberOutstanding returns status "0" and cleared by a new pick and a saved
     * voucher; submit refuses to send the voucher until it is true.
     */
    boolean memberDetailsLoaded = false;
    private DatePickerDialog datePickerDialog;

    /**
     * Requests the outstanding figures for memberId and, on status "0", fills and shows the
     * details panel. The context argument is not read; the wallet type goes into the request. The
     * first result record supplies the balance through getBalance and the outstanding through
     * getOutstanding. On any other status the text from AppConfig.getLoginId() is shown as an error.
     */
    private void loadMemberOutstanding(final Context activity, final int appType) {
        if (BasePage.isNetworkConnected(VoucherEntry.this)) {
            TransactionListRequest request = new TransactionListRequest(VoucherEntry.this, new ListResponseCallback() {
                @Override
                public void onResult(ArrayList<OutstandingDetails> resultList) {
                    // The status comes from AppConfig, not from resultList; resultList.get(0) is
                    // read only when the status is "0".
                    String responseStatus = AppConfig.getStatusCode();
                    if (responseStatus.equals("0")) {
                        memberDetailsLoaded = true;
                        // Wallet type 2 labels the balance as DMR; any other value uses the
                        // standard balance label.
                        if (BaseActivity.appType == 2) {
                            balanceView.setText("DMR Bal");
                        } else {
                            balanceView.setText(R.string.balance);
                        }
                        memberNameView.setText(memberName);
                        memberMobileView.setText(memberMobile);
                        memberBalanceView.setText(resultList.get(0).getBalance());
                        memberCodeView.setText(memberId);
                        outstandingView.setText(resultList.get(0).getOutstanding());
                        memberDetailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        BasePage.showAlertDialog(VoucherEntry.this, AppConfig.getLoginId(), R.drawable.error);
                    }
                }
            }, memberId, appType, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING");
            // The action name selects the server operation; the column names passed above describe
            // the fields requested.
            request.execute("GetMemberOutstanding");
        } else {
            BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Empty; a successful payment result triggers nothing here.
     */
    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder payment) {
    }

    /**
     * Reloads the member's outstanding for the current appType; the int argument is ignored. The
     * firm selection handler calls this directly once the wallet type is set to 1.
     */
    @Override
    public void onFailure(final int wallet) {
        try {
            // Exceptions are printed and swallowed, so a failed load leaves the details panel
            // hidden.
            loadMemberOutstanding(VoucherEntry.this, appType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * Closes an open navigation drawer first. Otherwise it returns to HomePage, with CLEAR_TOP
     * removing the screens stacked above it, and finishes this one.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent myIntent = new Intent(VoucherEntry.this, HomePage.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Wires the form: finds the views, seeds the date from today, loads the firm suggestions, and
     * attaches handlers for the report link, firm selection, date picker and submit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherentry);
        final ActionBar supportActionBar = getSupportActionBar();
        if (!assertionsDisabled && supportActionBar == null) {
            throw new AssertionError();
        }
        supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        supportActionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_voucher) + "</font>"));
        // The regular wallet is the default until a firm selection or wallet choice changes it.
        appType = 1;

        firmSearchView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        refNoEdit = (EditText) findViewById(R.id.refno);
        amountEdit = (EditText) findViewById(R.id.voucher_amount);
        remarksEdit = (EditText) findViewById(R.id.voucher_remarks);
        voucherDateView = (TextView) findViewById(R.id.setVoucherdate);
        submitButton = (Button) findViewById(R.id.voucher_button);
        removeVoucherLink = (TextView) findViewById(R.id.removeVoucher);
        balanceView = (TextView) findViewById(R.id.txt_bal);
        memberDetailsLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        // The panel stays hidden until a member's outstanding has loaded.
        memberDetailsLayout.setVisibility(View.GONE);
        memberNameView = (TextView) findViewById(R.id.topup_name);
        outstandingView = (TextView) findViewById(R.id.topup_outstanding);
        memberMobileView = (TextView) findViewById(R.id.topup_mob);
        memberBalanceView = (TextView) findViewById(R.id.topup_bal);
        memberCodeView = (TextView) findViewById(R.id.topup_mcode);

        firmSearchView.requestFocus();

        firmList = new ArrayList<ItemRecord>();
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; for example, index 0 (January) becomes 1.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        initialYear = selectedYear;
        initialMonth = selectedMonth;
        initialDay = selectedDay;
        // The selected and initial values are equal at this point, so mixing them builds the same
        // day/month/year text.
        voucherDate = selectedDay + "/" + initialMonth + "/" + initialYear;
        voucherDateView.setText(voucherDate);
        // An empty search string fetches the list used for suggestions.
        firmList = getFirmList(this, "");
        if (firmList != null)
            {
            firmSearchAdapter = new FirmSearchAdapter(this, R.layout.autocompletetextview_layout, firmList);
            // Suggestions appear only after three characters are typed.
            firmSearchView.setThreshold(3);
            firmSearchView.setAdapter(firmSearchAdapter);
        }
        // Opens the report input screen without finishing this one.
        removeVoucherLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VoucherEntry.this, VoucherReportsInput.class);
                // Tells the report input screen which screen opened it; VoucherReports later
                // passes this value back.
                i.putExtra("activity_name", "VoucherEntry");
                startActivity(i);

            }
        });
        firmSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a click arriving when the filtered list is empty.
                if (firmSearchAdapter.getCount() > 0) {
                    VoucherEntry.this.hideKeyboard(VoucherEntry.this);
                    ItemRecord firm = firmSearchAdapter.getItemAt(position);
                    memberName = firm.getName();
                    // The record's category field holds the mobile number and its code field holds
                    // the member id.
                    memberMobile = firm.getCategory();
                    memberId = firm.getCode();
                    pickedFirmText = firmSearchView.getText().toString();
                    memberDetailsLoaded = false;

                    try {
                        // When the retry limit reads 2, the user chooses between the regular and
                        // DMR wallets. Otherwise the regular wallet (1) is used and the
                        // outstanding is loaded at once.
                        if (AppConfig.getWalletCount() == 2) {
                            CharSequence walletOptions[] = new CharSequence[]{"Regular Wallet", "DMR Wallet"};
                            showWalletSelection(VoucherEntry.this, walletOptions);

                        } else {
                            appType = 1;
                            VoucherEntry.this.onFailure(appType);
                        }
                    } catch (Exception ex) {
                        // Failures are not shown; a CrashReporter is installed as the default
                        // handler for later uncaught exceptions.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(VoucherEntry.this));
                    }
                }
            }
        });
        // Opens a picker preset to the current selection.
        voucherDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(VoucherEntry.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Store the selected date into Variable
                                selectedDay = dayOfMonth;
                                // Picker months are zero-based, so the month is stored one-based
                                // to match onCreate.
                                selectedMonth = monthOfYear + 1;
                                selectedYear = year;
                                // The text gains a trailing space, which is kept in dateText when
                                // the voucher is submitted.
                                voucherDateView.setText(new StringBuilder().append(selectedDay).append("/")
                                        .append(selectedMonth).append("/").append(selectedYear).append(" "));
                            }
                        }, selectedYear, selectedMonth - 1, selectedDay);
                datePickerDialog.show();
            }
        });
        // Reads all inputs, checks them in a fixed order and shows the first failing message. It
        // sends the voucher only if the member's outstanding has loaded, the network is up and the
        // date range passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                amountText = amountEdit.getText().toString();

                // Empty text is skipped here because Integer.parseInt throws on it; the empty case
                // is rejected below before amountValue is checked.
                if (amountText.length() != 0)
                    amountValue = Integer.parseInt(amountText);
                dateText = voucherDateView.getText().toString();
                refNoText = refNoEdit.getText().toString();
                remarksText = remarksEdit.getText().toString();

                if (firmSearchView.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmSearchView.requestFocus();
                } else if (refNoText.length() == 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, "Please Enter Ref No", R.drawable.error);
                    refNoEdit.requestFocus();
                } else if (amountText.length() == 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountEdit.requestFocus();
                } else if (dateText.length() == 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                    voucherDateView.requestFocus();
                } else if (remarksText.length() == 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, "Please Enter Remarks", R.drawable.error);
                    remarksEdit.requestFocus();
                } else if (amountValue <= 0) {
                    BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountEdit.requestFocus();
                }
                else if (memberId.isEmpty() || memberId == null || !firmSearchView.getText().toString().equals(pickedFirmText))
                {
                    BasePage.showAlertDialog(VoucherEntry.this, "Firm name is not Valid", R.drawable.error);
                    firmSearchView.requestFocus();
                }
                else {
                    try {
                        if (memberDetailsLoaded) {
                            if (BasePage.isNetworkConnected(VoucherEntry.this)) {
                                // Compares the chosen date against the initial one; a false result
                                // stops the request.
                                if (validateDateRange(VoucherEntry.this, selectedMonth, selectedYear, selectedDay, initialMonth, initialYear, initialDay, "validatebothFromToDate")) {
                                    TaskRequest request = new TaskRequest(VoucherEntry.this, new ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            final String responseStatus = AppConfig.getStatusCode();
                                            // On success, the confirmation text is read from
                                            // AppConfig.getLoginId().
                                            if (responseStatus.equals("0")) {
                                                final AlertDialog.Builder dialog = new AlertDialog.Builder(VoucherEntry.this);
                                                dialog.setTitle(R.string.app_name);
                                                dialog.setMessage(AppConfig.getLoginId());
                                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(final DialogInterface dialog0, final int which) {
                                                        // Clears the stored message, the form and the picked
                                                        // member so the next voucher starts fresh. The date
                                                        // view is emptied, so a date must be picked again
                                                        // before the next submit passes the date check.
                                                        AppConfig.setLoginId("");
                                                        firmSearchView.setText("");
                                                        voucherDateView.setText("");
                                                        amountEdit.setText("");
                                                        remarksEdit.setText("");
                                                        refNoEdit.setText("");
                                                        memberDetailsLayout.setVisibility(View.GONE);
                                                        memberId = "";
                                                        memberDetailsLoaded = false;
                                                        appType = 1;
                                                        // Resets the dates from the calendar created in
                                                        // onCreate, so they return to that day rather than
                                                        // the current time.
                                                        selectedYear = calendar.get(Calendar.YEAR);
                                                        selectedMonth = calendar.get(Calendar.MONTH) + 1;
                                                        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                        initialYear = selectedYear;
                                                        initialMonth = selectedMonth;
                                                        initialDay = selectedDay;
                                                        firmSearchView.requestFocus();
                                                    }
                                                });
                                                dialog.show();
                                                // The wallet type returns to regular after a
                                                // success; a failure keeps the wallet shown.
                                                appType = 1;
                                            } else {
                                                BasePage.showAlertDialog(VoucherEntry.this, AppConfig.getLoginId(), R.drawable.error);
                                            }
                                        }
                                    }, memberId, refNoText, amountText, dateText, remarksText, "" + appType, "", "");
                                    request.execute("MemberVoucherEntry");
                                }
                            } else {
                                BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                            }
                        } else {
                            BasePage.showAlertDialog(VoucherEntry.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                        }
                    }
                    catch (Exception ex)
                    {
                        // As above, no message is shown; only the crash handler is installed.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(VoucherEntry.this));
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Users at retailer level and above get the recharge-status menu; others get only
        // sign-out.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    /**
     * Every item is reported as handled, including ones with no action.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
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
     * Dismisses any progress dialog so it does not outlive the visible screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
    static {
        // Runs once, when the class loads.
        assertionsDisabled = !VoucherEntry.class.desiredAssertionStatus();
    }
}
