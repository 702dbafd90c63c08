/*
 * Shows the top-up request list in an expandable list whose static adapter reads the shared
 * TopupReportRequest.topupList, and handles the status callback that follows an action on a
 * request. onCreate must run before refreshList, because refreshList redraws through the adapter
 * field that onCreate sets. A status code of "0" opens an OK dialog. Any other code shows the same
 * AppConfig text as an error message. Back closes the navigation drawer first and otherwise
 * returns to HomePage.
 */
package com.JaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.TopupRequestAdapter;
import com.norvalia.BasePage;
import com.norvalia.request.TopupReportRequest;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.norvalia.interfaces.StatusCallback;

public class TopupRequestList extends BaseActivity implements StatusCallback {

	/**
	 * Static so refreshList can reach it without an instance; it holds the adapter from the most
	 * recent onCreate and stays null until one has run.
	 */
	private static TopupRequestAdapter adapter;
	/**
	 * True when assertions are off for this class, so the action bar check in onCreate throws only
	 * in runs with assertions enabled.
	 */
	static final boolean assertionsDisabled = !TopupRequestList.class
			.desiredAssertionStatus();

	public static void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("static-access")
	@Override
	public void showStatusDialog() {
		if (AppConfig.getStatusCode().equals("0"))
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(TopupRequestList.this);
		        builder.setTitle(com.JaltaTix.R.string.app_name);
		        builder.setMessage(AppConfig.getLoginId());
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// The group removal runs only after the user taps OK and the dialog has
						// been dismissed.
						new TopupRequestAdapter().removeSelectedGroup();
					}
				});
		
				builder.show();
		}
		else
			BasePage.showMessage(this, AppConfig.getLoginId(), com.JaltaTix.R.drawable.error);
	}

	@Override
	public void onBackPressed() {

		// An open drawer is closed and the screen stays, so only a later back press leaves.
		if (null != drawerLayout && drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);

		else
		{
			finish();
			Intent iHome = new Intent(TopupRequestList.this, HomePage.class);
			// CLEAR_TOP closes the activities above an existing HomePage instead of stacking a new
			// one on top.
			iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iHome);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.JaltaTix.R.layout.topuprequestlist);

		ActionBar actionBar = getSupportActionBar();
		if (!assertionsDisabled && actionBar == null) {
			throw new AssertionError();
		}
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				com.JaltaTix.R.color.statusBarColor)));
		actionBar.setTitle(Html
				.fromHtml("<font color='#FFFFFF'>"
						+ getResources().getString(com.JaltaTix.R.string.topuprequestlist)
						+ "</font>"));

		final ExpandableListView expandableList = (ExpandableListView) findViewById(com.JaltaTix.R.id.exp_list);
		// The adapter is handed TopupReportRequest.topupList itself, so the screen shows what that
		// list holds when this runs, and later changes appear after refreshList.
		adapter = new TopupRequestAdapter(this, TopupReportRequest.topupList);
		expandableList.setAdapter(adapter);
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
		// Every item, handled or not, reports the event as consumed.
		return true;
	}
}
