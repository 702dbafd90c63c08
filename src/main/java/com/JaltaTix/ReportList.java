/*
 * Shows the reports menu as a list of icon-and-title rows whose entries depend on the member's
 * level, and sends each tap to the matching report screen. onCreate loads the member and retailer
 * levels into AppConstants, picks one of three item arrays, and routes clicks by comparing the
 * tapped row's title text with string resources. Some entries first make a server request (last
 * recharge, member outstanding) and open their screen only when AppConfig reports status "0";
 * otherwise they show the server's message. Most targets are started with this screen finished,
 * but the discount matrix is started for result code 20, which onActivityResult checks.
 */
package com.JaltaTix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.JaltaTix.adapter.IconTitleAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;
import com.JaltaTix.model.IconTitle;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.CustomerProfile;
import com.norvalia.beans.ReportFilter;
import com.norvalia.beans.OutstandingDetails;
import com.norvalia.listener.OnlineDetailListener;
import com.norvalia.callback.ListResponseCallback;
import com.norvalia.request.OnlineDetailRequest;
import com.norvalia.request.TransactionListRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.EcommNavigator;

import java.util.ArrayList;

public class ReportList extends BaseActivity implements PaymentCallback {
    /**
     * Bound to R.id.list_report in onCreate, where it also gets its adapter and click listener.
     */
    ListView reportListView;
    /**
     * Shared by every click branch and by the request callbacks. Each branch overwrites it just
     * before starting its screen, so it only ever holds the latest navigation target.
     */
    Intent nextIntent;
    /**
     * One of three fixed arrays chosen in onCreate by level. Its titles must equal the string
     * resources tested in the click handler, or the row does nothing when tapped.
     */
    IconTitle[] reportItems;
    /**
     * Starts empty and is replaced by getMemberList() when the member list entry is tapped. A null
     * or empty result blocks navigation to MemberList.
     */
    ArrayList<CustomerProfile> memberList;

