/*
 * Shows contact details kept in AppConfig: mobile, email, site, a three-line address, state and
 * city. The values are read once in onCreate and copied into text views, and nothing refreshes
 * them afterwards. Back goes to HomePage, and the menu depends on static user levels set
 * elsewhere, the same as on the complaint screens.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;

public class ContactUs extends BaseActivity {

	TextView mobileView, emailView, siteView, addressView, cityView, stateView;
	/**
	 * These hold copies of the AppConfig values taken in onCreate and are not read again later.
	 */
	String mobile, email, site, addressLine1, addressLine2, selectedCity, state, city, fullAddress;

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // finish() does not stop this method, so HomePage is still started. CLEAR_TOP removes
            // any screens above an existing HomePage.
            this.finish();
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contactus);

        // The instanceof check installs the crash reporter only once per process, so an existing
        // one is left in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		android.support.v7.app.ActionBar actionBar= getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		// The title is wrapped in a font tag and parsed with Html.fromHtml so that it is drawn in
		// that colour.
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.contactus)+"</font>"));
		mobileView = (TextView) findViewById(R.id.cumobile);
		emailView = (TextView) findViewById(R.id.cuemail);
		siteView = (TextView) findViewById(R.id.cusite);
        addressView = (TextView) findViewById(R.id.cuaddress);
        cityView = (TextView) findViewById(R.id.cucity);
        stateView = (TextView) findViewById(R.id.custate);

        mobile = AppConfig.getContactMobile();
        email = AppConfig.getContactEmail();
        site = AppConfig.getContactSite();
        addressLine1 = AppConfig.getAddressLine1();
        addressLine2 = AppConfig.getAddressLine2();
        selectedCity = AppConfig.getAddressLine3();
        state = AppConfig.getContactState();
        city = AppConfig.getContactCity();

		mobileView.setText(mobile);
		emailView.setText(email);
		siteView.setText(site);

        // The two address lines and the selected city are joined with newlines, so an empty second
        // line shows as a blank line. String concatenation turns any null value into the text
        // "null".
        fullAddress = addressLine1+"\n"+addressLine2+"\n"+selectedCity;
		addressView.setText(fullAddress);
        cityView.setText(city);
        stateView.setText(state);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		MenuInflater inflater = getMenuInflater();
        // The menu choice uses static levels that are set elsewhere, for example when
        // ComplaintStatusReport builds its menu. Users at or above the required level get menu_rt;
        // everyone else gets only sign-out.
        if(AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        }
        else
            inflater.inflate(R.menu.menu_signout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Ids not listed fall through, and true is still returned, so every item counts as
		// handled.
		switch(id)
		{
		case R.id.action_signout:
			logout(this);
			break;
		case R.id.action_recharge_status:
			fetchLastRecharge(this);
			break;

		}

		return true;
	}


	  @Override
      protected void onPause() {
          super.onPause();
          // Dismisses any progress dialog still showing when leaving, such as one left open by a
          // recharge-status fetch.
          dismissProgressDialog();
      }
}
