/*
 * Shows the offline SMS menu, a list of request types whose taps open the matching SMS screen.
 * Before that, onCreate makes the stored SMS centre number and BaseActivity.smsCenterNumber agree. It
 * first syncs the number with smsCenterTable in the local database, then builds a nine-entry list
 * and routes clicks by matching the tapped row's title text against string resources. Balance,
 * last recharge and PIN change all go to SMSCommonActivity and are told apart by the "smsreq"
 * extra. Back goes to LoginEnquiryTab and sign-out goes to LoginActivity, both with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.JaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.norvalia.HelperLib.AppDatabaseHelper;

public class SMSActivityList extends AppCompatActivity {

    ListView smsListView;

    /**
     * Its titles must equal the string resources tested in the click handler, or the row does
     * nothing when tapped.
     */
    IconTitle smsItems[];

    AppDatabaseHelper dbHelper;
    /**
     * Public and static, so the result of the last smsCenterTable query made in onCreate stays
     * reachable through the class after this screen closes.
     */
    public static Cursor smsCursor;

    /**
     * Static so that other activities can use it to sign out. It finishes the given activity and
     * starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void openLoginScreen(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the SMS menu for LoginEnquiryTab, not for the previous screen.
        finish();
        Intent intent = new Intent(this, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reportlist);
        // Installs a CrashReporter only if one is not already the default uncaught-exception
        // handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        R.color.statusBarColor)));

        dbHelper = new AppDatabaseHelper(this);
        smsCursor = dbHelper.queryTable(AppDatabaseHelper.smsCenterTable);

        // load the stored SMS center number, or store the current one when none is saved
        if (smsCursor != null) {
            // Only the first row is read, so a single stored number is assumed. On an empty table,
            // the current smsCenterNumber is inserted and becomes the stored value on later launches.
            // If the query returns null, nothing is read or written and smsCenterNumber keeps its
            // current value.
            if (smsCursor.moveToFirst()) {
                BaseActivity.smsCenterNumber = smsCursor
                        .getString(smsCursor.getColumnIndex("CellNo"));
            } else {
                dbHelper.insertRow(AppDatabaseHelper.smsCenterTable,
                        "CellNo", BaseActivity.smsCenterNumber);
            }

        }

        // The helper is closed once the number is synced. The cursor is read only before this
        // close.
        dbHelper.close();

        smsListView = (ListView) findViewById(R.id.list_report);

        String txt_balance = getResources().getString(R.string.balance);
        String txt_prepaid = getResources().getString(
                R.string.lbl_prepaidrecharge);
        String txt_dth = getResources().getString(R.string.lbl_dthrecharge);
        String txt_postpaid = getResources().getString(
                R.string.lbl_postpaidrecharge);
        String txt_trnstatus = getResources().getString(R.string.trnstatus);

        String txt_lastrecharge = getResources()
                .getString(R.string.last_recharge);

        String txt_changesmspin = getResources().getString(
                R.string.txt_changesmspin);

        String txt_complaint = getResources().getString(
                R.string.txt_complaint);

        String txt_changesmscenter = getResources().getString(
                R.string.chngesmscenter);

        // The list always has the same nine entries in this order, with no level check. The
        // PIN-change icon is reused for the change-SMS-centre entry.
        smsItems = new IconTitle[]{new IconTitle(R.drawable.wallet,
                txt_balance), new IconTitle(R.drawable.prepaid, txt_prepaid),
                new IconTitle(R.drawable.postpaid, txt_postpaid),
                new IconTitle(R.drawable.dth, txt_dth),
                new IconTitle(R.drawable.trnstatus, txt_trnstatus),
                new IconTitle(R.drawable.changesmspin, txt_changesmspin),
                new IconTitle(R.drawable.ministatement, txt_lastrecharge),
                new IconTitle(R.drawable.changesmspin, txt_changesmscenter),
                new IconTitle(R.drawable.myledger, txt_complaint)

        };

        IconTitleAdapter adapter = new IconTitleAdapter(this,
                R.layout.listview_item_row, smsItems);
        smsListView.setAdapter(adapter);

        smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {

                // The title is read from the row's txtTitle view inside its LinearLayout root, so
                // dispatch depends on displayed text and not on position.
                String Title = ((TextView) ((LinearLayout) view)
                        .findViewById(R.id.txtTitle)).getText().toString();

                if (Title
                        .equals(getResources().getString(R.string.balance))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSCommonActivity.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    // The "smsreq" value tells SMSCommonActivity which request to build. Here it
                    // is "balance", and the branches below use "lrecharge" and "chpin".
                    nextIntent.putExtra("smsreq", "balance");
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.lbl_prepaidrecharge))) {
                    // The recharge entries each have their own screen, and every branch finishes
                    // this list after starting it.
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSPrepaid.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.lbl_postpaidrecharge))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSPostpaid.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.lbl_dthrecharge))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSDTH.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.last_recharge))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSCommonActivity.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    nextIntent.putExtra("smsreq", "lrecharge");
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.txt_changesmspin))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSCommonActivity.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    nextIntent.putExtra("smsreq", "chpin");
                    startActivity(nextIntent);
                    finish();
                }

                // The transaction status and complaint entries likewise open dedicated screens
                // instead of SMSCommonActivity.
                if (Title.equals(getResources().getString(R.string.trnstatus))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSTrnStatus.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.chngesmscenter))) {
                    // The number chosen on SMSChangesmsCenter is the one that onCreate syncs with
                    // smsCenterTable the next time this list opens.
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSChangesmsCenter.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources().getString(
                        R.string.txt_complaint))) {
                    Intent nextIntent = new Intent(SMSActivityList.this,
                            SMSComplaintRegstr.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mf=getMenuInflater();
        // Always inflates the sign-out menu, whatever the member's level.
        mf.inflate(R.menu.menu_signout,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_recharge_status:
                // This class is not a BaseActivity, so fetchLastRecharge is reached through a
                // BaseActivity created with new, with this screen passed as the context.
                new BaseActivity().fetchLastRecharge(this);
                break;
            case R.id.action_signout:
                // Signing out here goes straight to the login screen through openLoginScreen,
                // without calling logout.
                openLoginScreen(this);
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
