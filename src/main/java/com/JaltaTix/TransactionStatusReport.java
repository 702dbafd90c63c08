/*
 * Shows the rows of a transaction status lookup in a list, using the static
 * TrnStatusRequest.resultList filled before this screen opens. Back returns to TransactionStatus,
 * and the menu choice depends on the shared AppConstants levels.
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

import com.JaltaTix.adapter.RechargeReportAdapter;
import com.norvalia.AppConstants;
import com.norvalia.request.TrnStatusRequest;

public class TransactionStatusReport extends BaseActivity
{
	ListView reportList;
	RechargeReportAdapter reportAdapter;
	static final boolean assertionsDisabled;
	
	static 
	{
		// This is true when assertions are not enabled, which disables the action-bar null check
		// in onCreate.
		assertionsDisabled = !TransactionStatusReport.class.desiredAssertionStatus();
	}
	
	public void onBackPressed()
    {
		
		  	if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
	         	      
	          } else {
	        	  // Back reopens TransactionStatus with FLAG_ACTIVITY_CLEAR_TOP rather than just
	        	  // popping this screen.
	        	  Intent nextScreen = new Intent(TransactionStatusReport.this, TransactionStatus.class);
					nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextScreen);
					finish();
	          }
		  }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionreport);
		
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.JaltaTix.crash.CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new com.JaltaTix.crash.CrashReporter(this));
		}
		//Set action bar title
		ActionBar actionBar = getSupportActionBar();
		if (!assertionsDisabled && actionBar == null) {
			throw new AssertionError();
		}
		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnstatus) + "</font>"));

		
		
		reportList = (ListView) findViewById(R.id.listTrnReport);
		
		// The adapter is given the shared static list directly and is built once in onCreate, so
		// it shows the rows present when the screen is created.
		reportAdapter = new RechargeReportAdapter(TransactionStatusReport.this, R.layout.trnreport_custom_row, TrnStatusRequest.resultList);
		reportList.setAdapter(reportAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
			// Reads the static levels as last set elsewhere (TransactionStatus sets them when it
			// builds its menu); this screen never parses them.
			if (AppConstants.memberLevel >= AppConstants.maxLevel)
			inflater.inflate(R.menu.menu_rt, menu);
			else
				inflater.inflate(R.menu.menu_signout, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The method returns true for every item, including unknown ones.
		switch (item.getItemId())
		{
		
			case R.id.action_recharge_status:
				fetchLastRecharge(TransactionStatusReport.this);
				break;
			case R.id.action_signout:
				logout(TransactionStatusReport.this);
				break;
			default:
				break;
		}
		return true;
	}
	@Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog through the base class whenever the screen pauses.
        dismissProgressDialog();
    }
}
