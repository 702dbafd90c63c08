/*
 * Shows the transaction report as a flat list, binding RechargeReportAdapter with the
 * trnreport_custom_row layout to the static TrnReportRequest.reportList. Whatever that list holds
 * when onCreate runs is what appears. Back closes the navigation drawer first and otherwise
 * returns to TransactionReportInput. The options menu offers sign-out and, for members at the
 * required level, the last recharge status.
 */
package com.JaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.RechargeReportAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.TrnReportRequest;

public class TransactionReport extends BaseActivity
{
    /**
     * True when assertions are off, so onCreate throws on a missing action bar only with
     * assertions enabled and otherwise goes on into the else branch.
     */
    static final boolean assertionsDisabled = !TransactionReport.class.desiredAssertionStatus();
    
    RechargeReportAdapter reportAdapter;
    ListView reportList;

    public void onBackPressed()
    {
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else
        {
            Intent iReportInput = new Intent(TransactionReport.this, TransactionReportInput.class);
            // CLEAR_TOP reuses an existing report-input screen by closing the activities above it,
            // and finish removes this report from the stack.
            iReportInput.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iReportInput);
            finish();
        }
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.JaltaTix.R.layout.transactionreport);
        final java.lang.Thread.UncaughtExceptionHandler
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The crash reporter is installed only when the default handler is not already one.
        if(!(oldHandler instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        ActionBar actionBar = getSupportActionBar();
        if(!assertionsDisabled && actionBar == null)
        {
            throw new AssertionError();
        } else
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.JaltaTix.R.color.statusBarColor)));
            actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(com.JaltaTix.R.string.trnreport) + "</font>"));
            reportList = (ListView)findViewById(com.JaltaTix.R.id.listTrnReport);
            // Rows come from TrnReportRequest.reportList as it stands at creation; nothing on this
            // screen reloads it.
            reportAdapter = new RechargeReportAdapter(this, com.JaltaTix.R.layout.trnreport_custom_row, TrnReportRequest.reportList);
            reportList.setAdapter(reportAdapter);
            return;
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu m) {
		try {
			MenuInflater inflater = getMenuInflater();
			// Members at or above the required level also get the recharge status entry
			if (AppConstants.memberLevel >= AppConstants.maxLevel)
				inflater.inflate(com.JaltaTix.R.menu.menu_rt, m);
			else
				inflater.inflate(com.JaltaTix.R.menu.menu_signout, m);
		} catch (NumberFormatException e) {
			Crashlytics.logException(e);
		}
		// Returning true lets the inflated menu be shown.
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case com.JaltaTix.R.id.action_signout:
			logout(this);
			break;
		case com.JaltaTix.R.id.action_recharge_status:
			fetchLastRecharge(this);
			break;
		default:
			break;
		}
		// All items, including ones not matched above, are reported as handled.
		return true;
	}
    
    protected void onPause()
    {
        super.onPause();
        // Closes any progress dialog still showing when the screen pauses.
        dismissProgressDialog();
    }
}
