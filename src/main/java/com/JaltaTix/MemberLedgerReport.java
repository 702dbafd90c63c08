/*
 * Displays ledger entries in a list. The rows are taken from the static LedgerRequest.itemList as
 * it stands when the screen is created, so that list has to be filled before this activity starts.
 * onCreate installs the crash handler, styles the action bar and binds a LedgerAdapter to the
 * list. Back navigation returns to MemberLedger, and the menu offers sign-out and recharge status
 * depending on the user's role level.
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

import com.JaltaTix.adapter.LedgerAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.LedgerRequest;

/**
 * Activity class for Ledger Report
 */
public class MemberLedgerReport extends BaseActivity {
    /**
     * ListView to show Ledger Report
     */
    ListView ledgerListView;

    @Override
    public void onBackPressed() {
        // close mainMenu if already open
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // The first back press only closes an open navigation drawer, and the ledger stays on
            // screen.
            drawerLayout.closeDrawer(Gravity.START);

        } else {
            Intent intent = new Intent(MemberLedgerReport.this, MemberLedger.class);
            // CLEAR_TOP removes any activities stacked above an existing MemberLedger instance, so
            // repeated back presses do not pile up ledger screens; this screen is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            startActivity(intent);
            finish();
        }
    }

    /**
     * Called when the activity is first created to create Ledger Report GUI
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger_report);
        // The instanceof check stops a new CrashReporter from being installed when one is already
        // the default handler, for example when this screen is reopened.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.lbl_memberledger) +"</font>"));

        ledgerListView= (ListView) findViewById(R.id.listmLedger);

        // Each row uses ledger_custom_row, filled from whatever the static LedgerRequest.itemList
        // holds at this point.
        LedgerAdapter dataAdapter = new LedgerAdapter(this,
                R.layout.ledger_custom_row,LedgerRequest.itemList);

        ledgerListView.setAdapter(dataAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Users whose memberLevel is at least maxLevel get menu_rt; everyone else gets the
        // sign-out menu instead.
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
        // Returning true for every item, handled or not, marks the selection as consumed, so
        // unmatched ids are never passed on to the superclass.
        return true;
    }

    /**
     * Called when the activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The inherited unregisterReceivers runs on every pause, not only when the activity is
        // destroyed.
        unregisterReceivers();
    }

}
