/*
 * Shows the top-up receive list that TopupReceiveList fetched before opening this screen. The rows
 * come from the static ReceiveRequest.resultList, so the list depends on that request having
 * filled the list first. The screen makes no request of its own. The back button returns to the
 * date-entry screen, and the menus behave as they do there.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.TransferHistoryAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.ReceiveRequest;

public class TopupReceiveListReport extends BaseActivity {

    ListView listView;
    TransferHistoryAdapter receiveAdapter;
    LinearLayout outstandingLayout;

    @Override
    public void onBackPressed() {
        // Outside the drawer case, back finishes this report and reopens TopupReceiveList with
        // CLEAR_TOP. That screen starts fresh with today's dates on screen, while its static date
        // ints keep the last picks.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent i = new Intent(this, TopupReceiveList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprcv) + "</font>"));

        outstandingLayout = (LinearLayout) findViewById(R.id.outstandinglayout);
        // The shared report layout has an outstanding-balance section that this report hides.
        outstandingLayout.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listTopupReceiveReport);
        // The adapter is given ReceiveRequest.resultList directly rather than a copy here, so it
        // shows whatever the last ReceiveRequest left in that static list.
        receiveAdapter = new TransferHistoryAdapter
                (this, R.layout.card_item_topupreceivelist, ReceiveRequest.resultList);
        listView.setAdapter(receiveAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();

            // Uses the same rule as the entry screen: retailer-level members and above get the
            // retailer menu; others get sign-out only.
            if (AppConstants.memberLevel >= AppConstants.maxLevel) {
                inflater.inflate(R.menu.menu_rt, menu);

            } else {
                inflater.inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_signout:
                logout(this);
                break;

            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;

        }
        return true;
    }

    /**
     * As on the entry screen, any progress dialog is dismissed on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
