/*
 * Lets a user pick a firm and a date range and request that firm's member ledger. Date picks
 * update static day, month and year fields that both the labels and the range check read. Choosing
 * a firm from the autocomplete records its code and the text shown at that moment. The search
 * button validates the inputs and runs validateDateRange, then either offers a wallet choice when
 * two wallets exist or calls fetchLedger with wallet 1. fetchLedger sends a LedgerRequest and
 * opens MemberLedgerReport on a "0" status. onFailure re-runs it with the current SELECTED_WALLET.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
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
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.JaltaTix.adapter.FirmSearchAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.LedgerEntry;
import com.norvalia.callbacks.LedgerListener;
import com.norvalia.request.LedgerRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class MemberLedger extends BaseActivity implements PaymentCallback {

    /**
     * These are static, so every instance shares one date pair, and onCreate resets both to today.
     * Months are stored 1-based, unlike Calendar and DatePicker.
     */
    private static int fromYear;
    private static int fromMonth;
    private static int fromDay;
    private static int toYear;
    private static int toMonth;
    private static int toDay;
    String currentDate;
    static TextView fromDateView;
    static TextView toDateView;
    Button searchButton;
    String fromDate, toDate;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    Calendar calendar;
    AutoCompleteTextView firmInput;
    FirmSearchAdapter firmAdapter;
    Boolean isFirmSelected = false;
    ArrayList<ItemRecord> firmList = null;
    /**
     * Stays empty until a firm is chosen from the suggestions, and the search refuses to run while
     * it is empty.
     */
    String memberCode = "";
    String firmName, firmMobileNo;
    /** The firm box's text when the firm was picked; the ledger is fetched only while it still holds it. */
    String pickedFirmText = "";

    /**
     * Runs only with a network connection. The request carries the date label texts, memberCode,
     * the wallet and five fixed strings.
     */
    private void fetchLedger(MemberLedger ledger, int selectedWallet) {
        if (isNetworkConnected(this)) {
            LedgerRequest lr = new LedgerRequest(this, fromDate, toDate, new LedgerListener() {
                @Override
                public void onLedgerLoaded(ArrayList<LedgerEntry> entries) {
                    // A status of "0" opens the report screen and finishes this one. Any other
                    // status shows AppConfig.getLoginId() as the error text.
                    if (AppConfig.getStatusCode().equals("0")) {
                        BaseActivity.SELECTED_WALLET = 1;
                        Intent intent = new Intent(MemberLedger.this,
                                MemberLedgerReport.class);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        startActivity(intent);
                        finish();
                    } else {
                        BasePage.showMessage(MemberLedger.this, AppConfig.getLoginId(), R.drawable.error);
                    }
                    // SELECTED_WALLET goes back to 1 after every response, whichever wallet this
                    // request used.
                    BaseActivity.SELECTED_WALLET = 1;
                }
            }, memberCode, selectedWallet, "TRNDATE", "PARTICULARS", "CRAMT", "DRAMT", "BALANCE");

            lr.loadLedger("GetMemberLedger");
        } else {
            BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder paymentResponse) {

    }

    /**
     * Re-fetches with whatever SELECTED_WALLET holds at that moment; exceptions are only printed.
     */
    @Override
    public void onFailure(int i) {
        try {
            fetchLedger(this, SELECTED_WALLET);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it leaves for ReportList with CLEAR_TOP, so
        // a ReportList already in the task is reused and the screens above it are cleared.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent reportList = new Intent(MemberLedger.this, ReportList.class);
            reportList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reportList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.memberledger);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(MemberLedger.this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in an HTML font tag so it renders white.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberledger) + "</font>"));

        // Defaults to the first wallet each time the screen is created.
        SELECTED_WALLET = 1;

        firmList = new ArrayList<>();

        fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
        toDateView = (TextView) findViewById(R.id.setLedgerTodate);
        searchButton = (Button) findViewById(R.id.btn);

        calendar = Calendar.getInstance();

        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added: month index 2 is stored as 3, and the label
        // reads day/3/year.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // The initial labels have no trailing space, while a picked date's label ends with one,
        // and the search sends the label text exactly as shown.
        currentDate = fromDay + "/" + fromMonth + "/" + fromYear;

        fromDateView.setText(currentDate);
        toDateView.setText(currentDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                fromDatePicker = new DatePickerDialog(MemberLedger.this,
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay) {
                                fromDay = selectedDay;
                                // Picker months are 0-based, so selectedMonth 2 becomes fromMonth
                                // 3. The dialog opens on fromMonth - 1, so it starts at the last
                                // pick.
                                fromMonth = selectedMonth + 1;
                                fromYear = selectedYear;
                                fromDateView.setText(new StringBuilder().append(fromDay)
                                        .append("/").append(fromMonth).append("/")
                                        .append(fromYear).append(" "));
                            }
                        }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                toDatePicker = new DatePickerDialog(MemberLedger.this,
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay) {
                                toDay = selectedDay;
                                // Same 0-based to 1-based month conversion as the from-date
                                // picker.
                                toMonth = selectedMonth + 1;
                                toYear = selectedYear;
                                toDateView.setText(new StringBuilder().append(toDay)
                                        .append("/").append(toMonth).append("/")
                                        .append(toYear).append(" "));
                            }
                        }, toYear, toMonth - 1, toDay);

                toDatePicker.show();
            }
        });

        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

        firmInput.requestFocus();

        // Loads the full firm list with an empty filter. Suggestions appear only after three
        // characters are typed, and no adapter is attached when the list is null.
        firmList = getFirmList(this, "");

        if (firmList != null) {
            firmAdapter = new FirmSearchAdapter(this, R.layout.autocompletetextview_layout, firmList);

            firmInput.setThreshold(3);

            firmInput.setAdapter(firmAdapter);
        }

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the chosen firm's code and the exact text now in the box. Editing the
                // text afterwards voids the choice when the search runs.
                if (firmAdapter.getCount() > 0) {
                    hideKeyboard(MemberLedger.this);

                    ItemRecord firm = firmAdapter.getItemAt(position);
                    firmName = firm.getName();

                    firmMobileNo = firm.getCategory();
                    memberCode = firm.getCode();
                    pickedFirmText = firmInput.getText().toString();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Checks stop at the first failure: empty firm text, empty from date, empty to
                // date, then a firm that was never picked or was edited since.
                if (firmInput.getText().toString().length() == 0) {
                    BasePage.showMessage(MemberLedger.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmInput.requestFocus();
                } else if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showMessage(MemberLedger.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                } else if (toDateView.getText().toString().length() == 0) {
                    BasePage.showMessage(MemberLedger.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                } else if (memberCode.isEmpty() || !firmInput.getText().toString().equals(pickedFirmText)) {
                    BasePage.showMessage(MemberLedger.this, "Firm name is not Valid", R.drawable.error);
                    firmInput.requestFocus();
                } else {
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();

                    // validateDateRange receives the static day, month and year values rather than
                    // the label text.
                    boolean result = validateDateRange(MemberLedger.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate");

                    if (result) {
                        try {
                            // With two wallets the choice goes to showWalletSelection; otherwise
                            // wallet 1 is fetched straight away.
                            if (AppConfig.getWalletCount() == 2) {
                                CharSequence[] wallets = new CharSequence[]{"Regular Wallet", "DMR Wallet"};

                                showWalletSelection(MemberLedger.this, wallets);
                            } else {
                                BaseActivity.SELECTED_WALLET = 1;
                                fetchLedger(MemberLedger.this, BaseActivity.SELECTED_WALLET);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Members at or above AppConstants.maxLevel get menu_rt; all others get menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones it does not handle.
        switch (item.getItemId()) {
            case R.id.action_signout:
                logout(this);
                break;
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Closes the progress dialog when the screen leaves the foreground.
        BaseActivity.closeProgressDialog();

    }
}
