/*
 * Shows the settings menu as an icon-and-title list and opens the chosen setting screen. onCreate
 * first refreshes AppConstants.memberLevel and maxLevel from AppConfig. It then uses those levels
 * together with AppConfig.getAgentId() to decide whether the theme entry appears. Clicks are
 * dispatched by comparing the row's displayed title with the same string resources used to build
 * the rows, so titles and resources must stay in step. The same level comparison picks the options
 * menu.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.JaltaTix.adapter.IconTitleAdapter;
import com.JaltaTix.model.IconTitle;
import com.norvalia.beans.AppSession;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.crashlytics.android.Crashlytics;

public class settingList extends BaseActivity {
    /**
     * Titles resolved once from resources and used as the row labels; the click handler matches
     * rows against the same resources.
     */
    String changePwdTitle,changeSmspinTitle,myDetailsTitle,changeMobileTitle,changeThemeTitle;
    ListView reportListView;
    IconTitle[] settingItems;

    /**
     * Closes the drawer through closeDrawer(Gravity.START) when its isDrawerOpen(Gravity.START) check holds. Otherwise
     * it finishes and brings HomePage forward with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            finish();
            Intent i = new Intent(settingList.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.JaltaTix.crash.CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new com.JaltaTix.crash.CrashReporter(this));
        }

        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.setting) + "</font>"));

        try {
            // Levels are parsed only when both strings are non-empty; otherwise the earlier
            // AppConstants values are kept. For example, member level "3" and retailer level "2" give
            // memberLevel 3 and maxLevel 2, so the higher-level list and menu_rt apply.
            if(AppConfig.getMemberLevel().equalsIgnoreCase("") || AppConfig.getRetailerLevel().equalsIgnoreCase(""))
            {

            }else {
                AppConstants.memberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel());
            }

        } catch (NumberFormatException e) {

            e.printStackTrace();

            Crashlytics.logException(e);
        }
        changeSmspinTitle = getResources().getString(R.string.txt_changesmspin);
        changePwdTitle = getResources().getString(R.string.txt_changepwd);
        changeMobileTitle = getResources().getString(R.string.changemobileno);
        changeThemeTitle = getResources().getString(R.string.changetheme);
        myDetailsTitle = getResources().getString(R.string.mydetails);
        reportListView = (ListView) findViewById(R.id.list_report);
        // The theme entry is added only when the level check passes and the agent id is "1"; every
        // other case shows the same four entries.
        if(AppConstants.memberLevel >= AppConstants.maxLevel) {

            if(AppConfig.getAgentId().equals("1")) {

                settingItems = new IconTitle[]{
                        new IconTitle(R.drawable.mydetails, myDetailsTitle),
                        new IconTitle(R.drawable.changemoborange, changeMobileTitle),
                        new IconTitle(R.drawable.changepassword, changePwdTitle),
                        new IconTitle(R.drawable.changesmspin, changeSmspinTitle),
                        new IconTitle(R.drawable.chngetheme, changeThemeTitle)
                };

            }
            else
            {
                settingItems = new IconTitle[]{
                        new IconTitle(R.drawable.mydetails, myDetailsTitle),
                        new IconTitle(R.drawable.changemoborange, changeMobileTitle),
                        new IconTitle(R.drawable.changepassword, changePwdTitle),
                        new IconTitle(R.drawable.changesmspin, changeSmspinTitle)
                };

            }


        }
        else{
            settingItems = new IconTitle[]{
                    new IconTitle(R.drawable.mydetails, myDetailsTitle),
                    new IconTitle(R.drawable.changemoborange, changeMobileTitle),
                    new IconTitle(R.drawable.changepassword, changePwdTitle),
                    new IconTitle(R.drawable.changesmspin, changeSmspinTitle)
            };
        }

        IconTitleAdapter adapter = new IconTitleAdapter(this,
                R.layout.listview_item_row, settingItems);


        reportListView.setAdapter(adapter);

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is read from the row's txtTitle view, so the cast requires each row
                // from IconTitleAdapter to be a LinearLayout holding that id.
                String title = ((TextView) (((LinearLayout) view).findViewById(R.id.txtTitle))).getText().toString();
                if(title.equals(getResources().getString(R.string.txt_changepwd))) {
                    Log.d("Item3 ", "" + title);
                    Intent i = new Intent(settingList.this, ChangePwd.class);
                    // Each screen launch finishes this list, so it is not kept on the back stack
                    // behind the chosen screen.
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    startActivity(i);
                    finish();
                }
                else if(title.equals(getResources().getString(R.string.txt_changesmspin))) {
                    Log.d("Item2 ", "" + title);
                    Intent i = new Intent(settingList.this, ChangeSmspin.class);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    startActivity(i);
                    finish();

                }
                else if(title.equals(getResources().getString(R.string.changemobileno))){
                    Intent i = new Intent(settingList.this, ChangeMobNo.class);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    startActivity(i);
                    finish();
                }else if(title.equals(getResources().getString(R.string.changetheme))){
                    // The theme choice opens as a dialog over this screen, which stays open.
                    android.app.FragmentManager fm = getFragmentManager();
                    ThemeDialogFragment dialogFragment = new ThemeDialogFragment ();
                    dialogFragment.show(fm, "dialog");
                }else if (title.equals(getResources().getString(R.string.mydetails))){
                    Intent i = new Intent(settingList.this, MyProfile.class);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    startActivity(i);
                    finish();
                }


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Uses the levels refreshed in onCreate: at or above maxLevel menu_rt is shown,
        // otherwise only the sign-out menu.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for every item, including ids it does not handle.
        switch (id) {
            case R.id.action_recharge_status:
                fetchLastRecharge(settingList.this);
                break;
            case R.id.action_signout:
                logout(this);
                break;
            default:
                break;
        }
        return true;
    }

}
