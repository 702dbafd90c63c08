/*
 * Fetches the notification list from the server when the device is online and shows each entry as
 * a row, reusing the news ticker row layout. Rows appear only once the NotificationListRequest callback
 * delivers its list; until then, or when offline, the list stays empty and no message is shown.
 * Menu and back handling follow the same user-level and HomePage rules as the news screen.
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

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.callback.NotificationListCallback;
import com.norvalia.request.NotificationListRequest;

import java.util.ArrayList;

public class NotificationList extends BaseActivity {

	ListView listView;

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			finish();
			Intent i = new Intent(NotificationList.this, HomePage.class);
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
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		android.support.v7.app.ActionBar bar = getSupportActionBar();
		assert bar != null;
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		bar.setTitle(Html.fromHtml(
				"<font color='#FFFFFF'>" + getResources().getString(R.string.notification_txt) + "</font>"));

		// listView must be assigned before the request is sent, because the callback below sets
		// the adapter on this field.
		listView = (ListView) findViewById(R.id.list_report);

		// Any exception while building or sending the request is printed and caught, so a failure
		// leaves the screen open with an empty list instead of ending the activity.
		try {
			// When there is no connection, nothing is requested and no alert is shown, unlike the
			// report input screen.
			if (isNetworkConnected(NotificationList.this)) {
				NotificationListRequest request = new NotificationListRequest(NotificationList.this, new NotificationListCallback() {
					@Override
					public void onResponse(ArrayList<String> notifications) {

						// The adapter is created inside the callback because the list only exists
						// once the response arrives; each response replaces the whole adapter.
						FilterableStringAdapter adapter = new FilterableStringAdapter(NotificationList.this,
								R.layout.newsticker_list_item, R.id.desc, notifications);
						listView.setAdapter(adapter);

					}
				});
				// The string names the server operation; the callback passed to the constructor
				// receives its result.
				request.requestNotifications("GetNotificationsList");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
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
		return true;
	}

}
