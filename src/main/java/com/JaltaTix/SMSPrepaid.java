/*
 * Runs a prepaid mobile recharge screen that works by SMS: the user picks an operator, enters a
 * mobile number (typed or picked from contacts), an amount and a 4-digit PIN, and chooses topup or
 * scheme. onCreate fills the operator list and attaches the listeners. The submit handler checks
 * the fields in a fixed order, maps the operator's display name to a short code stored in
 * operatorCode, and shows a confirmation dialog. Sending needs the SEND_SMS permission; if it is
 * missing, the send is retried from onRequestPermissionsResult using whatever the form fields and
 * rechargeType hold at that moment. After a send or a cancel, the form is reset.
 */
package com.JaltaTix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.JaltaTix.adapter.IconTitleAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.model.IconTitle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSPrepaid extends AppCompatActivity {
	@SuppressWarnings("FieldCanBeLocal")
	EditText amountInput,mobileInput,pinInput;
	Spinner operatorSpinner;
	TextInputLayout pinLayout;

	RadioButton topupButton, schemeButton;
	/**
	 * Set only by the operator switch in the submit handler; sendRechargeSms reads it as the first
	 * word of the SMS body.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	String operatorCode;
	/**
	 * "0" for topup and "1" for scheme, set when a submit passes the checks; it is also read later
	 * by the permission callback, so it must outlive the dialog.
	 */
	String rechargeType;
	/**
	 * Parsed only when the amount field is non-empty, so it can keep an earlier value; the
	 * emptiness check runs before the amount <= 0 check, so a stale value is never used alone.
	 */
	int amount;
	android.app.AlertDialog.Builder alertBuilder;
	android.app.AlertDialog.Builder confirmDialog;
	/**
	 * Index 0 is a blank placeholder, so spinner position 0 means no operator is chosen.
	 */
	IconTitle[] operators;
    @SuppressWarnings("FieldCanBeLocal")
	IconTitle selectedOperator;
    @SuppressWarnings("FieldCanBeLocal")
	IconTitleAdapter operatorAdapter;
	/**
	 * SMSCommonActivity's code, which onRequestPermissionsResult matches, so that a granted
	 * permission triggers the send.
	 */
	int permissionRequestCode=SMSCommonActivity.SMS_PERMISSION_CODE;
	/**
	 * The receivers of the last send's sent and delivered reports; a new send replaces them and
	 * onDestroy releases them.
	 */
	BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * Static, so every instance shares them; they are refilled from string resources each time
     * onCreate runs.
     */
    static String bsnlOperator,airtelOperator,ideaOperator,vodafoneOperator,relianceGsmOperator,relianceCdmaOperator,tataIndicomOperator,tataDocomoOperator,aircelOperator,videoconOperator,uninorOperator,virginOperator;


	/**
	 * Finishes the given activity, then opens LoginEnquiryTab with CLEAR_TOP so that activities
	 * above it in the task are removed.
	 */
	public static void openLoginEnquiry(Activity inActivity){
		Intent loginAgainActivity = new Intent(inActivity,LoginEnquiryTab.class);
		loginAgainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		inActivity.finish();
		inActivity.startActivity(loginAgainActivity);
	}

	/**
	 * Not cancelable, so only the Ok button closes it; the title and error icon are always the
	 * same and only the message changes.
	 */
	public static void showErrorDialog(Context context, String msg){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(R.string.app_name).setIcon(R.drawable.error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		android.app.AlertDialog error = builder.create();
		error.show();
	}

	
	@SuppressWarnings("deprecation")
	private void sendRechargeSms(String custMob, String amnt, String pin, String recharge){
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		String smsMsg;
		if(recharge.equalsIgnoreCase("0"))
			smsMsg=operatorCode+" "+custMob+" "+amnt+" "+pin;
		else
			smsMsg=operatorCode+" "+custMob+" "+amnt+" "+pin+" "+"S";

		// Both PendingIntents use request code 0 and flag 0, keyed only by their action strings,
		// which the receivers below filter on.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this,0, new Intent(DELIVERED), 0);
		if (sentReceiver != null) {
			unregisterReceiver(sentReceiver);
			unregisterReceiver(deliveredReceiver);
		}
		//---when the SMS has been sent---
		registerReceiver(sentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), "SMS sent",Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getBaseContext(), "Generic failure",Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getBaseContext(), "No service",Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getBaseContext(), "Null PDU",Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getBaseContext(), "Radio off",Toast.LENGTH_SHORT).show();

						break;
				}
			}
		}, new IntentFilter(SENT));
		//---when the SMS has been delivered---
		registerReceiver(deliveredReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), "SMS delivered",Toast.LENGTH_SHORT).show();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(getBaseContext(), "SMS not delivered",Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}, new IntentFilter(DELIVERED));
		SmsManager sms = SmsManager.getDefault();
		// The SMS goes to BaseActivity.smsCenterNumber, not to the customer; the customer's number
		// travels inside the message body.
		sms.sendTextMessage(BaseActivity.smsCenterNumber, null, smsMsg, sentPI, deliveredPI);
	}

	/**
	 * Reads the phone number column of the picked contact, joins every run of digits, then keeps
	 * the last ten: "+91 12345-67890" becomes "911234567890" and then "1234567890". A null number
	 * gives an empty string.
	 */
	public String getContactNumber(Intent data) {
		Uri uriContact = data.getData();
		Pattern pattern = Pattern.compile("\\d+");
		String[] proj = {
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
		};

		Cursor contact = getContentResolver().query(uriContact, proj, null, null, null);
		assert contact != null;
		contact.moveToFirst();
		int nameColumnIndex = contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		int numberColumnIndex = contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		contact.getString(nameColumnIndex);
		String contactNo = contact.getString(numberColumnIndex);
		if (contactNo != null) {
			Matcher matcher = pattern.matcher(contactNo);
			String matchingNumOnly = "";
			while (matcher.find()) {
				matchingNumOnly = matchingNumOnly + matcher.group(0);
			}
			contactNo = matchingNumOnly;
		} else {
			contactNo = "";
		}
		// keep only the last 10 digits
		if (contactNo.length() > 10) {
			contactNo = contactNo.substring(contactNo.length() - 10, contactNo.length());
		}
		contact.close();
		return contactNo;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			mobileInput.setText(getContactNumber(data));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid);

		// Installs CrashReporter only if the default handler is not already one, so recreating the
		// activity does not wrap the handler again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		ActionBar actionbar = getSupportActionBar();
		assert actionbar != null;
		// The getColor overload that takes a Theme exists only from API 23 (M); older devices use
		// the deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor, null)));
		else
			actionbar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.statusBarColor)));
		
		topupButton = (RadioButton) findViewById(R.id.radio0);
		schemeButton = (RadioButton) findViewById(R.id.radio1);
		mobileInput = (EditText) findViewById(R.id.pCustomermobile);
		amountInput = (EditText) findViewById(R.id.pAmount);
		pinInput = (EditText) findViewById(R.id.pPin);
		pinLayout = (TextInputLayout) findViewById(R.id.pin);
		operatorSpinner = (Spinner) findViewById(R.id.oprList);
		bsnlOperator=getResources().getString(R.string.bsnl);
		airtelOperator=getResources().getString(R.string.airtel);
		ideaOperator=getResources().getString(R.string.idea);
		vodafoneOperator=getResources().getString(R.string.vodafone);
		relianceGsmOperator=getResources().getString(R.string.relience_gsm);
		relianceCdmaOperator=getResources().getString(R.string.relience_cdma);
		tataIndicomOperator=getResources().getString(R.string.tata_indicom);
		tataDocomoOperator=getResources().getString(R.string.tata_docomo);
		aircelOperator=getResources().getString(R.string.aircel);
		videoconOperator=getResources().getString(R.string.videocon);
		uninorOperator=getResources().getString(R.string.uninor);
		virginOperator=getResources().getString(R.string.virgin);
		// Array order sets the spinner positions; the first entry, with drawable 0 and an empty
		// name, is the "nothing selected" slot that the submit check rejects.
		operators = new IconTitle[] {
				new IconTitle(0, ""),
				new IconTitle(R.drawable.pr2, bsnlOperator),
				new IconTitle(R.drawable.pr1, airtelOperator),
				new IconTitle(R.drawable.pr3, ideaOperator),
				new IconTitle(R.drawable.pr4, vodafoneOperator),
				new IconTitle(R.drawable.pr5, relianceGsmOperator),
				new IconTitle(R.drawable.pr6, relianceCdmaOperator),
				new IconTitle(R.drawable.pr7, tataIndicomOperator),
				new IconTitle(R.drawable.pr8, tataDocomoOperator),
				new IconTitle(R.drawable.pr9, aircelOperator),
				new IconTitle(R.drawable.pr10, videoconOperator),
				new IconTitle(R.drawable.pr11, uninorOperator),
				new IconTitle(R.drawable.pr12, virginOperator)
		};
		operatorAdapter = new IconTitleAdapter(SMSPrepaid.this, R.layout.spinner_item_row, operators);
		operatorSpinner.setAdapter(operatorAdapter);


		confirmDialog = new android.app.AlertDialog.Builder(SMSPrepaid.this);
		
		this.alertBuilder = new android.app.AlertDialog.Builder(this);
		
		// A tap that ends on the right compound drawable opens the contact picker; index 2 is the
		// right slot in getCompoundDrawables (left, top, right, bottom).
		mobileInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
						startActivityForResult(intent, 1);
						// Returning true consumes the tap, so the field does not also react to it;
						// other touches pass through.
						return true;
					}
				}
				return false;
			}
		});
		
		Button btnSubmit = (Button) findViewById(R.id.button4);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                String pin = pinInput.getText().toString();

				// Parsed before the checks below, so the amount <= 0 check sees the current text.
				// A number too large for an int counts as 0, which the amount <= 0 check refuses.
				if(amountInput.getText().toString().length() != 0){
					try {
						amount = Integer.parseInt(amountInput.getText().toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				}
				// Checks run in order and stop at the first failure, each with its own message
				// dialog; only when all pass is the confirm dialog built.
				if (operatorSpinner.getSelectedItemPosition() == 0){
					showErrorDialog(SMSPrepaid.this, getResources().getString(R.string.plsselectoperatoroption));
				} else if (mobileInput.getText().toString().length() == 0){
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsentermobileno));
					mobileInput.requestFocus(0);
				} else if (mobileInput.getText().toString().length() != 10){
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsenterdigitmobno));
				} else if (amountInput.getText().toString().length() == 0){
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsenteramnt));
				} else if (amount <= 0){
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsentercrectamnt));
				} else if (pin.length() == 0) {
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsentersmspin));
					pinInput.requestFocus();
				} else if(pin.length() != 4) {
					showErrorDialog(SMSPrepaid.this,getResources().getString(R.string.plsdigitsmspin));
				} else {
					selectedOperator = (IconTitle) operatorSpinner.getSelectedItem();
					// Matches on display text, so these labels must equal the string resources
					// exactly; an unmatched name falls to default and leaves operatorCode at its
					// previous value.
					switch (selectedOperator.title) {
						case "Airtel":
							operatorCode = "A";
							break;
						case "BSNL":
							operatorCode = "B";
							break;
						case "Idea":
							operatorCode = "I";
							break;
						case "Vodafone":
							operatorCode = "V";
							break;
						case "Reliance GSM":
							operatorCode = "RG";
							break;
						case "Reliance CDMA":
							operatorCode = "RC";
							break;
						case "Tata Indicom":
							operatorCode = "TI";
							break;
						case "Tata Docomo":
							operatorCode = "TD";
							break;
						case "Aircel":
							operatorCode = "AI";
							break;
						case "Videocon":
							operatorCode = "VI";
							break;
						case "Uninor":
							operatorCode = "U";
							break;
						case "Virgin GSM":
							operatorCode = "VG";
							break;
						case "MTS":
							operatorCode = "MT";
							break;
						default:
							break;
					}
					// If neither radio button is checked, recharge stays null in the message and
					// rechargeType keeps its earlier value.
					String recharge = null;
					if (topupButton.isChecked()) {
						rechargeType="0";
						recharge="Topup";
					}
					if (schemeButton.isChecked()) {
						rechargeType="1";
						recharge="Scheme";
					}
					// With Airtel, topup, 1234567890 and 100, this reads "Operator : Airtel",
					// "Topup", "Mobile No : 1234567890", "Amount : 100" on four lines.
					String confirmMessage = "Operator : "+selectedOperator.title+"\n"+recharge+"\nMobile No : "+mobileInput.getText().toString()+"\nAmount : "+amountInput.getText().toString();
					confirmDialog.setTitle(R.string.app_name);
					confirmDialog.setIcon(R.drawable.confirmation);
					confirmDialog.setMessage(confirmMessage);
					// The same builder is reused across submits; each submit replaces its message
					// and buttons before show() creates a new dialog.
					confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								if (ContextCompat.checkSelfPermission(SMSPrepaid.this, Manifest.permission.SEND_SMS)
											!= //In Case Send Sms Permissiom Not Granted
											PackageManager.PERMISSION_GRANTED) {

										// Both branches make the same request; the result arrives
										// in onRequestPermissionsResult with this code, which does
										// the send then.
										if (ActivityCompat.shouldShowRequestPermissionRationale(SMSPrepaid.this,
												Manifest.permission.SEND_SMS)) {

											ActivityCompat.requestPermissions(SMSPrepaid.this,new String[]
															{Manifest.permission.SEND_SMS},
													permissionRequestCode);
										} else {

											ActivityCompat.requestPermissions(SMSPrepaid.this,new String[]
															{Manifest.permission.SEND_SMS},
													permissionRequestCode);
										}

								} else { //In Case Send Sms Permissiom Is Granted

									// Sends using the live field values, then resets the form;
									// setting the adapter again moves the spinner back to the
									// placeholder at position 0.
									sendRechargeSms(mobileInput.getText().toString(),amountInput.getText().toString(),pinInput.getText().toString(), rechargeType);
									operatorSpinner.setAdapter(operatorAdapter);
									topupButton.setChecked(true);
									mobileInput.setText("");
									amountInput.setText("");
									pinInput.setText("");
									mobileInput.requestFocus();

									Toast.makeText(getBaseContext(), "Mobile Recharge SMS Sent", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            dialog.dismiss();
                        }
						// Also runs after the catch block's dismiss, so the dialog is closed on
						// every path.
						dialog.dismiss();
                    }
                });
					confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel clears the same fields as a successful send and sends
							// nothing.
							operatorSpinner.setAdapter(operatorAdapter);
							topupButton.setChecked(true);
							mobileInput.setText("");
							amountInput.setText("");
							pinInput.setText("");
							mobileInput.requestFocus();
							dialog.dismiss();
						}
					});
					confirmDialog.show();
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_signout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sign-out finishes this screen and opens the login screen; recharge status is delegated
		// to a new BaseActivity object with this activity passed in.
		switch (item.getItemId()) {
			case R.id.action_signout:
				openLoginEnquiry(SMSPrepaid.this);
				break;
			case R.id.action_recharge_status:
				new BaseActivity().showRechargeStatus(SMSPrepaid.this);
				break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sentReceiver != null) {
			unregisterReceiver(sentReceiver);
			unregisterReceiver(deliveredReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to SMSActivityList with CLEAR_TOP instead of popping the back stack.
		Intent back = new Intent(this, SMSActivityList.class);
		finish();
		back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(back);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode){

			case SMSCommonActivity.SMS_PERMISSION_CODE :{

				// An empty result array, which can happen when the request is interrupted, is
				// treated as a denial.
				if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

					try {
						sendRechargeSms(mobileInput.getText().toString(),amountInput.getText().toString(),pinInput.getText().toString(), rechargeType);
						operatorSpinner.setAdapter(operatorAdapter);
						topupButton.setChecked(true);
						mobileInput.setText("");
						amountInput.setText("");
						pinInput.setText("");
						mobileInput.requestFocus();

						Toast.makeText(getBaseContext(), "Mobile Recharge SMS Sent", Toast.LENGTH_SHORT).show();
					}catch (Exception e){
						Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {

					// On denial the form is kept, so the user can press submit and confirm again
					// without retyping.
					showErrorDialog(SMSPrepaid.this,"Permission Compulsary for send SMS");
				}

			}
		}

	}
}
