/*
 * Hosts the login and enquiry screens as two tabs of a TabActivity. onCreate builds one tab spec
 * that launches LoginActivity and one that launches Enquiry, each through an Intent, and selects
 * the login tab first. A LocalActivityManager receives the create, pause and resume calls so the
 * embedded activities follow this one's lifecycle.
 */
package com.JaltaTix;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.JaltaTix.crash.CrashReporter;

public class LoginEnquiryTab extends TabActivity implements TabHost.OnTabChangeListener {

	TabHost tabHost;
	LocalActivityManager localActivityManager;
	Intent tabIntent;
	TabHost.TabSpec loginTabSpec, enquiryTabSpec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(LoginEnquiryTab.this));
		}

		// Passing false for single mode lets the manager keep more than one embedded activity at a
		// time.
		localActivityManager = new LocalActivityManager(this, false); // DO not
																		// remove

		localActivityManager.dispatchCreate(savedInstanceState);
		
		// Get the instance of TabHost
		tabHost = (TabHost) findViewById(android.R.id.tabhost); // Create
																// Tabs
																// Dynamically.
		loginTabSpec = tabHost.newTabSpec("tab1");
		enquiryTabSpec = tabHost.newTabSpec("tab2");
		// tabIntent is reused: it first targets LoginActivity, then is rebuilt for Enquiry before
		// the second tab is added.
		tabIntent = new Intent().setClass(LoginEnquiryTab.this,
				com.JaltaTix.LoginActivity.class);
		loginTabSpec.setIndicator(getResources().getString(R.string.btn_login));
		loginTabSpec.setContent(tabIntent);
		tabHost.addTab(loginTabSpec);

		tabIntent = new Intent().setClass(LoginEnquiryTab.this,
				com.JaltaTix.Enquiry.class);
		enquiryTabSpec.setIndicator(getResources().getString(R.string.enquiry));
		enquiryTabSpec.setContent(tabIntent);
		tabHost.addTab(enquiryTabSpec);
		tabHost.setCurrentTab(0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the embedded activities whether this pause is part of finishing.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		System.out.println(tabId);
	}
}
