/*
 * Looks up complaint status either by complaint ID or by a date picked from a dialog. A checkbox
 * switches the rule to require both inputs to be empty. The search handler checks the inputs, then
 * sends a GetComplaintStatus request carrying the ID and the date text. On a "0" response status
 * it opens ComplaintStatusReport, which reads the results the request stored; on any other status
 * it shows the server message. The date fields are static, so they are shared by every instance of
 * this screen and outlive it within the process.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ComplaintDetails;
import com.norvalia.callback.ComplaintListCallback;
import com.norvalia.request.ComplaintStatusRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class ComplaintStatus extends BaseActivity {

    Button searchButton;
    EditText complaintIdField;
    CheckBox notRemCheckBox;
    /**
     * Snapshot of the current time taken in onCreate; it is used only to seed today's date into
     * the selected and initial fields.
     */
    Calendar calendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Static so that the date listener can write to it and the search handler can read it; the
     * search handler uses its text as the complaint date.
     */
    static TextView complaintDateView;
    /**
     * Months in these fields are 1-based (January is 1), while Calendar and DatePickerDialog use
     * 0-based months. The conversion happens where values are read from Calendar, where they come
     * from the dialog, and where they are passed back to it.
     */
    static int selectedYear, selectedMonth, selectedDay, initialYear, initialMonth, initialDay,
            fromDay, fromMonth, fromYear, toDay, toMonth, toYear;

    @Override
    public void onBackPressed() {
        // Back goes through the drawer calls first when a drawer layout exists. Otherwise this
        // screen closes and HomePage is started with CLEAR_TOP, which removes screens stacked
        // above an existing HomePage.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.finish();
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.complaint_status);

        // The instanceof check installs the crash reporter only once per process, so later screens
        // do not replace one that is already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        android.support.v7.app.ActionBar actionBar=getSupportActionBar();

        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag and parsed with Html.fromHtml so that it is drawn in
        // that colour.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.txt_complaint_status)+"</font>"));

        searchButton = (Button) findViewById(R.id.btn_cstatus);
        complaintIdField = (EditText) findViewById(R.id.complaint_id);
        complaintDateView = ((TextView) findViewById(R.id.setstatusdate));
        notRemCheckBox = (CheckBox) findViewById(R.id.chknotRem);
        notRemCheckBox.setChecked(false);

        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to store a human month; March comes back as 2
        // and is stored as 3.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The initial fields keep the opening date, while the selected fields are overwritten by
        // the date dialog.
        initialYear = selectedYear;
        initialMonth = selectedMonth;
        initialDay = selectedDay;

        complaintDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and opens at the last picked date.
                // selectedMonth - 1 converts back to the 0-based month the dialog expects, so a
                // stored 3 opens March.
                datePickerDialog = new DatePickerDialog(ComplaintStatus.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                selectedDay = dayOfMonth;
                                selectedMonth = (monthOfYear + 1);
                                selectedYear = year;

                                // Shown as day/month/year with no zero padding and a trailing
                                // space; day 5 and month 3 give "5/3/<year> ".
                                complaintDateView.setText(new StringBuilder()
                                        .append(selectedDay).append("/").append(selectedMonth)
                                        .append("/").append(selectedYear).append(" "));
                            }
                        }, selectedYear, selectedMonth - 1, selectedDay);

                datePickerDialog.show();
            }
        });


        /* Search button on click listener */
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String compId = complaintIdField.getText().toString();
                // The date is read back from the view's text, so it is empty only until a date has
                // been picked. After that it always carries the listener's trailing space.
                String compDate = complaintDateView.getText().toString();
                // Checkbox unticked: exactly one of ID or date must be filled, and both empty or
                // both filled shows an error and stops. Checkbox ticked: both must be empty, and
                // any filled value stops the search.
                if(!notRemCheckBox.isChecked()) {
                    if (compId.length() == 0 && compDate.length() == 0) {
                        BasePage.showAlertDialog(ComplaintStatus.this, "Please fill any one from Complaint ID  OR Complaint Date ", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    } else if (compId.length() != 0 && compDate.length() != 0) {
                        BasePage.showAlertDialog(ComplaintStatus.this, "Please fill only one from Complaint ID  OR Complaint Date ", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }
                }
                else
                {
                    if(compId.length() > 0 && compDate.length() > 0)
                    {
                        BasePage.showAlertDialog(ComplaintStatus.this, "Please Remove the value of Complaint ID AND Complaint Date", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }
                    else if(compId.length() > 0 || compDate.length() > 0)
                    {
                        BasePage.showAlertDialog(ComplaintStatus.this, "Please Remove the value of Complaint ID OR Complaint Date", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }

                }

                // The range check runs only when a date was picked, and it is given the static
                // from and to fields.
                if(compDate.length() > 0)
                {
                    validateDateRange(ComplaintStatus.this,fromDay,fromMonth,fromYear,toMonth,toDay,toYear, "validatebothFromToDate");
                }

                // The network check decides whether a request is sent at all. The catch prints the
                // stack trace of any exception thrown while building or starting the request and
                // passes the exception to the next call.
                try {
                    if (BasePage.isNetworkConnected(ComplaintStatus.this)) {
                        // The trailing strings name the fields read from each result row, and the
                        // execute argument names the service method. In the callback, success is
                        // judged from AppConfig's response status, not from the list passed in.
                        new ComplaintStatusRequest(ComplaintStatus.this, compId, compDate, new ComplaintListCallback() {
                            @Override
                            public void onResult(ArrayList<ComplaintDetails> complaints) {

                                // The report screen takes no Intent extras; it reads
                                // ComplaintStatusRequest.complaintList, so it depends on this request
                                // having filled that list.
                                if (AppConfig.getResponseStatus().equals("0")) {
                                    Intent intent = new Intent(ComplaintStatus.this, ComplaintStatusReport.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    startActivity(intent);
                                    // Finishing removes this form from the back stack. The report
                                    // screen's back action starts a new one.
                                    ComplaintStatus.this.finish();
                                } else {
                                    BasePage.showAlertDialog(ComplaintStatus.this, AppConfig.getResponseMessage(), R.drawable.error);
                                }
                            }
                        }, "COMPLAINTID", "COMPLAINTDATE", "COMPLAINTTYPE", "DESCRIPTION", "STATUS").execute("GetComplaintStatus");
                    } else {
                        BasePage.showAlertDialog(ComplaintStatus.this, getResources()
                                .getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Users at or above the required level get menu_rt; everyone else gets only the sign-out
        // menu. Both levels are static and must already be set, as ComplaintStatusReport does when
        // it builds its menu.
        if(AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        }
        else
            inflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Ids not listed fall through and still return true, so every item counts as handled.
        switch(id)
        {
            case R.id.action_signout:
                logout(this);
                break;
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;

        }


        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog still showing when the screen is left, for example while a
        // request is pending.
        dismissProgressDialog();
    }

}
