/*
 * Displays the logged-in member's details, read from AppConfig getters into a column of text
 * views, and opens EditProfile from its edit button. All values are read once in onCreate, so
 * changes made on EditProfile only show after this screen is created again. Back closes an open
 * drawer or returns to settingList, clearing activities above it.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;

public class MyProfile extends BaseActivity {

    /**
     * Each string is copied from an AppConfig getter in onCreate and shown in the view with the
     * matching name.
     */
    String memberId, memberCode, firmName, memberName, birthDate, mobile, email, address, city, balance, commission, dPattern, parentName;
    TextView memberIdView, memberCodeView, firmView, nameView, birthDateView, mobileView, emailView, addressView, cityView, balanceView, commissionView, dPatternView, parentView;
    FloatingActionButton floatingButton;
    Button editButton;

    @Override
    public void onBackPressed() {

        // An open start-side drawer is closed first. Otherwise the screen finishes and settingList
        // is brought forward with CLEAR_TOP.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent i = new Intent(MyProfile.this, com.JaltaTix.settingList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.myprofile);
        android.support.v7.app.ActionBar mactionbar = getSupportActionBar();
        assert mactionbar != null;
        mactionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        mactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mydetails) + "</font>"));

        memberIdView = (TextView) findViewById(R.id.pro_mid);
        memberCodeView = (TextView) findViewById(R.id.pro_mcode);
        firmView = (TextView) findViewById(R.id.pro_firm);
        nameView = (TextView) findViewById(R.id.pro_name);
        birthDateView = (TextView) findViewById(R.id.pro_bdate);
        mobileView = (TextView) findViewById(R.id.pro_mobile);
        emailView = (TextView) findViewById(R.id.pro_email);
        addressView = (TextView) findViewById(R.id.pro_address);
        cityView = (TextView) findViewById(R.id.pro_city);
        balanceView = (TextView) findViewById(R.id.pro_bal);
        commissionView = (TextView) findViewById(R.id.pro_commision);
        dPatternView = (TextView) findViewById(R.id.pro_dpattern);
        parentView = (TextView) findViewById(R.id.pro_parent);
        editButton = (Button) findViewById(R.id.btn_myprofile);

        // Some getter names don't match the fields they fill; for example, mobile comes from
        // getSessionKey. This block is the only place that ties
        // each stored value to a view, so change both sides together.
        memberId = AppConfig.getMemberId();
        memberCode = AppConfig.getMemberCode();
        firmName = AppConfig.getFirmName();
        // Two values are joined with no separator, so "A" and "B" display as "AB".
        memberName =AppConfig.getFirstName()+ AppConfig.getLastName();
        birthDate = AppConfig.getBirthDate();
        mobile = AppConfig.getSessionKey();
        email = AppConfig.getEmail();
        address = AppConfig.getAddress();
        city = AppConfig.getCity();
        balance = AppConfig.getBalance();
        commission = AppConfig.getDiscount();
        dPattern = AppConfig.getPattern();
        parentName = AppConfig.getParentFirm();


        // A null getter result shows as empty text in its view.
        memberIdView.setText(memberId);
        memberCodeView.setText(memberCode);
        firmView.setText(firmName);
        nameView.setText(memberName);
        mobileView.setText(mobile);
        emailView.setText(email);
        balanceView.setText(balance);
        commissionView.setText(commission);
        dPatternView.setText(dPattern);
        birthDateView.setText(birthDate);
        addressView.setText(address);
        cityView.setText(city);
        parentView.setText(parentName);

        floatingButton =(FloatingActionButton)findViewById(R.id.fab);
        // The floating action button from the layout is hidden on this screen.
        floatingButton.setVisibility(View.GONE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditProfile opens on top without finishing this screen, so going back from it
                // returns here with the values read at creation.
                Intent intent = new Intent(MyProfile.this, com.JaltaTix.EditProfile.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Members at or above maxLevel get menu_rt; others get menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unhandled item ids fall through, and true is still returned.
        switch (item.getItemId()) {


            case R.id.action_recharge_status:
                openRechargeStatus(com.JaltaTix.MyProfile.this);
                break;

            case R.id.action_signout:
                logout(com.JaltaTix.MyProfile.this);
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {

        // Closes any progress dialog left open when the screen leaves the foreground.
        super.onPause();
        BasePage.dismissProgressDialog();
    }
}
