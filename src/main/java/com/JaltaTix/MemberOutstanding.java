/*
 * Shows outstanding entries from the static TransactionListRequest.records in a ListView through
 * OutstandingAdapter, one moutstanding_custom_layout row each. The rows are whatever that shared
 * list holds when onCreate runs, so it has to be filled before this screen opens. Creating and
 * binding the adapter sit in a try block, and any failure is printed and logged through
 * ErrorReporter, leaving the list blank. Back leads to ReportList, and the action-bar menu is
 * chosen by role level.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.JaltaTix.adapter.OutstandingAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.TransactionListRequest;
import com.crashlytics.android.Crashlytics;

/**
 * Activity class for Outstanding Report
 */
public class MemberOutstanding extends BaseActivity {
    /**
     * ListView to show Outstanding Report
     */
    ListView outstandingListView;

    @Override
    public void onBackPressed() {
        // close mainMenu if already open
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // An open navigation drawer takes the first back press and is only closed.
            drawerLayout.closeDrawer(Gravity.START);

        } else {

            // The activity finishes and ReportList is started with CLEAR_TOP, so an existing
            // ReportList further down the task is brought back with the screens above it removed.
            finish();
            Intent intent = new Intent(MemberOutstanding.this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Called when the activity is first created to create Outstanding Report GUI
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberoutstanding);
        // The instanceof check keeps an installed CrashReporter in place instead of creating
        // another one each time the screen is created.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.moutstanding) +"</font>"));

        outstandingListView= (ListView) findViewById(R.id.listMoutstanding);

        try {
            // Any exception while building or attaching the adapter, for instance with an unfilled
            // records list, is caught below, and no adapter is set.
            OutstandingAdapter dataAdapter = new OutstandingAdapter(this,
                    R.layout.moutstanding_custom_layout, TransactionListRequest.records);

            // Assign adapter to ListView
            outstandingListView.setAdapter(dataAdapter);

        } catch (Exception e) {
            e.printStackTrace();
            // The error is both printed and logged, and the activity stays open with an empty
            // list.
            Crashlytics.logException(e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // At or above maxLevel the fuller menu_rt is shown; below it, only the sign-out menu.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_signout:
                   logout(this);
                break;
            case R.id.action_recharge_status:
                    openRechargeStatus(this);
                break;

        }
        // Every selection returns true, including ids not matched by the switch.
        return true;
    }

    /**
     * Called when the activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters receivers on each pause, after the superclass has handled onPause.
        unregisterReceivers();
    }

}
