/*
 * Drives the member registration screen: it fills discount and group spinners from local database
 * tables, optionally shows a scheme spinner, checks the form and sends a MemberRegistration
 * request. In onCreate, cached pattern and group lists are used when both are non-empty; otherwise
 * a pattern request runs first and its callback starts the group request, whose callback rereads
 * both tables. The scheme list is loaded only when AppConstants.memberLevel is exactly one below
 * maxLevel, and schemeEnabled records whether it loaded. The result code and message of each
 * request are read back from AppConfig. A shared progress dialog is shown on create and dismissed
 * at the end of each loading path or on pause.
 */
package com.JaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog.Builder;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaTix.adapter.FlaggedDescriptionAdapter;
import com.JaltaTix.adapter.OptionListAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.CircleOperator;
import com.norvalia.beans.CustomerProfile;
import com.norvalia.callback.GroupListCallback;
import com.norvalia.interfaces.MemberListListener;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.GroupListRequest;
import com.norvalia.request.MemberListRequest;
import com.norvalia.request.PatternRequest;
import com.norvalia.request.SchemeRequest;
import com.norvalia.request.TaskRequest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class Registration extends BaseActivity {

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText mobileField;
	private EditText emailField;
	/**
	 * Static, so these spinners are shared by every instance of the screen and are reassigned each
	 * time onCreate runs.
	 */
	static Spinner discountSpinner, groupSpinner, schemeSpinner;
	private EditText firmField;

	/**
	 * Only schemeId starts as an empty string, so an empty scheme id is sent when the scheme
	 * spinner is disabled; the other fields are set from the form just before sending.
	 */
	String firstName, lastName, mobileNo, email, firmName, discountId, groupId,
			schemeId = "";

	FlaggedDescriptionAdapter groupAdapter, discountAdapter;
	PatternRequest patternTask;
	GroupListRequest groupTask;
	SchemeRequest schemeTask;
	AppDatabaseHelper helper;
	ArrayList<CircleOperator> schemeList, discountList, groupList;
	CircleOperator selectedScheme;
	TextView schemeLabel;
	OptionListAdapter schemeAdapter;
	/**
	 * True only after the scheme request succeeded; it makes scheme selection required and sends
	 * schemeId.
	 */
	boolean schemeEnabled = false;

	/**
	 * Fetches the membership scheme list; a status code of "0" shows the spinner and its label,
	 * and any other code hides both. Either way this callback dismisses the progress dialog, as do
	 * the no-network and failed-start paths, so callers leave that to it.
	 */
	void loadSchemeList() {

		if (BasePage.isNetworkConnected(this)) {

			try {

				schemeTask = new SchemeRequest(Registration.this,
						new GroupListCallback() {
							@Override
							public void onListLoaded(ArrayList<CircleOperator> schemeList) {
								if (AppConfig.getStatusCode().equalsIgnoreCase(
										"0")) {
									// The callback parameter shadows the field, so it is copied to
									// the field explicitly; the submit handler later indexes this
									// list by spinner position.
									Registration.this.schemeList = schemeList;
									schemeAdapter = new OptionListAdapter(
											Registration.this,
											R.layout.listview_raw,
											Registration.this.schemeList);
									schemeSpinner.setAdapter(schemeAdapter);
									schemeSpinner.setVisibility(View.VISIBLE);
									schemeLabel.setVisibility(View.VISIBLE);
									schemeEnabled = true;
								} else {
									schemeSpinner.setVisibility(View.GONE);
									schemeLabel.setVisibility(View.GONE);
									schemeEnabled = false;
								}
								BasePage.dismissProgressDialog();
							}
						}, "SCMID", "SCMNAME");

				schemeTask.start("GetMembershipSchemeList");
			}

			catch (Exception e2) {
				e2.printStackTrace();
				Crashlytics.logException(e2);
				BasePage.dismissProgressDialog();
			}

		} else {
			BasePage.dismissProgressDialog();
			BasePage.showAlertDialog(Registration.this, getResources()
					.getString(R.string.checkinternet), R.drawable.error);
		}

	}

	/**
	 * Rebuilds the group adapter from groupList; a null list leaves the spinner untouched. An
	 * empty list yields a spinner with no selection, which the submit handler rejects.
	 */
	public void populateGroups() {
		try {

			if (groupList != null) {

				groupAdapter = new FlaggedDescriptionAdapter(
						Registration.this, R.layout.listview_raw, groupList, false);
				groupAdapter.notifyDataSetChanged();
				groupSpinner.setAdapter(groupAdapter);
			}
		}

		catch (Exception e1) {
			e1.printStackTrace();
			Crashlytics.logException(e1);
		}
	}

	/**
	 * Same as populateGroups but for discounts; the final true flag is the only difference passed
	 * to FlaggedDescriptionAdapter.
	 */
	public void populateDiscounts() {
		try {

			if (discountList != null) {
				discountAdapter = new FlaggedDescriptionAdapter(
						Registration.this, R.layout.listview_raw, discountList, true);
				discountAdapter.notifyDataSetChanged();
				discountSpinner.setAdapter(discountAdapter);
			}
		}

		catch (Exception e2) {
			e2.printStackTrace();
			Crashlytics.logException(e2);
		}
	}

	@Override
	public void onBackPressed() {
		// If a drawer layout exists and is open on the start edge, it is only closed and the screen
		// stays open.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			// Otherwise the screen closes and HomePage is started with CLEAR_TOP, so any
			// activities stacked above an existing HomePage are removed.
			finish();
			Intent i = new Intent(Registration.this, HomePage.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		// Installs the crash reporter only when it is not already the default handler, so
		// reopening the screen does not wrap or replace it again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
					Registration.this));
		}

		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.statusBarColor)));
		actionBar
				.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(
						R.string.txt_Registration) + "</font>"));

		helper = new AppDatabaseHelper(this);

		firstNameField = (EditText) findViewById(R.id.fname);
		lastNameField = (EditText) findViewById(R.id.lname);
		firmField = (EditText) findViewById(R.id.firm);
		emailField = (EditText) findViewById(R.id.email);
		mobileField = (EditText) findViewById(R.id.mobile);
		Button registerButton = (Button) findViewById(R.id.btnRegister);
		discountSpinner = (Spinner) findViewById(R.id.sDiscount);
		groupSpinner = (Spinner) findViewById(R.id.sGroup);
		schemeSpinner = (Spinner) findViewById(R.id.sScheme);

		schemeLabel = (TextView) findViewById(R.id.txtScheme);

		try
		{
			// Both strings must be non-empty before parsing; otherwise the levels keep their
			// previous values. If the first parse succeeds and the second throws, memberLevel is
			// updated while maxLevel keeps its old value.
			if ( !AppConfig.getMemberLevel().equalsIgnoreCase("") && !AppConfig.getRetailerLevel().equalsIgnoreCase("")) {
				AppConstants.memberLevel = Integer.parseInt(AppConfig
						.getMemberLevel());
				AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel
						());

			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		discountList = new ArrayList<>();
		groupList = new ArrayList<>();
		schemeList = new ArrayList<>();

		// These reads replace the empty lists created just above, so the lists come from the local
		// pattern and group tables.
		discountList = getContactList(this,
				AppDatabaseHelper.patternListTable, "PatternID", "PatternName");

		groupList = getNameNumberList(this, AppDatabaseHelper.groupListTable,
				"GroupID", "GroupName");

		// Shown before branching; each branch below must end in a dismiss, either directly or
		// through loadSchemeList.
		showProgressDialog(this);

		// The network path runs when either cached list is empty, even if the other has entries.
		if (discountList.isEmpty() || discountList.size() <= 0
				|| groupList.isEmpty() || groupList.size() <= 0) {

			if (BasePage.isNetworkConnected(this)) {

				try {

					// The group list is requested once the pattern list has arrived
					patternTask = new PatternRequest(
							Registration.this, new GroupListCallback() {

						@Override
						public void onListLoaded(ArrayList<CircleOperator> patterns) {

							groupTask.execute("GetGroupList");
						}
					}, "PATTERNID", "PATTERNNAME");

					// groupTask must be assigned before patternTask starts, because the pattern
					// callback calls groupTask.execute.
					groupTask = new GroupListRequest(Registration.this,
							new GroupListCallback() {
								@Override
								public void onListLoaded(
										ArrayList<CircleOperator> groups) {

									// The callback argument is ignored; both lists are reread from
									// the database tables.
									discountList = getContactList(Registration.this,
											AppDatabaseHelper.patternListTable,
											"PatternID", "PatternName");
									groupList = getNameNumberList(
											Registration.this,
											AppDatabaseHelper.groupListTable,
											"GroupID", "GroupName");
									populateDiscounts();
									populateGroups();

									// Example: with maxLevel 5, a memberLevel of 4 loads schemes and
									// leaves the dialog open until that request finishes; a
									// memberLevel of 3 dismisses it here.
									if (AppConstants.memberLevel == (AppConstants.maxLevel - 1)) {
										loadSchemeList();
									} else {
										BasePage.dismissProgressDialog();
									}

								}
							}, "GROUPID", "GROUPNAME");

					patternTask.start("GetPatternList");
				}

				catch (Exception e2) {
					e2.printStackTrace();
					Crashlytics.logException(e2);
					BasePage.dismissProgressDialog();
				}

			} else {
				BasePage.dismissProgressDialog();
				BasePage.showAlertDialog(Registration.this, getResources()
						.getString(R.string.checkinternet), R.drawable.error);
			}

		} else {

			populateDiscounts();
			populateGroups();
			if (AppConstants.memberLevel == (AppConstants.maxLevel - 1)) {
				loadSchemeList();
			} else {
				dismissProgressDialog();
			}
		}

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Checks run in a fixed order and stop at the first failure, showing one alert and
				// focusing the field where the view allows it.
				if (firmField.getText().toString().length() == 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsenterfirm), R.drawable.error);
					firmField.requestFocus();
				} else if (firstNameField.getText().toString().length() == 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsenterfname), R.drawable.error);
					firstNameField.requestFocus();
				} else if (lastNameField.getText().toString().length() == 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsenterlname), R.drawable.error);
					lastNameField.requestFocus();
				} else if (mobileField.getText().toString().length() == 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsentermobileno),
							R.drawable.error);
					mobileField.requestFocus();
				} else if (mobileField.getText().toString().length() != 10) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.mobilelength), R.drawable.error);
				} else if (discountSpinner.getSelectedItemPosition() < 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsenterdiscount),
							R.drawable.error);
					discountSpinner.requestFocus();
				} else if (groupSpinner.getSelectedItemPosition() < 0) {
					BasePage.showAlertDialog(Registration.this, getResources()
							.getString(R.string.plsentergroup), R.drawable.error);
					groupSpinner.requestFocus();
				} else if (schemeEnabled && schemeSpinner.getSelectedItemPosition() < 0) {
					BasePage.showAlertDialog(Registration.this,
							"Please Select Scheme", R.drawable.error);
					schemeSpinner.requestFocus();
				} else {

					email = emailField.getText().toString();
					// Email is optional; it is validated only when non-empty, and an invalid one
					// stops submission before any request.
					if (email.length() > 0) {
						Boolean result = BasePage.isValidEmail(email);
						Log.d("reesult", result.toString());
						if (!result) {
							BasePage.showAlertDialog(Registration.this,
									getResources().getString(
											R.string.plsenteremailformat),
									R.drawable.error);
							emailField.requestFocus();
							return;
						}
					}

					firstName = firstNameField.getText().toString();
					lastName = lastNameField.getText().toString();
					firmName = firmField.getText().toString();
					mobileNo = mobileField.getText().toString();
					// Positions already checked non-negative, so they index the same lists the
					// adapters were built from; the discount id comes from getCircle and the group
					// id from getType.
					CircleOperator dsc = discountList.get(discountSpinner
							.getSelectedItemPosition());
					discountId = dsc.getCircle();
					CircleOperator grp = groupList.get(groupSpinner
							.getSelectedItemPosition());
					groupId = grp.getType();

					// schemeList is read only when schemeEnabled, since otherwise no scheme
					// adapter was set.
					if(schemeEnabled) {
						selectedScheme = schemeList.get(schemeSpinner
								.getSelectedItemPosition());
						schemeId = selectedScheme.getCode();
					}

					try {

						if (BasePage.isNetworkConnected(Registration.this)) {

							new TaskRequest(Registration.this,
									new ResponseCallback() {
										@Override
										public void onResponse(String result) {
											// A status code of "0" shows a dialog titled with the
											// app name whose message is AppConfig.getLoginId();
											// any other code shows that same value as an error.
											if (AppConfig.getStatusCode()
													.equals("0")) {
												Builder alertDialogBuilder = new Builder(
														Registration.this);
												alertDialogBuilder
														.setTitle(R.string.app_name);
												alertDialogBuilder
														.setMessage(AppConfig
																.getLoginId());
												alertDialogBuilder
														.setPositiveButton(
																"OK",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																		// Clearing the fields and setting the adapters again
																		// resets the form so another member can be
																		// registered.
																		emailField
																				.setText("");
																		firmField
																				.setText("");
																		firstNameField
																				.setText("");
																		lastNameField
																				.setText("");
																		mobileField
																				.setText("");
																		groupSpinner.setAdapter(groupAdapter);

																		discountSpinner
																				.setAdapter(discountAdapter);
																		firmField
																				.requestFocus();

																		// The scheme spinner is reset only when it is in
																		// use.
																		if (schemeEnabled)
																			schemeSpinner.setAdapter(schemeAdapter);

																		dialog.dismiss();

																	}

																});
												alertDialogBuilder.show();
												try {

													if (BasePage.isNetworkConnected(Registration.this)) {
														MemberListRequest memberTask = new MemberListRequest(
																Registration.this,
																new MemberListListener() {

																	@Override
																	public void onMemberListLoaded(
																			ArrayList<CustomerProfile> result) {
																	}
																}, "FIRMNAME", "MEMBERNAME",
																"MOBILENO", "COMMISSION", "BALANCE",
																"MEMBERID", "MEMBERCODE", "DMRBAL");

														memberTask.loadMemberList("GetMemberList");
													} else {
														BasePage.showAlertDialog(
																Registration.this,
																getResources().getString(
																		R.string.checkinternet),
																R.drawable.error);
													}
												} catch (Exception e1) {
													e1.printStackTrace();
													Crashlytics.logException(e1);
												}

											} else {
												BasePage.showAlertDialog(
														Registration.this,
														AppConfig.getLoginId(),
														R.drawable.error);
											}
										}
									}, firstName, firmName, lastName,
									mobileNo, email, groupId, discountId, schemeId).execute("MemberRegistration");

						} else {
							BasePage.showAlertDialog(Registration.this,
									getResources()
											.getString(R.string.checkinternet),
									R.drawable.error);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Crashlytics.logException(e1);
					}
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// At or above maxLevel the menu_rt menu is used; below it only the sign-out menu is shown.
		if (AppConstants.memberLevel >= AppConstants.maxLevel) {
			inflater.inflate(R.menu.menu_rt, menu);
		} else {
			inflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any other item id falls through and is still reported as handled by returning true.
		switch (item.getItemId()) {
			case R.id.action_recharge_status:
				fetchLastRecharge(this);
				break;
			case R.id.action_signout:
				logout(this);
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the shared progress dialog from staying up after the screen
		// leaves the foreground.
		dismissProgressDialog();
	}
}
