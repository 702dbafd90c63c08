/*
 * Shows the ledger rows that MyLedger left in LedgerEntry's shared cache, as a list built with
 * LedgerAdapter and the ledger_custom_row layout. It loads no data itself, so it depends on
 * MyLedger calling LedgerEntry.setCache before starting it. On back it returns RESULT_OK to the
 * caller, and its menu and crash-handler setup match the ledger screen.
 */
package com.JaltaTix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.JaltaTix.adapter.LedgerAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.LedgerEntry;

public class MyLedgerReport extends BaseActivity {

    ListView ledgerList;


    protected void onPause() {

        super.onPause();
        // Closes any progress dialog left open when this screen leaves the foreground.
        BasePage.dismissProgressDialog();
    }

    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.myledger_report);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar mactionbar = getSupportActionBar();

        assert mactionbar != null;
        mactionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        mactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_myledger) + "</font>"));

        ledgerList = (ListView) findViewById(R.id.listLedger);

        // The cache is read once, when the screen is created. An empty list from a message-only
        // response gives an empty ListView.
        LedgerAdapter mAdapter = new LedgerAdapter(this,
                R.layout.ledger_custom_row, LedgerEntry.getCache());

        ledgerList.setAdapter(mAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Members at or above maxLevel get menu_rt; others get menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_recharge_status:
                openRechargeStatus(com.JaltaTix.MyLedgerReport.this);
                break;

            case R.id.action_signout:
                logout(com.JaltaTix.MyLedgerReport.this);
                break;
        }
        return true;
    }


    public void onBackPressed() {

        // An open start-side drawer is closed first instead of leaving the screen.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // RESULT_OK is set before super.onBackPressed() finishes the activity, so it reaches
            // the caller that used request code 23.
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }

    }
}
