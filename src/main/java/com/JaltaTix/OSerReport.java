/*
 * Displays the offline service transaction report after OSerRptInput gets a successful
 * GetOfflineTransactionReport response, reading rows from the static OfflineReportRequest.reports
 * list. Unlike the other screens it does not extend BaseActivity, so it calls a new BasePage for
 * the recharge status and hands sign-out off as an Intent with action drawer_menu instead of
 * calling logout itself. Back simply finishes, returning to the input screen that opened it.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.OfflineTransactionAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.request.OfflineReportRequest;

public class OSerReport extends AppCompatActivity {
    // Global variable decalartion
    OfflineTransactionAdapter reportAdapter;

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        // This will record the error logs when app crashes
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar bar = getSupportActionBar();
        assert bar != null;
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.offline_service_report) + "</font>"));

        listView = (ListView) findViewById(R.id.listTrnReport);
        // Rows come from the static list as it stands at creation; nothing here reloads it, so a
        // new query means going back to the input screen.
        reportAdapter = new OfflineTransactionAdapter(OSerReport.this, R.layout.offline_report_row, OfflineReportRequest.reports);
        listView.setAdapter(reportAdapter);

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
                // A fresh BasePage is created just to reach fetchLastRecharge, since this class
                // has no such method of its own.
                new BasePage().fetchLastRecharge(OSerReport.this);
                break;

            case R.id.action_signout:
                // Sign-out is sent as an Intent with action drawer_menu whose menu_name extra is
                // the btn_logout text, so the value sent follows the app's current language.
                Intent menuIntent = new Intent("drawer_menu");
                menuIntent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                LocalBroadcastManager.getInstance(this).sendBroadcast(menuIntent);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only finishes, so the user lands back on OSerRptInput, which started this screen with
        // request code 50 and was not finished.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
