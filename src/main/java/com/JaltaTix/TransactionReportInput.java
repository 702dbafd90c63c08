/*
 * Collects a date range, a status and an operator for a transaction report, then asks a server for
 * it through TrnReportRequest. Dates live in static day, month and year fields that the two date
 * pickers update and the submit handler checks. Spinner labels come from string arrays and are
 * mapped back to ids through two HashMaps before the request is built. The submit handler runs its
 * checks in order (dates, spinner selections, range, network) and stops at the first failure. On
 * success it moves on to TransactionReport.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.RechargeReportRow;
import com.norvalia.interfaces.ReportResultListener;
import com.norvalia.request.TrnReportRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class TransactionReportInput extends BaseActivity{
	
	
	Button submitButton;
	/**
	 * These are static, so the views and date parts are shared by every instance of this screen,
	 * and the picker listeners read and write them directly.
	 */
	static TextView fromDateView,toDateView;
	Calendar calendar;
	/**
	 * fromMonth and toMonth are kept 1-based (1 to 12), while Calendar and DatePickerDialog use
	 * 0-based months; each boundary adds or subtracts one.
	 */
	static int fromYear,fromMonth,fromDay,toYear,toMonth,toDay;
	String todayDate;
	private DatePickerDialog fromDatePicker;
	private DatePickerDialog toDatePicker;
	Spinner statusSpinner,operatorSpinner;
	/**
	 * Each map takes a label shown in a spinner to the id sent in the request.
	 */
	HashMap<String, String> statusIds,operatorIds;
	String toDateText,fromDateText,statusId,operatorId;
	/**
	 * This is true when assertions are not enabled for this class, which turns off the action-bar
	 * null check in onCreate.
	 */
	static final boolean assertionsDisabled;
	
	static 
	{
		assertionsDisabled = !TransactionReportInput.class.desiredAssertionStatus();
	}
	
	public void onBackPressed()
    {
		// While the drawer is open on the start edge, back only closes it
		// and the screen stays open.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
         	      
          } else {
        	  // Otherwise this screen finishes and ReportList is started with
        	  // FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing ReportList in the task instead
        	  // of stacking a new one.
        	  finish();
        		Intent nextScreen = new Intent(TransactionReportInput.this, ReportList.class);
        		nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(nextScreen);
          }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreportinput);
        
        // Installs CrashReporter only once per process; the instanceof test stops each new screen
        // from replacing a handler that is already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
        	Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}
        //Set action bar title
      	ActionBar actionBar = getSupportActionBar();
      	// With assertions off this check is skipped, so a null actionBar would fail at the next
      	// call instead.
      	if (!assertionsDisabled && actionBar == null) {
      		throw new AssertionError();
      	}
      		
      	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
      	actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnreport) + "</font>"));
        
       submitButton = (Button)findViewById(R.id.btn_trnreport);
       operatorIds = new HashMap<String, String>();
       statusIds = new HashMap<String, String>();
       fromDateView = (TextView)findViewById(R.id.setTrnFromdate);
       toDateView = (TextView)findViewById(R.id.setTrnTodate);
       statusSpinner = (Spinner)findViewById(R.id.trn_status);
       operatorSpinner = (Spinner)findViewById(R.id.trn_operator);
       
       // statusOption and statusID are parallel arrays: entry i of one pairs with entry i of the
       // other, so statusID needs at least as many entries as statusOption, or the loop throws
       // ArrayIndexOutOfBoundsException.
       final String[] statusArray = getResources().getStringArray(R.array.statusOption);
   	   final String[] statusID = getResources().getStringArray(R.array.statusID);
   		ArrayList<String> status = new ArrayList<String>(Arrays.asList(statusArray));
   		Log.d("status length", "" + statusArray.length);
   		// If a label repeats, the later id overwrites the earlier one in the map.
   		for (int i = 0; i < statusArray.length; i++)
   			statusIds.put(statusArray[i], statusID[i]);
       
   		FilterableStringAdapter statusAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, status);
   		statusSpinner.setAdapter(statusAdapter);
   		
   		final String[] operatorArray = getResources().getStringArray(R.array.operatorOption);
      	final String[] operatorID = getResources().getStringArray(R.array.operatorID);
     	ArrayList<String> operator = new ArrayList<String>(Arrays.asList(operatorArray));
     	
     	// Uses the same parallel-array pairing as the status loop, so the same length rule applies
     	// to operatorOption and operatorID.
     	for (int i = 0; i < operatorArray.length; i++)
    			operatorIds.put(operatorArray[i], operatorID[i]);
   		FilterableStringAdapter operatorAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, operator);
   		operatorSpinner.setAdapter(operatorAdapter);
       
       calendar = Calendar.getInstance();
       fromYear = calendar.get(Calendar.YEAR);
       fromMonth = calendar.get(Calendar.MONTH);
       // Calendar.MONTH is 0-based, so index 2 is stored as 3.
       fromMonth = fromMonth + 1;
       fromDay = calendar.get(Calendar.DAY_OF_MONTH);
       // Both ends of the range start on today's date.
       toYear = fromYear;
       toMonth = fromMonth;
       toDay = fromDay;
        
       // Initial text is day/month/year with no zero padding: day 5 of month 3 shows as "5/3/"
       // plus the year.
       todayDate = (fromDay + "/" +(fromMonth)+"/"+fromYear);
       fromDateView.setText(todayDate);
       toDateView.setText(todayDate);
       
       
       
       fromDateView.setOnClickListener(new View.OnClickListener() 
       {
           @SuppressWarnings("deprecation")
           @Override
           public void onClick(View v) 
           {
               // A new dialog is built on every tap and is seeded with the current from-date; the
               // month is passed back as 0-based.
               fromDatePicker = new DatePickerDialog(TransactionReportInput.this, new DatePickerDialog.OnDateSetListener() 
               {
                   public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
                   {
                       fromDay = selectedDay;
                       fromMonth = selectedMonth + 1;
                       fromYear = selectedYear;
                       // Text set after a pick ends with a trailing space, unlike the initial
                       // text, and that space is carried into fromDateText.
                       fromDateView.setText(fromDay + "/" + fromMonth + "/"+ fromYear + " ");
                   }
               }, fromYear, (fromMonth - 1), fromDay);
               fromDatePicker.show();
           }
       });
       
       
       toDateView.setOnClickListener(new View.OnClickListener() 
       {
           @SuppressWarnings("deprecation")
           @Override
           public void onClick(View v) 
           {
               // Works like the from-date picker but reads and writes the to-date fields.
               toDatePicker = new DatePickerDialog(TransactionReportInput.this, new DatePickerDialog.OnDateSetListener() 
               {
                   public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
                   {
                       toDay = selectedDay;
                       toMonth = selectedMonth + 1;
                       toYear = selectedYear;
                       toDateView.setText(toDay + "/" + toMonth + "/"+ toYear + " ");
                   }
               }, toYear, (toMonth - 1), toDay);
               toDatePicker.show();
               
           }
       });
       
       
       
       
       submitButton.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v)
			{
				
				
					// Both conditions test the same length, so this fails only when the view is
					// empty. The views are filled in onCreate, so this guards only against cleared
					// text.
					if (fromDateView.getText().toString().length() == 0 && fromDateView.length() == 0) {
						BasePage.showAlertDialog(TransactionReportInput.this,
						getResources().getString(R.string.selectdate), R.drawable.error);
						fromDateView.requestFocus();
						return;
					}
					if (toDateView.getText().toString().length() == 0 && toDateView.length() == 0) {
						BasePage.showAlertDialog(TransactionReportInput.this,
						getResources().getString(R.string.selectdate), R.drawable.error);
						toDateView.requestFocus();
						return;
					}
					
					// getSelectedItemPosition returns a negative value only when nothing is
					// selected, for example when the adapter is empty.
					if (statusSpinner.getSelectedItemPosition() < 0) {
						BasePage.showAlertDialog(TransactionReportInput.this,
						getResources().getString(R.string.plsselectstatusoption), R.drawable.error);
						statusSpinner.requestFocus();
						return;
					}
					if (operatorSpinner.getSelectedItemPosition() < 0) {
						BasePage.showAlertDialog(TransactionReportInput.this,
						getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
						operatorSpinner.requestFocus();
						return;
					}
					
					String statusOption = statusSpinner.getSelectedItem().toString();
					// The label is looked up as displayed. Every label was put in the map from the
					// same array that filled the adapter, so this resolves unless the adapter's
					// items differ from that list.
					statusId = statusIds.get(statusOption);
					
					String operatorOption = operatorSpinner.getSelectedItem().toString();
					operatorId = operatorIds.get(operatorOption);
					
					// The request gets the views' text, while the range check below uses the int
					// fields; both are written together by the pickers.
					fromDateText = fromDateView.getText().toString();
					toDateText = toDateView.getText().toString();
					
					// The arguments go in month, year, day order for each end. A false result
					// stops submission here.
					if(!validateDateRange(TransactionReportInput.this,fromMonth, fromYear, fromDay, toMonth, toYear, toDay,"validatebothFromToDate")){
						return;
					}
										try {
						// With no connection, only the alert below is shown and no request is
						// made.
						if (BasePage.isNetworkConnected(TransactionReportInput.this)) {
							// The request gets the dates, operator id and status id, followed by
							// the column names of the fields expected in each result row.
							new TrnReportRequest(TransactionReportInput.this, new ReportResultListener() {
								@Override
								public void onSuccess(ArrayList<RechargeReportRow> result) {
									// The result list is not read here. Navigation depends only on
									// the status code (AppConfig.getStatusCode()) equalling "0"; any other value shows
									// the not-found alert and keeps this screen.
									if (AppConfig.getStatusCode().equals("0")) {
										Intent nextScreen = new Intent(TransactionReportInput.this, TransactionReport.class);
										overridePendingTransition(
												R.anim.pull_in_right,
												R.anim.push_out_left);
										startActivity(nextScreen);
										// The input screen is finished, so back from
										// TransactionReport cannot return to it.
										finish();
									} else {
										BasePage.showAlertDialog(TransactionReportInput.this, getResources().getString(R.string.trnnotfound),
												R.drawable.error);
									}
									}

							},fromDateText,toDateText,operatorId,statusId,"TRNNO","TRNDATE","CUSTOMERMOBILE","AMOUNT","STATUSTEXT","SERVICENAME","SERVICEID","SERVICETYPE","OPRID").start("GetTransactionReport");
				} else {
					BasePage.showAlertDialog(TransactionReportInput.this,
							getResources().getString(R.string.checkinternet),
							R.drawable.error);
				}
			} catch (Exception e) {
				 // Any failure while building or starting the request is printed and logged, and
				 // the user stays on this screen.
				 e.printStackTrace();Crashlytics.logException(e);
			}
				
			}
			});
    
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			MenuInflater inflater = getMenuInflater();
			// Uses whatever values are currently in the static AppConstants levels; this screen
			// does not set them.
			if (AppConstants.memberLevel >= AppConstants.maxLevel)
				inflater.inflate(R.menu.menu_rt, menu);
			else
				inflater.inflate(R.menu.menu_signout, menu);
		}
		catch (NumberFormatException nfe) { Crashlytics.logException(nfe);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Both handled items delegate to BaseActivity helpers with this activity as context.
			// The method returns true for every item, including unknown ones.
			case R.id.action_recharge_status:

				fetchLastRecharge(TransactionReportInput.this);
				break;
			case R.id.action_signout:
				logout(TransactionReportInput.this);
				break;
			default:
				break;
		}
		return true;
	}


	@Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog through the base class whenever the screen pauses, including
        // when it hands off to the next screen.
        dismissProgressDialog();
    }

}
