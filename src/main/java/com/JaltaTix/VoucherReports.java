/*
 * Lists the voucher records already held in VoucherRequest.resultList, using VoucherAdapter to
 * draw each row. It reads from its intent the name of the screen that opened the report input, and
 * hands that name back to VoucherReportsInput when the user leaves. It also installs a crash
 * reporter if one is not already the default handler.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.JaltaTix.adapter.VoucherAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.request.VoucherRequest;

public class VoucherReports extends BaseActivity {
    static final boolean assertionsDisabled;
    ListView voucherListView;
    VoucherAdapter voucherAdapter;
    /**
     * The name passed in as activity_name; null when the intent has none, and returned unchanged
     * on Back.
     */
    String sourceActivity=null;

    /**
     * Closes the drawer if it is open. Otherwise it goes back to VoucherReportsInput, clearing the
     * screens above it and passing sourceActivity so that screen knows its origin.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent myIntent = new Intent(VoucherReports.this, VoucherReportsInput.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("activity_name", sourceActivity);
            startActivity(myIntent);
            VoucherReports.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherreports);
        // The instanceof check avoids installing a new reporter when one is already the default.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        final ActionBar supportActionBar = getSupportActionBar();
        if (!assertionsDisabled && supportActionBar == null) {
            throw new AssertionError();
        }
        supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        supportActionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.txt_vouchersummary)+"</font>"));
        sourceActivity=getIntent().getStringExtra("activity_name");
        voucherListView = (ListView) findViewById(R.id.listVoucher);

        // The adapter gets the static list directly, so the rows show whatever the last
        // VoucherRequest stored; nothing is fetched here.
        this.voucherAdapter = new VoucherAdapter(this, R.layout.voucher_custom_row, VoucherRequest.resultList);
        this.voucherListView.setAdapter(this.voucherAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Same menu rule as the entry screen: retailer level and above get recharge status.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported as handled, whichever branch runs.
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
    /**
     * Dismisses any progress dialog when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    static {
        // Set once at class load; when false, onCreate checks that the action bar exists.
        assertionsDisabled = !VoucherReports.class.desiredAssertionStatus();
    }
}
