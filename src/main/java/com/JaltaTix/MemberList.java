/*
 * Lists the member profiles returned by loadMemberList in a ListView, using MemberAdapter with one
 * memberlist_custom_row per CustomerProfile. onCreate sets the layout, installs the crash handler
 * and styles the action bar. It then binds the list inside a try block, so a failure while loading
 * or binding is printed and sent to ErrorReporter instead of ending the activity, and the list is
 * left empty. Back returns to ReportList, and the options menu depends on the user's role level.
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

import com.JaltaTix.adapter.MemberAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.beans.CustomerProfile;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * Activity class for Member List
 */

public class MemberList extends BaseActivity
{
    /**
     * ListView to show Member List
     */
    ListView memberListView;

    @Override
    public void onBackPressed() {
        // close mainMenu if already open
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // When the navigation drawer is open, back only closes it and the member list stays.
            drawerLayout.closeDrawer(Gravity.START);

        } else {

            // This screen finishes and ReportList is started with CLEAR_TOP, which clears any
            // activities above an existing ReportList, so the back stack does not keep growing.
            finish();
            Intent intent = new Intent(MemberList.this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    /**
     * Called when the activity is first created to create Member List GUI
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberlist);

        // A CrashReporter is installed only when the current default handler is not already one,
        // so reopening the screen does not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.lbl_memberlst) +"</font>"));

        memberListView= (ListView) findViewById(R.id.listMemberlist);

        try {
            // An exception from loadMemberList or from building the adapter skips setAdapter and
            // goes straight to the catch below.
            ArrayList<CustomerProfile> memberList = loadMemberList();

            MemberAdapter dataAdapter = new MemberAdapter(this,
                    R.layout.memberlist_custom_row,memberList);

            memberListView.setAdapter(dataAdapter);


        } catch (Exception e) {
            e.printStackTrace();
            // The exception is reported as well as printed, so the failure is recorded even though
            // the user sees only an empty list.
            Crashlytics.logException(e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // A memberLevel equal to or above maxLevel selects menu_rt; lower levels get only
        // menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            inflater.inflate(R.menu.menu_rt, menu);
        } else {
            inflater.inflate(R.menu.menu_signout, menu);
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
                    openRechargeStatus(this);
                break;

        }
        // True is returned even for unmatched ids, so every selection counts as handled here.
        return true;
    }

    /**
     * Called when the activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are unregistered on each pause, so they are released whenever the screen
        // leaves the foreground.
        unregisterReceivers();
    }
}
