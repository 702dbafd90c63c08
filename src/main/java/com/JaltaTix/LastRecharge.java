/*
 * Shows the transaction list stored in OnlineDetailRequest.itemList under the mini statement
 * title, using the shared TransactionAdapter with the button row hidden. Back closes the drawer if
 * it is open; otherwise it finishes and reopens the page named by the returnPage intent extra. The
 * options menu and its handlers match the home page's, chosen by user and retailer level.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.adapter.TransactionAdapter;
import com.norvalia.request.OnlineDetailRequest;

public class LastRecharge extends BaseActivity 
{
	ListView reportList;
	TransactionAdapter reportAdapter;
	
	 /**
	  * Read from the returnPage extra. "home" and "report" choose where back leads; any other
	  * value just finishes.
	  */
	 String returnPage;

		LinearLayout buttonLayout;
		@Override
		public void onBackPressed() 
		{
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				finish();
				if(returnPage.equals("home"))
				{
				 Intent i = new Intent(LastRecharge.this,HomePage.class);
				 // FLAG_ACTIVITY_CLEAR_TOP brings an existing target instance forward and drops
				 // the activities above it, instead of stacking another copy.
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(i);
				}
				else if(returnPage.equals("report"))
				{
				 Intent i2 = new Intent(LastRecharge.this,ReportList.class);
				 i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(i2);
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.lastrecharge_report);
			
			if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
				Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
				}

			ActionBar actionBar = getSupportActionBar();
	        assert actionBar != null;
			Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
			actionBar.setBackgroundDrawable(colorDrawable);
	    	actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.ministatement) + "</font>"));
	        
	    	returnPage = getIntent().getStringExtra("returnPage");
	    	  
			reportList = (ListView)findViewById(R.id.listLastRecharge);

			buttonLayout = (LinearLayout) findViewById(R.id.btnLayout);
			// The shared report layout's button row is hidden on this page.
			buttonLayout.setVisibility(View.GONE);
			
			 // The adapter shows the static itemList as it stands when the activity is created.
			 reportAdapter = new TransactionAdapter(this, R.layout.trnreport_custom_row, OnlineDetailRequest.itemList);
			 reportList.setAdapter(reportAdapter);
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{

			MenuInflater menuInflater =   getMenuInflater();
			if( AppConstants.memberLevel >= AppConstants.maxLevel)
			{
				menuInflater.inflate(R.menu.menu_rt, menu);
			}
			else
			{
				menuInflater.inflate(R.menu.menu_signout, menu);
			}
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) {
			case R.id.action_recharge_status:
				fetchLastRecharge(this);
				break;
		       case R.id.action_signout:
		    	   logout(this);
		         break;

		      default:
		         break;
		      }
			
			return true;
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Dismissing here closes any progress dialog left by a menu request, so it does not
			// outlive the pause.
			dismissProgressDialog();
		}
}
