/*
 * Lists order results in a ListView through OrderListAdapter, reading the rows from
 * OrderListTask.orderList. EcommReportInput opens this screen after an order lookup returns status
 * 0, and its menu offers sign-out, last recharge status and up navigation.
 */
package com.ecommerce.modulelib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.ecommerce.modulelib.adapter.OrderListAdapter;

public class EcommReport extends AppCompatActivity {
    ListView reportList;

    OrderListAdapter reportAdapter;

    @Override
    public void onBackPressed() {
        // Back closes the screen directly with finish, without calling super.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_report_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reportList = (ListView) findViewById(R.id.ecomm_report_list);

        // The adapter is built over the list OrderListTask holds at this moment, so the rows come
        // from the lookup run before this screen opened.
        reportAdapter = new OrderListAdapter(this, R.layout.ecomm_report_row,
                OrderListTask.orderList);

        reportList.setAdapter(reportAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuinflater = getMenuInflater();
            // Same level rule as the other screens: menu_rt at or above maxLevel, otherwise
            // menu_signout.
            if (AppConstants.memberLevel >= AppConstants.maxLevel)
                menuinflater.inflate(R.menu.menu_rt, menu);
            else
                menuinflater.inflate(R.menu.menu_signout, menu);
        } catch (NumberFormatException e) {
            Crashlytics.logException(e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // Sign-out goes through the local "drawer_menu" broadcast, then the screen closes.
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();

        } else if (id == R.id.action_recharge_status) {

            BasePage basePage = new BasePage();
            basePage.fetchLastRecharge(EcommReport.this);

        } else if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
