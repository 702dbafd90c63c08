/*
 * Collects either an order id or an order date and runs OrderListTask with them. On status 0 it
 * opens EcommReport to show the results; on any other status it shows the server message. The date
 * field starts as today's date, and a DatePickerDialog replaces it when tapped.
 */
package com.ecommerce.modulelib;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.callback.ResponseCallback;

import java.util.Calendar;

/**
 * Class file to take particular input which related to the report
 */
public class EcommReportInput extends AppCompatActivity {

    TextView orderDate;
    EditText orderId;
    Button submitButton;

    private DatePickerDialog datePickerDialog;
    Calendar calendar;
    /**
     * Static fields shared by every instance; onCreate resets them to today. month is kept
     * one-based here.
     */
    static int year, month, dayOfMonth, selectedYear, selectedMonth, selectedDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecommerce_report_input);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderDate = (TextView) findViewById(R.id.order_date);
        orderId = (EditText) findViewById(R.id.order_id);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it is shifted to one-based for display: in March,
        // Calendar gives 2 and month becomes 3.
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        selectedYear = year;
        selectedMonth = month;
        selectedDay = dayOfMonth;

        // Shows the date as day/month/year without zero padding; day 5 of month 3 starts as
        // "5/3/".
        orderDate.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear);

        orderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen date. Subtracting 1 from month turns the
                // stored one-based month back into the zero-based value the dialog expects.
                datePickerDialog = new DatePickerDialog(EcommReportInput.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                EcommReportInput.dayOfMonth = dayOfMonth;
                                // The dialog reports a zero-based month, so 1 is added before
                                // storing. The text written here ends with a trailing space.
                                EcommReportInput.month = (monthOfYear + 1);
                                EcommReportInput.year = year;

                                orderDate.setText(EcommReportInput.dayOfMonth + "/" + EcommReportInput.month + "/" + EcommReportInput.year
                                        + " ");

                            }
                        }, year, month - 1, dayOfMonth);
                datePickerDialog.show();

            }

        });

        /**
         * Submit button click listener
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderdate = orderDate.getText().toString();
                String orderid = orderId.getText().toString();

                // Exactly one of order id and order date must be non-empty; both filled and both
                // empty each get their own alert.
                if (orderdate.length() > 0 && orderid.length() > 0) {
                    BasePage.showAlertDialog(EcommReportInput.this, "Please Enter Only One from OrderId or Order Date", R.drawable.error);
                } else if (orderdate.length() == 0 && orderid.length() == 0) {
                    BasePage.showAlertDialog(EcommReportInput.this, "Please Enter Any One from OrderId or Order Date", R.drawable.error);
                } else {
                    try {
                        // The task is only started when a network is available; otherwise the
                        // check-internet message is shown.
                        if (BasePage.isNetworkConnected(EcommReportInput.this)) {

                            OrderListTask orderListTask = new OrderListTask(EcommReportInput.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // The callback reads the outcome from AppConfig.getStatusCode
                                    // rather than from the response string. On failure, the
                                    // message kept in AppConfig.getLoginId is shown.
                                    if (AppConfig.getStatusCode().equals("0")) {

                                        Intent intent = new Intent(EcommReportInput.this, EcommReport.class);

                                        EcommReportInput.this.overridePendingTransition(R.anim.pull_in_right,
                                                R.anim.push_out_left);
                                        startActivityForResult(intent, 200);

                                    } else {
                                        BasePage.showAlertDialog(EcommReportInput.this, AppConfig.getLoginId(), R.drawable.error);
                                    }
                                }
                            }, "" + orderId.getText().toString(), orderDate.getText().toString());
                            // Started with the "ECOM_OrderStatus" method name. Both the order id
                            // and the date text are passed, and after the check above one of them
                            // is empty.
                            orderListTask.start("ECOM_OrderStatus");
                        } else {
                            BasePage.showAlertDialog(EcommReportInput.this,
                                    EcommReportInput.this.getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuinflater = getMenuInflater();
            // Always inflates menu_rt here, unlike the other screens, which choose by member
            // level.
            menuinflater.inflate(R.menu.menu_rt, menu);
        } catch (NumberFormatException ex) {
            Crashlytics.logException(ex);
        }

        return true;
    }

    /**
     * Menu item click func
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // Sign-out is handed to whatever listens for the local "drawer_menu" broadcast, then
            // the screen closes.
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();

        } else if (id == R.id.action_recharge_status) {

            BasePage basePage = new BasePage();
            basePage.fetchLastRecharge(EcommReportInput.this);

        } else if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, whether handled or not.
        return true;
    }

}
