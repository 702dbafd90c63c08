/*
 * Shows a complaint form with a spinner of types from the complaintType string array, a details
 * field and, when AppConfig.getSmsPinRequired() is "TRUE", a PIN field. The submit button checks the
 * inputs in order, maps the chosen label to its array index, and sends a TaskRequest with
 * that id and the text. The result is judged by AppConfig.getStatusCode(). "0" shows
 * AppConfig.getLoginId() in a dialog whose OK button resets the form; any other code shows that
 * text as an error.
 */
package com.JaltaTix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.FilterableStringAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.request.TaskRequest;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplaintRegister extends BaseActivity{

	TextInputLayout smsPinLayout;
	/**
	 * Maps each type label to its array position as a string; a repeated label keeps the index of
	 * its last occurrence.
	 */
	private HashMap<String, String> typeIdMap = new HashMap<String, String>();
	FilterableStringAdapter typeAdapter;
	String complaintText, selectedTypeId;
	ArrayList<String> complaintTypes = new ArrayList<String>();
	String statusMessage = null;

	@Override
	public void onBackPressed()
	{
		// Back goes to drawerLayout first when it exists and its start-edge check passes;
		// otherwise the screen finishes and returns to HomePage with FLAG_ACTIVITY_CLEAR_TOP.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
		{
			drawerLayout.closeDrawer(Gravity.START);
		}
		else
		{
			finish();
			Intent intent = new Intent(ComplaintRegister.this, HomePage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.complaintregister);
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		assert ab != null;
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		// The title text is wrapped in a white font tag and rendered through Html.fromHtml.
		ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_complaint) + "</font>"));

		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
		{
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ComplaintRegister.this));
		}
		typeIdMap.clear();

		
		final Spinner spinner = (Spinner) findViewById(R.id.compspinner);
		final EditText details = (EditText) findViewById(R.id.compdtls);
		final EditText pin = (EditText) findViewById(R.id.ePin);
		smsPinLayout=(TextInputLayout) findViewById(R.id.complaintregstr_smspin);
		
		// The PIN layout and field are shown only when the flag equals "TRUE", ignoring case; the
		// same test later decides whether a PIN is checked and cleared.
		if(AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE"))
		{
			smsPinLayout.setVisibility(View.VISIBLE);
			pin.setVisibility(View.VISIBLE);
		}
		else
		{
			smsPinLayout.setVisibility(View.GONE);
			pin.setVisibility(View.GONE);
		}
		
		String[] arr = getResources().getStringArray(R.array.complaintType);
		for (int i = 0; i < arr.length; i++)
		{
			// For example, with labels "Select", "Mobile" and "DTH", "DTH" maps to "2"; the
			// placeholder "Select" gets "0" but the button check keeps it from being sent.
			typeIdMap.put(arr[i], String.valueOf(i));
			complaintTypes.add(arr[i]);
		}
		typeAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, complaintTypes);

		spinner.setAdapter(typeAdapter);
		spinner.setClickable(true);

		final Button btnraiserequest = (Button) findViewById(R.id.button1);

		btnraiserequest.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Checks run in order and stop at the first failure: a type other than "Select",
				// non-empty details where spaces count as text, then a PIN accepted by
				// validateSmsPin when PINs are on. The PIN is checked but not passed to
				// TaskRequest.
				if (spinner.getSelectedItem().toString().equalsIgnoreCase("Select"))
				{
					BasePage.showAlertDialog(ComplaintRegister.this, getResources().getString(R.string.plsslctcmplnttype), R.drawable.error);
					spinner.requestFocus(0);
					return;
				}
				else if (details.getText().toString().length() == 0)
				{
					BasePage.showAlertDialog(ComplaintRegister.this, getResources().getString(R.string.plsslctcmplnt), R.drawable.error);
					details.requestFocus();
					return;
				}
				else if (AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE")) {

					final String pincode = pin.getText().toString();

					if (!validateSmsPin(pincode)) {
						BasePage.showAlertDialog(ComplaintRegister.this, BasePage.pinErrorMessage, R.drawable.error);
						pin.requestFocus();
						return;
					}
				}

				complaintText = details.getText().toString();
				String selectedType = spinner.getSelectedItem().toString();
				// The id is looked up by the exact label the spinner shows, which is always a key
				// added from the same array.
				selectedTypeId = typeIdMap.get(selectedType);

				try
				{
					// Without a network connection, an alert is shown and no request is made.
					if (BasePage.isNetworkConnected(ComplaintRegister.this))
					{


						new TaskRequest(ComplaintRegister.this, new ResponseCallback() {
							@Override
							public void onResponse(String response)
							{
								// Success is read from AppConfig.getStatusCode() rather than from
								// the response string, and the text shown comes from
								// AppConfig.getLoginId().
								if(AppConfig.getStatusCode().equals("0"))
								{
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ComplaintRegister.this);
									alertDialogBuilder.setTitle(R.string.app_name);
									alertDialogBuilder.setMessage(AppConfig.getLoginId());
									alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Setting the adapter again returns the spinner to its
											// first item. The details field and, with PINs on, the
											// PIN field are emptied.
											spinner.setAdapter(typeAdapter);
											details.setText("");
											if(AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE"))
											{
												pin.setText("");
											}
											details.requestFocus();
										} });
									alertDialogBuilder.show();

								}
								else
								{
									BasePage.showAlertDialog(ComplaintRegister.this, AppConfig.getLoginId(), R.drawable.error);
								}

							}
						}, selectedTypeId,complaintText).execute("ComplaintRegister");



					}
					else
					{
						BasePage.showAlertDialog(ComplaintRegister.this, getResources().getString(R.string.checkinternet), R.drawable.error);
					}
				}
				catch (Exception ex)
				{
					// Any exception while building or starting the request is only reported; no
					// dialog is shown.
					Crashlytics.logException(ex);
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Users whose AppConstants.memberLevel is at least AppConstants.maxLevel get menu_rt; all
		// others get menu_signout.
		if (AppConstants.memberLevel >= AppConstants.maxLevel)
		{
			inflater.inflate(R.menu.menu_rt, menu);
		}
		else
		{
			inflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
			case R.id.action_recharge_status:
			{
				showRechargeStatus(ComplaintRegister.this);
			}
			break;
			case R.id.action_signout:
			{
				logout(ComplaintRegister.this);
			}
			break;

			default:
				break;
		}

		// True is returned for every item, including ones not handled above.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the progress dialog whenever the screen leaves the foreground.
		dismissProgressDialog();
	}
}
