/*
 * Looks up one transaction's status by either its transaction number or a customer mobile number,
 * never both. The submit handler checks that exactly one is given, that a mobile has 10
 * characters, and, when AppConfig.getCommissionRate() is TRUE, that the SMS PIN is valid. It then
 * sends TrnStatusRequest, and on success opens TransactionStatusReport, which reads the request's
 * static resultList. The options menu recomputes the static AppConstants levels that other screens
 * only read.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.RechargeReportRow;
import com.norvalia.interfaces.StatusResultListener;
import com.norvalia.request.TrnStatusRequest;
import com.crashlytics.android.Crashlytics;
import com.JaltaTix.crash.CrashReporter;

import java.util.ArrayList;

public class TransactionStatus extends BaseActivity{
	/**
	 * smsPinEdit and smsPinLayout are shown only when AppConfig.getCommissionRate() is TRUE.
	 */
	EditText trnNoEdit, customerMobileEdit, smsPinEdit;
	Button submitButton;
	TextInputLayout smsPinLayout;

	/**
	 * This is true when assertions are not enabled for this class, which turns off the action-bar
	 * null check in onCreate.
	 */
	static final boolean assertionsDisabled;
	
	static 
	{
		assertionsDisabled = !TransactionStatus.class.desiredAssertionStatus();
	}
	
	public void onBackPressed()
    {
		
  	  // While the drawer is open on the start edge, back only closes it.
  	  // Otherwise it returns to HomePage, clearing the screens above it.
  	  if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
          } else {
  	   	Intent nextScreen = new Intent(TransactionStatus.this, HomePage.class);
  	   	nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	   	startActivity(nextScreen);
  	   	finish();
          }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionstatus);
        
        // Installs CrashReporter once per process rather than replacing an existing one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}
        //Set action bar title
      	ActionBar actionBar = getSupportActionBar();
      	// Skipped when assertions are off, so a null actionBar would fail at the next line.
      	if (!assertionsDisabled && actionBar == null) {
      		throw new AssertionError();
      	}
      	
      	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
      	actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnstatus) + "</font>"));
      
	
      	smsPinEdit = (EditText)findViewById(R.id.trn_smspin);
      	trnNoEdit = (EditText)findViewById(R.id.trnno);
		customerMobileEdit = (EditText)findViewById(R.id.trn_custMob);
		smsPinLayout = (TextInputLayout)findViewById(R.id.trnstatus_smspin);
		
		// The match ignores case, so "true" or "True" also shows the PIN field; any other value
		// hides it and skips the PIN check on submit.
		if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
			smsPinLayout.setVisibility(View.VISIBLE);
			smsPinEdit.setVisibility(View.VISIBLE);
		} else {
			smsPinLayout.setVisibility(View.GONE);
			smsPinEdit.setVisibility(View.GONE);
		}
		
		submitButton = (Button)findViewById(R.id.btn_trnstatus);
		submitButton.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v)
			{
				String trnNo = trnNoEdit.getText().toString();
                String customerMobile = customerMobileEdit.getText().toString();
                
                
                // Exactly one field must be filled: both filled or both empty is rejected before
                // any other check.
                if (trnNo.length() > 0 && customerMobile.length()>0){
                    
                    BasePage.showAlertDialog(TransactionStatus.this, getResources().getString(R.string.plsenterone),
                            R.drawable.error);
                	
                }
                else if (trnNo.length()== 0 && customerMobile.length()==0){
                    BasePage.showAlertDialog(TransactionStatus.this, getResources().getString(R.string.plsenteranyone),
                            R.drawable.error);
                }
                else if (customerMobile.length()>0 && customerMobile.length()!=10){
                    
                    BasePage.showAlertDialog(TransactionStatus.this, getResources().getString(R.string.plsenterdigitmobno),
                            R.drawable.error);
                	
                }
                else
                {
                	
                	// The PIN is checked only when the field is visible, using the same flag as
                	// onCreate. On failure the error text comes from BasePage.pinErrorMessage.
                	if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
        				String smspin = smsPinEdit.getText().toString();
        				if (!validateSmsPin(smspin)) {
        					BasePage.showAlertDialog(TransactionStatus.this, BasePage.pinErrorMessage, R.drawable.error);
        					smsPinEdit.requestFocus();
        					return;
        				}

        			}
                    try {
        			if (BasePage.isNetworkConnected(TransactionStatus.this)) {
        				// The fields are read again here and passed as text; exactly one of them
        				// is empty, per the checks above.
        				new TrnStatusRequest(TransactionStatus.this, new StatusResultListener() {
        					@Override
        					public void onSuccess(ArrayList<RechargeReportRow> result) {
        						// Navigation depends only on the status code (AppConfig.getStatusCode()) equalling "0";
        						// otherwise the not-found alert is shown and this screen stays.
        						if (AppConfig.getStatusCode().equals("0")) {
        							Intent nextScreen = new Intent(TransactionStatus.this, TransactionStatusReport.class);
        							overridePendingTransition(
        									R.anim.pull_in_right,
        									R.anim.push_out_left);
        							startActivity(nextScreen);
        							finish();
        						} else {
        							BasePage.showAlertDialog(TransactionStatus.this, getResources().getString(R.string.trnnotfound),
        									R.drawable.error);
        						}
        						}

                			},trnNoEdit.getText().toString(),customerMobileEdit.getText().toString(),"TRNNO","TRNDATE","CUSTOMERMOBILE","AMOUNT","STATUSTEXT","SERVICENAME","SERVICEID","SERVICETYPE","OPRID")
                			.fetchTrnStatus("GetTransactionStatus");
        			} else {
        				BasePage.showAlertDialog(TransactionStatus.this,
                                getResources().getString(R.string.checkinternet),
                                R.drawable.error);
        			}
        		} catch (Exception e) {
        			 // A failure while building or sending the request is printed and logged; no
        			 // alert is shown.
        			 e.printStackTrace();Crashlytics.logException(e);
        		}
                	}
                
            }
            });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			// Both levels are parsed from AppConfig strings into the shared static AppConstants
			// fields, which other screens' menus read. If either parse throws, no menu is
			// inflated, yet true is still returned.
			AppConstants.memberLevel = Integer.parseInt(AppConfig.getMemberLevel());
			AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
			MenuInflater inflater = getMenuInflater();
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
		// Both handled items delegate to BaseActivity helpers. The method returns true for every
		// item, including unknown ones.
		switch (item.getItemId())
		{
		
			case R.id.action_recharge_status:
				fetchLastRecharge(TransactionStatus.this);
				break;
			case R.id.action_signout:
				logout(TransactionStatus.this);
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