    /**
     * Asks the server for member outstanding data with the given wallet flag. If the status is
     * "0", it opens MemberOutstanding and closes this screen. The field names and the method name
     * GetMemberOutstanding are handed to TransactionListRequest, and the list passed back to
     * onResult is not read here. Without a network connection, only the check-internet alert is
     * shown and no request is made.
     */
    private void requestMemberOutstanding(final ReportList activity, final int flag) {
        if (isNetworkConnected(activity)) {
            new TransactionListRequest(activity, new ListResponseCallback() {
                @Override
                public void onResult(ArrayList<OutstandingDetails> outstandingList) {
                    // The outcome is read from AppConfig, not from the callback argument, so the
                    // request must have stored its status and message there before onResult runs.
                    if (AppConfig.getResponseStatus().equals("0")) {
                        nextIntent = new Intent(activity, MemberOutstanding.class);
                        overridePendingTransition(R.anim.pull_in_right,
                                R.anim.push_out_left);
                        startActivity(nextIntent);
                        finish();
                    } else {
                        // On any status other than "0", the user stays on this screen and sees the
                        // message the server returned.
                        BasePage.showAlertDialog(activity, AppConfig.getResponseMessage(), R.drawable.error);
                    }
                }
            }, "", flag, "MEMBERID", "MEMBERCODE", "FIRMNAME",
                    "REFILL", "RECEIVED", "DEBIT",
                    "OUTSTANDING").execute("GetMemberOutstanding");
        } else {
            BasePage.showAlertDialog(activity, getResources().getString(R.string.checkinternet), R.drawable.error);
        }

    }

    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder s) {

    }

    /**
     * Sends the callback's flag on as the flag of a member outstanding request. Any exception
     * thrown while doing so is printed and logged, not passed back to the caller.
     */
    @Override
    public void onFailure(int flag) {
        try {
            requestMemberOutstanding(ReportList.this, flag);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 20 is handled, the code used when DiscountMatrix is started. When that
        // screen ends with RESULT_CANCELED, the message last stored in AppConfig is shown as an
        // error.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_CANCELED) {
                BasePage.showAlertDialog(ReportList.this, AppConfig.getResponseMessage(), R.drawable.error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Otherwise this screen closes and HomePage is started with FLAG_ACTIVITY_CLEAR_TOP.
            // An existing HomePage in the task is therefore brought forward with the activities
            // above it removed, rather than a second copy being stacked.
            finish();
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        // The crash handler is installed only when the current default handler is not already a
        // CrashReporter, so reopening this screen does not replace one that is already in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag so that Html.fromHtml renders it in white on the
        // status-bar-coloured action bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
                + getResources().getString(R.string.txt_reports) + "</font>"));
        reportListView = (ListView) findViewById(R.id.list_report);

        memberList = new ArrayList<>();

        String txt_myledger = getResources().getString(R.string.lbl_myledger);
        String txt_memberledger = getResources().getString(
                R.string.lbl_memberledger);
        String txt_topuprcv = getResources().getString(R.string.topuprcv);
        String txt_topuplist = getResources().getString(R.string.topuplist);
        String txt_memberlst = getResources().getString(R.string.lbl_memberlst);
        String txt_trnreport = getResources().getString(R.string.trnreport);
        String txt_ministatement = getResources()
                .getString(R.string.ministatement);
        String txt_moutstanding = getResources().getString(
                R.string.moutstanding);
        String txt_discount_matrix = getResources().getString(R.string.discount_matrix);
        String txt_offlineservices = getResources().getString(R.string.offlineservices);
        String txt_ecommStatus = getResources().getString(R.string.prod_ord_status);

        try {
            // Levels are parsed only when both strings are non-empty. If either is empty or not a
            // number, AppConstants keeps whatever levels it held before, and those values also
            // decide the menu in onCreateOptionsMenu.
            if (!AppConfig.getMemberLevel().equalsIgnoreCase("") && !AppConfig.getRetailerLevel().equalsIgnoreCase("")) {
                AppConstants.memberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // the report entries depend on the member's level
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            // Example with maxLevel 4: a memberLevel of 4 or more gets this seven-entry list
            // (transaction report, last recharge, top-up received, ledger, discount matrix,
            // offline services, order status). A memberLevel of 3 gets the next list, and 2 or
            // less gets the last one.
            reportItems = new IconTitle[]{new IconTitle(R.drawable.trnreport,
                    txt_trnreport), new IconTitle(R.drawable.ministatement,
                    txt_ministatement), new IconTitle(R.drawable.mlist,
                    txt_topuprcv), new IconTitle(R.drawable.myledger,
                    txt_myledger), new IconTitle(R.drawable.discount,
                    txt_discount_matrix), new IconTitle(R.drawable.offlineservices,
                    txt_offlineservices), new IconTitle(R.drawable.ecommerce_report,
                    txt_ecommStatus)};
        } else if (AppConstants.memberLevel == AppConstants.maxLevel - 1) {
            // Reached only when memberLevel is exactly one less than maxLevel. This case adds
            // the member ledger, member list, outstanding and top-up list entries, plus the
            // discount matrix.
            reportItems = new IconTitle[]{new IconTitle(R.drawable.myledger,
                    txt_myledger), new IconTitle(R.drawable.topuprecive,
                    txt_topuprcv), new IconTitle(R.drawable.myledger,
                    txt_memberledger), new IconTitle(R.drawable.mlist,
                    txt_memberlst), new IconTitle(R.drawable.moutstanding,
                    txt_moutstanding), new IconTitle(R.drawable.topuprecive,
                    txt_topuplist), new IconTitle(R.drawable.discount,
                    txt_discount_matrix)};
        } else {
            // Every lower level gets the same member-management entries as the branch above, but
            // without the discount matrix.
            reportItems = new IconTitle[]{new IconTitle(R.drawable.myledger,
                    txt_myledger), new IconTitle(R.drawable.topuprecive,
                    txt_topuprcv), new IconTitle(R.drawable.myledger,
                    txt_memberledger), new IconTitle(R.drawable.mlist,
                    txt_memberlst), new IconTitle(R.drawable.moutstanding,
                    txt_moutstanding), new IconTitle(R.drawable.topuprecive,
                    txt_topuplist)};
        }
        // Each IconTitle supplies the icon and title of one row in the listview_item_row layout.
        IconTitleAdapter adapter = new IconTitleAdapter(this,
                R.layout.listview_item_row, reportItems);
        reportListView.setAdapter(adapter);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {

                // The row view is cast to LinearLayout and its txtTitle text is read, so the row
                // layout must have a LinearLayout root containing that TextView. Dispatch goes by
                // displayed text, not by position, so reordering the arrays does not change which
                // screen a title opens.
                final String Title = ((TextView) ((LinearLayout) view)
                        .findViewById(R.id.txtTitle)).getText().toString();

                // These checks are separate ifs rather than else-ifs. A tap runs exactly one
                // branch only as long as every tested resource string has different text.
                if (Title.equals(getResources().getString(R.string.lbl_myledger))) {
                    Log.d("in ledger ", "" + Title);
                    nextIntent = new Intent(ReportList.this, MyLedger.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources()
                        .getString(R.string.lbl_memberledger))) {
                    nextIntent = new Intent(ReportList.this,
                            MemberLedger.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources()
                        .getString(R.string.ministatement))) {
                    try {
                        // This checks the network before asking the server for the last recharge
                        // details (GetLastRecharge). LastRecharge is opened only after the
                        // response comes back with status "0".
                        if (BasePage.isNetworkConnected(ReportList.this)) {
                            new OnlineDetailRequest(ReportList.this, new OnlineDetailListener() {
                                @Override
                                public void onResult(
                                        ArrayList<ReportFilter> listFilter) {
                                    if (AppConfig.getResponseStatus().equals("0")) {
                                        nextIntent = new Intent(
                                                ReportList.this,
                                                LastRecharge.class);
                                        overridePendingTransition(
                                                R.anim.pull_in_right,
                                                R.anim.push_out_left);
                                        // The extra returnPage is set to "report" so that
                                        // LastRecharge can read which screen opened it.
                                        nextIntent.putExtra("returnPage", "report");
                                        startActivity(nextIntent);
                                        finish();
                                    } else {
                                        BasePage.showAlertDialog(ReportList.this,
                                                AppConfig
                                                        .getResponseMessage(), R.drawable.error);
                                    }
                                }
                            }, "TRNNO", "SERNAME", "CUSTNO",
                                    "AMT", "STATUS", "TRNDATE", "OPRID",
                                    "STATUSMSG", "SERID", "SERTYPE").loadDetails("GetLastRecharge");
                        } else {
                            BasePage.showAlertDialog(
                                    ReportList.this,
                                    getResources().getString(
                                            R.string.checkinternet),
                                    R.drawable.error);
                        }
                    } catch (Exception e) {
                        // Exceptions thrown while building or sending the request are printed and
                        // logged instead of crashing the tap handler.
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ReportList.this));
                    }
                }

                if (Title.equals(getResources()
                        .getString(R.string.trnreport))) {
                    nextIntent = new Intent(ReportList.this,
                            TransactionReportInput.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources()
                        .getString(R.string.lbl_memberlst))) {
                    // The list is fetched again on every tap, so the check reflects whatever
                    // getMemberList() returns at that moment.
                    memberList = getMemberList();
                    if (memberList != null && memberList.size() > 0) {
                        nextIntent = new Intent(ReportList.this,
                                MemberList.class);
                        overridePendingTransition(R.anim.pull_in_right,
                                R.anim.push_out_left);
                        startActivity(nextIntent);
                        finish();
                    } else {
                        BasePage.showAlertDialog(ReportList.this, getResources().getString(R.string.membernotfound), R.drawable.error);
                    }
                }

                if (Title.equals(getResources()
                        .getString(R.string.discount_matrix))) {
                    nextIntent = new Intent(ReportList.this, DiscountMatrix.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    // Started for result with code 20 and without finish(), so this screen stays
                    // underneath and onActivityResult receives the outcome.
                    startActivityForResult(nextIntent, 20);
                }

                if (Title.equals(getResources()
                        .getString(R.string.topuprcv))) {
                    nextIntent = new Intent(ReportList.this,
                            TopupReceiveList.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }

                if (Title.equals(getResources()
                        .getString(R.string.topuplist))) {
                    nextIntent = new Intent(ReportList.this,
                            TopupList.class);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                    startActivity(nextIntent);
                    finish();
                }


                if (Title.equals(getResources()
                        .getString(R.string.moutstanding))) {
                    try {
                        // With exactly two wallets, the user is shown the two wallet labels
                        // through showWalletSelection instead of a request being sent right away.
                        // Any other count sends the request at once with flag 1.
                        if (AppConfig.getWalletCount() == 2) {
                            final CharSequence[] alertItem =  { "Regular Wallet", "DMR Wallet"};
                            showWalletSelection(ReportList.this, alertItem);
                        } else {
                            requestMemberOutstanding(ReportList.this, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                if (Title.equals(getResources()
                        .getString(R.string.offlineservices))) {
                    try {
                        // Only ActivityNotFoundException is caught, which covers the case where
                        // OSerRptInput cannot be started; the user then sees a generic error
                        // alert.
                        nextIntent = new Intent(ReportList.this, OSerRptInput.class);
                        overridePendingTransition(R.anim.pull_in_right,
                                R.anim.push_out_left);
                        startActivity(nextIntent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showAlertDialog(ReportList.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }

                if (Title.equals(getResources().getString(R.string.prod_ord_status))) {
                    // The ecommerce order status screen is opened through EcommNavigator, and
                    // unlike most entries this screen is not finished.
                    EcommNavigator.openReportInput(ReportList.this);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mf = getMenuInflater();
        // Uses the same level comparison as the item arrays: members at or above maxLevel get
        // menu_rt, all others get menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            mf.inflate(R.menu.menu_rt, menu);
        } else {
            mf.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here, so every selection counts
        // as consumed.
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

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by a pending request, so it does not stay on screen
        // after the user leaves.
        dismissProgressDialog();
    }
}
