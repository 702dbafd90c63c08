/*
 * Builds the money transfer home screen: a titled action bar, a collapsing toolbar whose title
 * shows the current balance from AppConfig, and a grid view. onCreate sets the layout first and
 * then calls setupToolbarTitle, which looks up the toolbar views and formats the balance text. The
 * balance string may carry a leading part separated by '|', and only the text after the first '|'
 * is shown. Back always opens HomePage and finishes this activity, and the menu matches the user's
 * role level.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;

/**
 * Activity class to Show gridlist which contain Money Transfer and its types
 */
public class MoneyTransferHome extends BaseActivity {
    /**
     * Used variable for GUI controls view
     */
    GridView gridView;

    /**
     * Both toolbar fields are assigned in setupToolbarTitle, so they stay null until onCreate has
     * called it.
     */
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout coordinatorLayout;

    LinearLayout linearLayout;

    /**
     * Shows the balance in the collapsing toolbar title
     */
    private void setupToolbarTitle() {
        // findViewById finds these views only after setContentView has run, which is why onCreate
        // calls this method after setting the layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.android_coordinator_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_android_layout);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        String balance = AppConfig.getBalance();
        // With a retry limit of 2, the text after the first '|' is taken; with no '|', indexOf
        // gives -1, so substring(0) returns the whole string. For example, '10.00|250.50' is shown
        // as 'Bal : 250.50'.
        if (AppConfig.getWalletCount() == 2) {
            collapsingToolbar.setTitle("Bal : "+ balance.substring(balance.indexOf("|") + 1));

        } else {
            // In any other case, a string without '|' is shown unchanged, so '250.50' becomes 'Bal
            // : 250.50', and a string with '|' is cut after its first '|', as above.
            if (balance.contains("|")) {

                collapsingToolbar.setTitle("Bal : "+ balance.substring(balance.indexOf("|") + 1));
            } else {

                collapsingToolbar.setTitle("Bal : "+ balance);
            }
        }

    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode== AppConstants.activityResultCode)
        {
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips any drawer check, goes straight to HomePage and closes this screen, then
        // requests the pull_in_right and push_out_left animations for that change.
        Intent i = new Intent(MoneyTransferHome.this, HomePage.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Called when the activity is first created to create Money Transfer GUI
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransferhome);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.mtransfer) +"</font>"));

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        gridView = (GridView) findViewById(R.id.grid);
        // This call must follow setContentView, because setupToolbarTitle looks up its views from
        // the inflated layout.
        setupToolbarTitle();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {


            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Users with a memberLevel of at least maxLevel get menu_rt; all others get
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
        // True is returned for any item, so selections not matched by the switch are still treated
        // as consumed.
        return true;
    }

}
