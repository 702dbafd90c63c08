/*
 * Collects the filters for the offline service report (a from and to date, a status and an
 * operator), sends a GetOfflineTransactionReport request and opens OSerReport when the server
 * answers with status code "0". Status choices come from two parallel string arrays mapped by
 * label, while operators are read from the local database with an All entry in front. The chosen
 * dates live in static fields that the date dialogs, the text views and the range check all read
 * and write, so they share one date state. onCreate must run first, since every click handler
 * relies on the views and lists it sets up.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;
import com.norvalia.beans.PlanDetails;
import com.norvalia.callback.ReportCallback;
import com.norvalia.request.OfflineReportRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class OSerRptInput extends BaseActivity {
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    Spinner statusSpinner, operatorSpinner;
    String fromDate, toDate, statusId, operatorId;
    /**
     * Maps each status label shown in the spinner to the id sent to the server; onCreate fills it
     * from the statusOption and statusID arrays.
     */
    HashMap<String, String> statusIds;
    /**
     * Static, so they outlive this instance; each onCreate points them at the new views, and the
     * date listeners write to whichever views were assigned last.
     */
    static TextView fromDateText, toDateText;
    /**
     * Months are stored 1-based (January is 1), while Calendar and DatePickerDialog use 0-based
     * months, so every exchange adds or subtracts one.
     */
    static int fromYear, fromMonth, fromDay;
    static int toYear, toMonth, toDay;
    Calendar calendar;
    String dateText;
    Button submitButton;
    /**
     * Holds operators in the same order as the operator spinner entries, so a spinner position
     * indexes straight into it; position 0 is the All entry.
     */
    private ArrayList<OperatorService> operators = null;

    /**
     * Queries the operator table by service mode and returns the rows as OperatorService with
     * the service name, the SMS code later sent as operator id, the operator id and the service id.
     * When the cursor has rows, an All entry with
     * code "0" is put first; when it is null or empty the list comes back empty, without even All.
     * The inherited requestHelper field is reassigned on each call.
     */
    public ArrayList<OperatorService> loadOperators(Context context, int pos) {
        requestHelper = new AppDatabaseHelper(context);
        Cursor cursor;
        cursor = requestHelper.queryByServiceMode(AppDatabaseHelper.operatorListTable, pos);

        ArrayList<OperatorService> items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            OperatorService allEntry = new OperatorService();
            allEntry.setServiceName("All");
            allEntry.setSmsCode("0");
            items.add(allEntry);
            // moveToFirst is needed because the do-while reads a row before testing moveToNext;
            // the count check above guarantees at least one row.
            cursor.moveToFirst();
            do {
                String mOperatorId = cursor.getString(cursor.getColumnIndex("OperatorID"));
                String mOprName = cursor.getString(cursor.getColumnIndex("ServiceName"));
                String mSmsCode = cursor.getString(cursor.getColumnIndex("SMSCode"));
                String mServiceId = cursor.getString(cursor.getColumnIndex("ServiceID"));
                OperatorService operator = new OperatorService();
                operator.setServiceName(mOprName);
                operator.setSmsCode(mSmsCode);
                operator.setOperatorId(mOperatorId);
                operator.setServiceId(mServiceId);
                items.add(operator);
            } while (cursor.moveToNext());
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // This branch closes the screen and opens ReportList with CLEAR_TOP, so back always
            // leads to ReportList, whichever screen opened this one.
            finish();
            Intent intent = new Intent(this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);

        // This will record the error logs when app crashes
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar bar = getSupportActionBar();
        assert bar != null;
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.offline_service_report) + "</font>"));


        submitButton = (Button) findViewById(R.id.btn_trnreport);
        operators = new ArrayList<>();
        statusIds = new HashMap<>();

        fromDateText = (TextView) findViewById(R.id.setTrnFromdate);
        toDateText = (TextView) findViewById(R.id.setTrnTodate);

        statusSpinner = (Spinner) findViewById(R.id.trn_status);
        operatorSpinner = (Spinner) findViewById(R.id.trn_operator);

        // create a hashmap for status filter options
        String[] statusOption = getResources().getStringArray(R.array.statusOption);
        // statusOption and statusID are parallel arrays: the label at index i maps to the id at
        // index i. statusID needs at least as many entries as statusOption or the loop throws, and
        // if a label repeats, the later id wins.
        String[] statusid = getResources().getStringArray(R.array.statusID);

        ArrayList<String> items = new ArrayList<>(Arrays.asList(statusOption));

        for (int i = 0; i < statusOption.length; i++) {
            statusIds.put(statusOption[i], statusid[i]);
        }
        // The status labels fill the status spinner
        FilterableStringAdapter statusAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, items);
        statusSpinner.setAdapter(statusAdapter);

        try {
            // Display names are copied into operatorNames in list order, which keeps spinner positions
            // aligned with operators; with an empty result the spinner gets an adapter with no
            // items.
            operators = loadOperators(OSerRptInput.this, 0);
            String[] operatorNames = new String[operators.size()];
            for (int i = 0; i < operators.size(); i++) {
                operatorNames[i] = operators.get(i).getServiceName();
            }
            ArrayList<String> operatorNameList = new ArrayList<>(Arrays.asList(operatorNames));
            FilterableStringAdapter operatorAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, operatorNameList);
            operatorSpinner.setAdapter(operatorAdapter);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showAlertDialog(OSerRptInput.this, getResources().getString(R.string.error_occured), R.drawable.error);

        }

        // Auto set the current date in From and To date
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so one is added; for day 5 of month index 2 this gives
        // fromMonth 3 and a date text of 5/3/ followed by the year.
        fromMonth = fromMonth + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The to date starts equal to the from date, so an untouched form asks for today only.
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        dateText = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateText.setText(dateText);
        toDateText.setText(dateText);

        fromDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and opened at the stored date; fromMonth - 1
                // turns it back into the 0-based month the dialog expects.
                fromDatePicker = new DatePickerDialog(OSerRptInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        {
                            fromDay = dayOfMonth;
                            fromMonth = monthOfYear + 1;
                            fromYear = year;
                            // The picked date is written with a trailing space, unlike the text
                            // set in onCreate, and that space is part of the fromDate string sent
                            // later.
                            fromDateText.setText(new StringBuilder().append(fromDay).append("/").append(fromMonth)
                                    .append("/").append(fromYear).append(" "));
                        }
                    }
                }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();
            }

        });
        toDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toDatePicker = new DatePickerDialog(OSerRptInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        {
                            toDay = dayOfMonth;
                            toMonth = monthOfYear + 1;
                            toYear = year;
                            toDateText.setText(new StringBuilder().append(toDay).append("/").append(toMonth)
                                    .append("/").append(toYear).append(" "));
                        }
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // onCreate fills both date texts, so these two checks fail only if the text is
                // cleared somewhere else.
                if (fromDateText.getText().toString().length() == 0) {
                    showAlertDialog(OSerRptInput.this,
                            getResources().getString(R.string.selectdate),
                            R.drawable.error);
                    fromDateText.requestFocus();
                } else if (toDateText.getText().toString().length() == 0) {
                    showAlertDialog(OSerRptInput.this,
                            getResources().getString(R.string.selectdate),
                            R.drawable.error);
                    toDateText.requestFocus();
                } else if (statusSpinner.getSelectedItemPosition() < 0) {
                    showAlertDialog(OSerRptInput.this,
                            getResources().getString(R.string.plsselectstatusoption),
                            R.drawable.error);
                    statusSpinner.requestFocus();
                } else if (operatorSpinner.getSelectedItemPosition() < 0) {
                    showAlertDialog(OSerRptInput.this,
                            getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                    operatorSpinner.requestFocus();
                } else {

                    String statusLabel = statusSpinner.getSelectedItem().toString();
                    // The id is looked up by label text, so the spinner items must match the
                    // statusIds keys exactly; an unknown label gives a null id.
                    statusId = statusIds.get(statusLabel);

                    // The spinner position lines up with operators because the spinner was built
                    // from it in the same order; choosing All sends "0".
                    operatorId = operators.get(operatorSpinner.getSelectedItemPosition()).getSmsCode();

                    fromDate = fromDateText.getText().toString();
                    toDate = toDateText.getText().toString();

                    // The range check uses the numeric static fields rather than the text; if it
                    // returns false nothing is sent.
                    if (validateDateRange(OSerRptInput.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                        try {
                            if (isNetworkConnected(OSerRptInput.this)) {
                                OfflineReportRequest request = new OfflineReportRequest(OSerRptInput.this, new ReportCallback() {
                                    @Override
                                    public void onResponse(ArrayList<PlanDetails> pd) {
                                        // The callback's list is not used here: success depends
                                        // only on the status code kept in AppConfig, where "0"
                                        // opens the report and any other code shows the
                                        // trnnotfound message.
                                        if (AppConfig.getStatusCode().equals("0")) {
                                            Intent linkPage = new Intent(OSerRptInput.this, OSerReport.class);
                                            overridePendingTransition(
                                                    R.anim.pull_in_right,
                                                    R.anim.push_out_left);
                                            // OSerReport is started with request code 50 and reads
                                            // the rows from OfflineReportRequest.reports rather
                                            // than from this callback.
                                            startActivityForResult(linkPage, 50);
                                        } else {
                                            showAlertDialog(OSerRptInput.this,
                                                    getResources().getString(R.string.trnnotfound),
                                                    R.drawable.error);
                                        }
                                    }
                                }, fromDate, toDate, operatorId, statusId);
                                request.requestReport("GetOfflineTransactionReport");
                            } else {
                                showAlertDialog(OSerRptInput.this,
                                        getResources().getString(R.string.checkinternet), R.drawable.error);
                            }
                        } catch (Exception e) {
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
        // Handle item selection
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

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog is dismissed when the screen pauses, so one left open by a pending
        // request is not still showing when the user returns.
        dismissProgressDialog();
    }
}
