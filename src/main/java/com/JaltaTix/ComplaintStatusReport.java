/*
 * Lists the complaint records returned by the last GetComplaintStatus request. It reads nothing
 * from its Intent: the adapter is bound directly to the static ComplaintStatusRequest.complaintList,
 * so the request must have finished before this screen opens. Back returns to a new
 * ComplaintStatus form, and the menu is chosen from user levels parsed from AppConfig.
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
import android.widget.ListView;

import com.JaltaTix.adapter.ComplaintAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.norvalia.request.ComplaintStatusRequest;

public class ComplaintStatusReport extends BaseActivity {

    ListView reportList;


    @Override
    public void onBackPressed() {
        // Outside the drawer case, back restarts the search form with CLEAR_TOP and closes this
        // screen, because the form finished itself when it opened this one.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            Intent intent = new Intent(this, ComplaintStatus.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_statusreport);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        android.support.v7.app.ActionBar actionBar=getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(R.string.txt_complaint_status)+"</font>"));

        reportList = (ListView) findViewById(R.id.listComplaintStatus);

        // The adapter is given the shared static list itself, so it shows whatever the last
        // request left there.
        ComplaintAdapter adapter = new ComplaintAdapter(this, R.layout.complaint_status_custom_row, ComplaintStatusRequest.complaintList);
        reportList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        AppConstants.memberLevel = Integer.parseInt(AppConfig.getMemberLevel());
        // Both levels are parsed again on every menu build and stored in static fields that the
        // other screens' menus compare. Integer.parseInt throws NumberFormatException if either
        // value is not a number.
        AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel());


        MenuInflater inflater = getMenuInflater();
        if(AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id)
        {
            case R.id.action_signout:
                logout(this);
                break;
            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;

        }

        // Returns true for every item, including ids not listed.
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog still showing when this screen is left.
        dismissProgressDialog();
    }
}
