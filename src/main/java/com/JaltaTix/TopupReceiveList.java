/*
 * Lets the user choose a from-date and a to-date for the top-up receive report and starts the
 * request that fetches it. Both dates start as today's date. Each date is held twice: as text in
 * its view and as day, month and year ints in static fields, and a picker callback updates both
 * together. On submit, the text is checked for blanks and the ints for a valid range. The network
 * is then checked and a ReceiveRequest named "GetTopupReceiveList" runs; its callback opens
 * TopupReceiveListReport when the status code is "0".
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OrderInfo;
import com.norvalia.callbacks.ReceiveCallback;
import com.norvalia.request.ReceiveRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class TopupReceiveList extends BaseActivity {

    /**
     * These views are static, so every instance of this screen shares them, and the latest
     * onCreate rebinds them to its own layout.
     */
    static TextView fromDateView, toDateView;
    AutoCompleteTextView firmInput;
    String fromDate, toDate;
    Button submitButton;
    Boolean dateSet = false;
    Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * The date parts are static and shared across instances. Months are stored 1-based (1 to 12),
     * and the pickers convert back to 0-based when they open. Each pick overwrites them, so the
     * last pick is what gets validated and sent.
     */
    private static int fromYear;
    private static int fromMonth;
    private static int fromDay;
    private static int toYear;
    private static int toMonth;
    private static int toDay;
    /**
     * Holds the default day/month/year text, with no padding or leading zeros, that both date
     * views show on creation.
     */
    String dateText;


    /**
     * If the drawer is not handled, this screen finishes and moves to ReportList; CLEAR_TOP makes
     * a ReportList already on the back stack come to the front instead of stacking a second copy.
     */
    @Override
    public void onBackPressed() {
        if (null != drawerLayout && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent i = new Intent(this, ReportList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);

        // The crash handler is only installed if the current default is not already a
        // CrashReporter, so reopening screens does not wrap one reporter inside another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title string is wrapped in a font tag and parsed with Html.fromHtml so that the
        // title shows in white on the status-bar-coloured bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprcv) + "</font>"));

        fromDateView = (TextView) findViewById(R.id.setFromdate);
        toDateView = (TextView) findViewById(R.id.setTodate);
        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        // The firm field is hidden here and never read; TopupList shows it.
        firmInput.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);

        calendar = Calendar.getInstance(); //Will take current date
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based fields; January, read
        // as 0, is stored as 1.
        fromMonth =  calendar.get(Calendar.MONTH)+1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        dateText = fromDay + "/" +fromMonth + "/" + fromYear;
        fromDateView.setText(dateText);
        toDateView.setText(dateText);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored from-date, and 1 is taken off the month because
                // the dialog expects it 0-based. A new dialog is built on every tap, so it always
                // starts from the latest pick.
                fromDatePicker = new DatePickerDialog(TopupReceiveList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        fromDay = dayOfMonth;
                        fromMonth = month + 1;  //返回的month是从0开始的
                        fromYear = year;
                        // Text written after a pick ends with a trailing space, unlike the default
                        // text, and that space is passed along in fromDate. Picking month index 2
                        // stores fromMonth 3 and shows the text as day/3/year plus a space.
                        fromDateView.setText(new StringBuilder().append(fromDay)
                                .append("/").append(fromMonth).append("/").append(fromYear)
                                .append(" "));
                    }
                }, fromYear, fromMonth -1, fromDay);
                fromDatePicker.show();

            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same way as the from-date picker but writes only the to-date fields,
                // so the two dates are independent and either can be earlier.
                toDatePicker = new DatePickerDialog(TopupReceiveList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        toDay = dayOfMonth;
                        toMonth = month + 1;  //返回的month是从0开始的
                        toYear = year;
                        toDateView.setText(new StringBuilder().append(toDay)
                                .append("/").append(toMonth).append("/").append(toYear)
                                .append(" "));
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank from-date or to-date shows the same "please enter date" alert, and the
                // request is not sent.
                if (fromDateView.getText().toString().length()==0)
                {
                    BasePage.showAlertDialog(TopupReceiveList.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                }
                else if (toDateView.getText().toString().length()==0)
                {
                    BasePage.showAlertDialog(TopupReceiveList.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                }
                else {
                    // The request gets the displayed text, but range validation below uses the int
                    // fields; these agree because every pick updates both.
                    fromDate=fromDateView.getText().toString();
                    toDate=toDateView.getText().toString();
                    // The range is validated from the stored ints in month, year, day order, with
                    // the mode string asking for both dates to be checked; if this returns false,
                    // nothing further happens.
                    if (validateDateRange(TopupReceiveList.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                        try {
                            if (BasePage.isNetworkConnected(TopupReceiveList.this)) {
                                // Besides the two date strings, the request gets the report field
                                // names it should return, and start names the service operation.
                                new ReceiveRequest(TopupReceiveList.this, new ReceiveCallback() {

                                    @Override
                                    public void onSuccess(ArrayList<OrderInfo> myOrderList) {
                                        // The result is read from AppConfig's status code rather
                                        // than from myOrderList. On "0" the report screen opens
                                        // with topupreport set to "trlist", and this screen
                                        // finishes so that back navigation goes through the report
                                        // screen's own handler.
                                        if (AppConfig.getStatusCode().equals("0")) {
                                            Intent myIntent = new Intent(TopupReceiveList.this, TopupReceiveListReport.class);
                                            myIntent.putExtra("topupreport", "trlist");
                                            startActivity(myIntent);
                                            finish();
                                        } else {
                                            // Any other status code shows the value from
                                            // AppConfig.getLoginId() in an error alert and stays
                                            // on this screen.
                                            BasePage.showAlertDialog(TopupReceiveList.this, AppConfig.getLoginId(), R.drawable.error);
                                        }
                                    }

                                }, fromDate, toDate, "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT", "TOPUPBY").start("GetTopupReceiveList");
                            } else {
                                //  show error dialog
                                BasePage.showAlertDialog(TopupReceiveList.this, getResources().getString(R.string.checkinternet), R.drawable.error);

                            }
                        } catch (Exception e) {
                            // Any exception while building or starting the request is printed and
                            // passed to the reporter, and the screen stays as it was.
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();

            // Members at retailer level or above get the retailer menu; everyone else gets only
            // the sign-out menu.
            if (AppConstants.memberLevel >= AppConstants.maxLevel) {
                inflater.inflate(R.menu.menu_rt, menu);

            } else {
                inflater.inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids not listed here fall through and are still reported as handled, because the
        // method always returns true.
        switch (item.getItemId()) {

            case R.id.action_signout:
                logout(this);
                break;

            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;
        }
        return true;
    }

    /**
     * The progress dialog is dismissed when the screen pauses, so it does not stay tied to a
     * screen that is no longer in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
