/*
 * Collects a date range and an optional firm for a voucher report, asks the server for it, and on
 * a zero status opens VoucherReports and closes itself. onCreate wires the date pickers, the firm
 * autocomplete and the submit button. The picked dates live in static fields shared by all
 * instances: submit validates the range from those numeric parts, while the request sends the
 * displayed date text. The chosen wallet travels through BaseActivity.selectedWallet, which this
 * screen resets to 1 on create and after each response.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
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
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.VoucherReportRow;
import com.norvalia.interfaces.ReportListCallback;
import com.norvalia.request.VoucherRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class VoucherReportsInput extends BaseActivity

        implements PaymentCallback {

    /**
     * Static, so these views and the date parts below are shared by every instance and outlive a
     * finished activity; the picker listeners write into them directly.
     */
    static TextView fromDateView;
    static TextView toDateView;
    /**
     * Date parts are kept with one-based months, and each DatePickerDialog call subtracts one to
     * hand back the zero-based month the picker expects.
     */
    private static int fromDay;
    private static int fromMonth;
    private static int fromYear;
    private static int toDay;
    private static int toMonth;
    private static int toYear;
    Boolean hasSelection = Boolean.valueOf(false);
    String selectedMobile;
    String selectedFirmName;
    AutoCompleteTextView autoCompleteView;
    Calendar calendar;
    String fromDate;
    Button submitButton;
    String todayText;
    String toDate;
    /**
     * Sent as the firm filter of the report request; it stays empty until a suggestion is tapped.
     */
    String selectedMemberCode = "";
    ArrayList<ItemRecord> suggestions = null;
    /**
     * Read from the "activity_name" extra; it decides where the back press goes and is passed on
     * unchanged to VoucherReports.
     */
    String sourceActivity = null;
    FirmSearchAdapter suggestionAdapter;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * Sends GetVoucherReport for the stored fromDate and toDate, with selectedMemberCode, the given
     * wallet type and the listed column names. Without a connection it only shows the
     * check-internet alert. On status "0" it moves to VoucherReports and finishes. On any other
     * status it shows AppConfig.getLoginId() in an error dialog and stays. In both cases the
     * shared wallet choice is put back to 1 afterwards.
     */
    private void requestVoucherReport(final VoucherReportsInput context, int walletType) {
        if (isNetworkConnected(context)) {
            VoucherRequest voucherRequest = new VoucherRequest(context, fromDate, toDate, new ReportListCallback() {
                @Override
                public void onResponse(ArrayList<VoucherReportRow> arrayList) {
                    if (AppConfig.getStatusCode().equals("0")) {
                        Intent intent = new Intent(context, VoucherReports.class);
                        VoucherReportsInput.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        intent.putExtra("activity_name", VoucherReportsInput.this.sourceActivity);
                        VoucherReportsInput.this.startActivity(intent);
                        VoucherReportsInput.this.finish();
                    } else {
                        BasePage.showAlertDialog(context, AppConfig.getLoginId(), R.drawable.error);
                    }
                    BaseActivity.selectedWallet = 1;
                }
            }, selectedMemberCode, walletType, "VOUCHERNO", "MEMBERCODE", "FIRMNAME", "VOUCHERDATE", "REFNO", "AMOUNT", "REMARKS");
            voucherRequest.fetchVoucher("GetVoucherReport");
        } else {
            BasePage.showAlertDialog(context, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder result) {
    }

    /**
     * Reached through PaymentCallback; reruns the report request with the current shared wallet,
     * and any exception is only printed.
     */
    @Override
    public void onFailure(int wallet) {
        try {
            requestVoucherReport(VoucherReportsInput.this, BaseActivity.selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * An open start drawer is handled first. Otherwise the screen finishes and returns to HomePage
     * or VoucherEntry according to sourceActivity. Any other source value leaves the back press
     * with no effect, and a null source throws at the first equals.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (sourceActivity.equals("Homepage")) {
                finish();
                Intent intent = new Intent(VoucherReportsInput.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            if (sourceActivity.equals("VoucherEntry")) {
                finish();
                Intent intent = new Intent(VoucherReportsInput.this, VoucherEntry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger);

        // Checks the current handler first so a CrashReporter is installed only when one is not
        // already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html
                .fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_vouchersummary)
                        + "</font>"));
        // Starts every visit with wallet 1 until the user picks otherwise on submit.
        BaseActivity.selectedWallet = 1;
        suggestions = new ArrayList<>();
        sourceActivity = getIntent().getStringExtra("activity_name");

        fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
        toDateView = (TextView) findViewById(R.id.setLedgerTodate);
        submitButton = (Button) findViewById(R.id.btn);
        calendar = Calendar.getInstance();
        // Both ends start at the current calendar day, stored with the same one-based month as the
        // picker results; the initial text has no trailing space, while picked dates do.
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        todayText = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(todayText);
        toDateView.setText(todayText);

        autoCompleteView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        // Loads the firm list with an empty filter; if it comes back null, no adapter is set and
        // the autocomplete offers nothing.
        suggestions = getFirmList(VoucherReportsInput.this, "");
        if (suggestions != null) {
            suggestionAdapter = new FirmSearchAdapter(VoucherReportsInput.this, R.layout.autocompletetextview_layout,
                    suggestions);
            // Suggestions appear only after three characters are typed.
            autoCompleteView.setThreshold(3);
            autoCompleteView.setAdapter(this.suggestionAdapter);
        }
        autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Guards against a click when the adapter has no rows. The tapped row's name,
                // category and code are kept, but only the code is sent with the request.
                if (suggestionAdapter.getCount() > 0) {
                    hideKeyboard(VoucherReportsInput.this);
                    ItemRecord item = suggestionAdapter.getItemAt(position);
                    selectedFirmName = item.getName();
                    selectedMobile = item.getCategory();
                    selectedMemberCode = item.getCode();
                }
            }
        });
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDatePicker = new DatePickerDialog(VoucherReportsInput.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                fromDay = dayOfMonth;
                                fromMonth = monthOfYear + 1;
                                fromYear = year;
                                // A picked date gets a trailing space, which is carried into
                                // fromDate on submit. For example, monthOfYear 2 on day 5 is
                                // stored as month 3 and shown as "5/3/" followed by the year and a
                                // space.
                                fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");
                            }
                        }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePicker = new DatePickerDialog(VoucherReportsInput.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                toDay = dayOfMonth;
                                toMonth = monthOfYear + 1;
                                toYear = year;

                                // Same format as the from-date, trailing space included.
                                toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");

                            }
                        }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date texts must be non-empty before the range is checked.
                if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(VoucherReportsInput.this,
                            getResources().getString(R.string.plsenterdate), R.drawable.error);
                } else {
                    if (toDateView.getText().toString().length() == 0) {
                        BasePage.showAlertDialog(VoucherReportsInput.this,
                                getResources().getString(R.string.plsenterdate), R.drawable.error);
                    } else {
                        // The request sends the displayed text, while validation below uses the
                        // stored numeric parts; the two agree because every pick updates both.
                        fromDate = fromDateView.getText().toString();
                        toDate = toDateView.getText().toString();

                        // validateDateRange gets month, year and day for each end plus the
                        // "validatebothFromToDate" mode; when it returns false nothing is sent.
                        if (validateDateRange(VoucherReportsInput.this, fromMonth, fromYear, fromDay,
                                toMonth, toYear, toDay, "validatebothFromToDate")) {
                            try {
                                // When AppConfig.getWalletCount() equals 2, the user first chooses
                                // between the two wallets through showWalletSelection. Otherwise
                                // the request goes straight out with wallet 1.
                                if (AppConfig.getWalletCount() == 2) {
                                    CharSequence[] items = {"Regular Wallet", "DMR Wallet"};
                                    showWalletSelection(VoucherReportsInput.this, items);

                                } else {
                                    BaseActivity.selectedWallet = 1;
                                    requestVoucherReport(VoucherReportsInput.this, BaseActivity.selectedWallet);
                                }
                            } catch (Exception e) {
                                // A failure here only sets a new CrashReporter as the default
                                // handler; the exception itself is not rethrown.
                                Thread.setDefaultUncaughtExceptionHandler(
                                        new CrashReporter(VoucherReportsInput.this));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Users at or above the recharge menu level get menu_rt; everyone else gets menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            menuInflater.inflate(R.menu.menu_rt, menu);
        } else {
            menuInflater.inflate(R.menu.menu_signout, menu);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Items not handled here are still reported as consumed, because the method always returns
        // true.
        switch (menuItem.getItemId()) {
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

    @Override
    protected void onPause() {
        // Dismisses any progress dialog left open by a pending request when the screen leaves the
        // foreground.
        super.onPause();
        dismissProgressDialog();
    }
}
