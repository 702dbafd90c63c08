/*
 * Lets a user edit first name, last name and address while the firm name is shown read-only, with
 * all four pre-filled from AppConfig. Save checks the three editable fields in order and focuses
 * the first empty one, then sends all four values through TaskRequest with "EditMyProfile". On
 * status "0" the new values are written back to AppConfig, and a dialog with the server message
 * leads to MyProfile. Back closes an open drawer first; otherwise it returns to MyProfile.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JaltaTix.crash.CrashReporter;
import com.norvalia.BasePage;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;

public class EditProfile extends BaseActivity {


	EditText firstNameField;
	EditText lastNameField;
	EditText addressField;
	/**
	 * Working copies refreshed from the views on each save click; the response callback reads
	 * firstName, lastName and address after the request returns and writes them into AppConfig.
	 */
	String firmName;
	String firstName;
	String lastName;
	String address;
	Button saveButton;
    TextView firmView;

	@Override
	public void onBackPressed() {

        // When MyDrawerLayout exists and isDrawerOpen(Gravity.START) is true, only closeDrawer(Gravity.START) runs and
        // the screen stays; otherwise this screen finishes and MyProfile is started with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (MyDrawerLayout != null && MyDrawerLayout.isDrawerOpen(Gravity.START)) {
            MyDrawerLayout.closeDrawer(Gravity.START);
        }
        else {
            finish();
        Intent intent = new Intent(this, MyProfile.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.editprofile);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.editprofile) + "</font>"));

        firmView = findViewById(R.id.editpro_firm);
		firstNameField = findViewById(R.id.editpro_fname);
		lastNameField = findViewById(R.id.editpro_lname);
		addressField = findViewById(R.id.editpro_address1);
		saveButton = findViewById(R.id.btn_editpro);

        // Values come from these AppConfig getters and go back through the matching setters after
        // a successful save; the firm name is never written back.
        firmName = AppConfig.getFirmName();
		firstName = AppConfig.getFirstName();
		lastName = AppConfig.getLastName();
		address = AppConfig.getAddress();

        firmView.setText(firmName);
		firstNameField.setText(firstName);
		lastNameField.setText(lastName);
		addressField.setText(address);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                firmName = firmView.getText().toString();
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                address = addressField.getText().toString();

                // Only zero length is rejected, so whitespace-only input passes; checking stops at
                // the first empty field in the order first name, last name, address.
                if (firstName.length() == 0) {
                    BasePage.showAlertDialog(EditProfile.this, getResources().getString(R.string.plsenterfname), R.drawable.error);
                    firstNameField.requestFocus();
                } else if (lastName.length() == 0) {
                    BasePage.showAlertDialog(EditProfile.this, getResources().getString(R.string.plsenterlname), R.drawable.error);
                    lastNameField.requestFocus();
                } else if (address.length() == 0) {
						BasePage.showAlertDialog(EditProfile.this, getResources().getString(R.string.plsenteradres), R.drawable.error);
                    addressField.requestFocus();
                } else {
					try {
						if (BasePage.isNetworkConnected(EditProfile.this)) {
							new TaskRequest(EditProfile.this, new ResponseCallback() {
								@Override
								public void onResponse(String status) {
									// Success is decided by AppConfig.getStatusCode, not by the
									// status argument, and the message shown in either branch is
									// read from AppConfig.getLoginId.
									if (AppConfig.getStatusCode().equals("0")) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(EditProfile.this);
                                        alert.setTitle(R.string.app_name);
                                        alert.setMessage(AppConfig.getLoginId());
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                Intent intent = new Intent(EditProfile.this, MyProfile.class);
                                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                startActivity(intent);
                                            }
                                        });

                                        // AppConfig is updated before the dialog appears, so the
                                        // new values are kept even if OK is never tapped.
                                        AppConfig.setFirstName(firstName);
                                        AppConfig.setLastName(lastName);
                                        AppConfig.setAddress(address);

                                        alert.show();
                                    }
                                    else {
                                        BasePage.showAlertDialog(EditProfile.this, AppConfig.getLoginId(), R.drawable.error);
                                    }
                                }
							    }, firmName, firstName, lastName, address).execute("EditMyProfile");
                    } else {
						BasePage.showAlertDialog(EditProfile.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception ex) {
                // Any exception while starting the request only installs CrashReporter as the
                // default uncaught-exception handler; nothing is shown to the user.
                Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(EditProfile.this));
            }

                }
			}

		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// Retailer level and above get menu_rt; everyone else gets menu_signout.
		if (AppConstants.memberLevel >= AppConstants.maxLevel) {
			inflater.inflate(R.menu.menu_rt, menu);
		}
		else {
			inflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_recharge_status fetches the last recharge and action_signout logs out; true is
		// returned for every item, handled or not.
		switch (item.getItemId()) {
			case R.id.action_recharge_status: {
				fetchLastRecharge(this);
				break;
			}
			case R.id.action_signout: {
				logout(this);
				break;
			}
		}

		return true;
	}
    @Override
	protected void onPause(){
		super.onPause();
		// Closes any progress dialog still showing whenever the screen leaves the foreground.
		dismissProgressDialog();
	}



}
