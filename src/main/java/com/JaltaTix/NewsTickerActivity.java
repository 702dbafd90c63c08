/*
 * Shows a list of news items taken from the static NewsRequest.newsList, which no code here fills,
 * so it must already hold data when the screen opens. The options menu depends on the global user
 * level, and back navigation leads to HomePage rather than to whatever screen was below this one.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.NewsRequest;

public class NewsTickerActivity extends BaseActivity {

	ListView listView;

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			// This branch finishes the screen and opens HomePage with FLAG_ACTIVITY_CLEAR_TOP, so
			// if a HomePage is already in the task the activities above it are cleared instead of
			// a second HomePage being stacked.
			finish();
			Intent i = new Intent(NewsTickerActivity.this, HomePage.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);

		// This will record the error logs when app crashes
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			// The instanceof check means only one CrashReporter is installed as the default
			// handler however many screens run onCreate; a handler of another type is replaced.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		android.support.v7.app.ActionBar bar = getSupportActionBar();
		assert bar != null;
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.news) + "</font>"));

		listView = (ListView) findViewById(R.id.list_report);

		// The adapter gets NewsRequest.newsList as it stands when the screen is created; if that
		// list is still empty the screen shows no rows.
		FilterableStringAdapter adapter = new FilterableStringAdapter(this, R.layout.newsticker_list_item, R.id.desc,
				NewsRequest.newsList);
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Users whose level is at or above maxLevel get menu_rt, which is expected to
		// hold the recharge-status item; everyone else gets only menu_signout. For example, a
		// level equal to the threshold still gets menu_rt.
		if (AppConstants.memberLevel >= AppConstants.maxLevel) {
			inflater.inflate(R.menu.menu_rt, menu);
		} else {
			inflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			case R.id.action_recharge_status :
				fetchLastRecharge(this);
				break;

			case R.id.action_signout :
				logout(this);
				break;
		}
		// True is returned for every item, including ids not handled above, so any selection
		// counts as consumed.
		return true;
	}

}
