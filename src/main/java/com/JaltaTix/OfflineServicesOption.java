/*
 * Lists the offline service families (electricity, gas, internet) as icon-and-title rows and opens
 * the payment form for the one tapped. onCreate installs the crash handler, builds the three rows
 * from string and drawable resources, and binds them through IconTitleAdapter. A tap is resolved
 * by reading the row's title text back and matching it against the same string resources, which
 * picks the ServiceId extra handed to OServicesInput. This screen and the form each finish
 * themselves when moving to the other, so back navigation recreates its target.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.JaltaTix.adapter.IconTitleAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.model.IconTitle;
import com.norvalia.AppConstants;

public class OfflineServicesOption extends BaseActivity {

    ListView reportList;
    IconTitle[] serviceOptions;
    String electricityLabel, gasLabel, internetLabel;

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Leaving the picker goes to HomePage with CLEAR_TOP, and finish drops this screen
            // from the stack.
            Intent intent = new Intent(OfflineServicesOption.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        // Install the crash reporter as the default uncaught exception handler
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        android.support.v7.app.ActionBar action=getSupportActionBar();
        assert action != null;
        action.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        action.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.offlineservices) + "</font>"));

        gasLabel = getResources().getString(R.string.gas);
        electricityLabel = getResources().getString(R.string.electricity);
        internetLabel = getResources().getString(R.string.internet);
        reportList = (ListView) findViewById(R.id.list_report);

        // Array order is the display order. Labels must keep the text of R.string.gas, electricity
        // and internet, because the click handler matches rows by that text.
        serviceOptions = new IconTitle[]{new IconTitle(R.drawable.electricity, electricityLabel),
                new IconTitle(R.drawable.gas, gasLabel),
                new IconTitle(R.drawable.internet, internetLabel)};


        IconTitleAdapter adapter = new IconTitleAdapter(this, R.layout.listview_item_row, serviceOptions);

        reportList.setAdapter(adapter);

        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The cast assumes the root of listview_item_row is a LinearLayout holding
                // txtTitle. Matching by title rather than position means reordering the array does
                // not change which ServiceId is sent.
                LinearLayout linearLayout = (LinearLayout) view;
                TextView titleView = (TextView) linearLayout.findViewById(R.id.txtTitle);
                String value = titleView.getText().toString(); // selected item

                // The branches differ only in the ServiceId resource. For example, tapping the gas
                // row sends R.string.gasserviceid as "ServiceId". A title matching none of the
                // three does nothing.
                if (value.equals(getResources().getString(R.string.gas))) {
                    Intent intent;
                    intent = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    intent.putExtra("ServiceId", getResources().getString(R.string.gasserviceid));
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    // Finishing here is why the form's back handler has to relaunch this screen.
                    OfflineServicesOption.this.finish();

                } else if (value.equals(getResources().getString(R.string.electricity))) {
                    Intent intent;
                    intent = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    intent.putExtra("ServiceId", getResources().getString(R.string.electricityserviceid));
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    OfflineServicesOption.this.finish();
                } else if (value.equals(getResources().getString(R.string.internet))) {
                    Intent intent;
                    intent = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    intent.putExtra("ServiceId", getResources().getString(R.string.internetserviceid));
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    OfflineServicesOption.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Same level rule as the payment form: retailer level or above gets the recharge status
        // action, others only sign-out.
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
            case R.id.action_recharge_status:
                fetchLastRecharge(OfflineServicesOption.this);

                break;
            case R.id.action_signout:
                logout(OfflineServicesOption.this);

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Runs after the superclass pause so any progress dialog is dismissed when the picker
        // leaves the foreground.
        dismissProgressDialog();
    }
}
