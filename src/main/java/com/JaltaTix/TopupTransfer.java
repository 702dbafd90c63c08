/*
 * Lets a user pick a member firm from an autocomplete list, load that member's balance and
 * outstanding for a wallet, and transfer an amount to it after a confirmation dialog. Picking a
 * firm stores its name, mobile and code, then either offers a wallet choice or sets wallet 1 and
 * calls onFailure directly. onFailure picks the balance label and calls loadMemberOutstanding,
 * whose success sets detailsLoaded and reveals the details panel. The transfer button validates
 * the form, refuses to go on until detailsLoaded is true, and on confirmation sends a
 * TransactionRequest whose success dialog resets the form. BaseActivity.selectedWallet is shared
 * state that a successful transfer sets back to 1.
 */
package com.JaltaTix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.crashlytics.android.Crashlytics;
import com.JaltaTix.adapter.FirmSearchAdapter;
import com.JaltaTix.listener.PaymentCallback;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.request.TransactionListRequest;
import com.norvalia.request.TransactionRequest;
import com.norvalia.AppConstants;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.OutstandingDetails;
import com.norvalia.callback.ListResponseCallback;
import com.norvalia.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class TopupTransfer extends BaseActivity implements PaymentCallback
{
    static final boolean assertionsDisabled = !TopupTransfer.class.desiredAssertionStatus();
	/**
	 * Firm suggestions from getFirmList; a null result leaves the autocomplete without an adapter.
	 */
	ArrayList<ItemRecord> firms = null;
	FirmSearchAdapter firmAdapter;
	AutoCompleteTextView firmInput;
	EditText amountInput;
	EditText smsPinInput;
	TextInputLayout smsPinLayout;
	CheckBox voucherCheck;
	Button transferButton;
	AlertDialog.Builder confirmDialog;
	AlertDialog.Builder resultDialog;
	AppDatabaseHelper helper;
	/**
	 * Parsed from amountInput on each button press; it keeps its previous value when the field is
	 * empty, but the empty-field check runs before it is used.
	 */
	double amount;
	TextView nameView, mobileView, balanceView, memberCodeView,
	        outstandingView, balanceLabelView;
	HashMap<String, String> firmMap;
	LinearLayout detailsLayout;
	/**
	 * Set only after a successful outstanding lookup and cleared by a firm pick and by the success
	 * dialog's OK, so each transfer needs a fresh firm pick and lookup before it can be confirmed.
	 */
	boolean detailsLoaded = false;
	/**
	 * Empty until a suggestion is picked, so a firm name typed without choosing from the list
	 * fails the "Firm Name Not Valid" check.
	 */
	String memberCode = "";
	/**
	 * voucherFlag becomes "1" or "0" from the checkbox at submit time; balanceLabel is set in
	 * onFailure and reused in both the details panel and the confirmation text.
	 */
	String firmName, mobileNumber, balanceLabel, voucherFlag = "";

	/**
	 * Requests the outstanding for memberCode and the given wallet, passing fixed column names,
	 * through the "GetMemberOutstanding" call; with no network it only shows the connection
	 * message.
	 */
	private void loadMemberOutstanding(Context context, final int wallet) {
		if (isNetworkConnected(TopupTransfer.this)) {
			new TransactionListRequest(TopupTransfer.this, new ListResponseCallback() {
				@Override
				public void onResult(ArrayList<OutstandingDetails> result) {
					if (AppConfig.getStatusCode().equals("0")) {
						detailsLoaded = true;
						balanceLabelView.setText(balanceLabel);
						nameView.setText(firmName);
						mobileView.setText(mobileNumber);
						// On status "0" the first row supplies both figures: its balance field
						// fills the balance view and its outstanding field the outstanding view, so an
						// empty list here would throw.
						balanceView.setText(result.get(0).getBalance());
						memberCodeView.setText(memberCode);
						outstandingView.setText(result.get(0).getOutstanding());
						// The panel starts INVISIBLE in onCreate and becomes visible only here.
						detailsLayout.setVisibility(View.VISIBLE);
					} else
						BasePage.showMessage(TopupTransfer.this,
								AppConfig.getLoginId(), com.JaltaTix.R.drawable.error);
				}
			}, memberCode, wallet, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL",
					"RECEIVED", "DEBIT", "OUTSTANDING")
					.execute("GetMemberOutstanding");
		} else {
			BasePage.showMessage(TopupTransfer.this,
					getResources().getString(com.JaltaTix.R.string.checkinternet),
					com.JaltaTix.R.drawable.error);
		}
	}

	@Override
	public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder payUResponse) { }

	// Loads the member's details for the wallet currently selected
	@Override
	public void onFailure(int wallet) {
		try {
			Log.d("Selected Wallet", "" + BaseActivity.selectedWallet);
			// The wallet argument is not read; the label and the lookup follow
			// BaseActivity.selectedWallet, where 2 gives the dmr_bal label and any other value the
			// plain balance label.
			if (BaseActivity.selectedWallet == 2)
				balanceLabel = getResources().getString(com.JaltaTix.R.string.dmr_bal);
			else
				balanceLabel = getResources().getString(com.JaltaTix.R.string.balance);
			loadMemberOutstanding(this, BaseActivity.selectedWallet);
		} catch (Exception e) {
			// A failure here is only printed, so the details stay hidden and detailsLoaded stays
			// false.
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() { }

	@Override
	public void onBackPressed() {
		if (null != drawerLayout && drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else {
			// CLEAR_TOP returns to an existing HomePage by closing the screens above it, then this
			// screen finishes.
			Intent iHome = new Intent(this, HomePage.class);
			iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iHome);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.JaltaTix.R.layout.topuptransfer);
		final Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// Installs the crash reporter only when the current default handler is not already one, so
		// recreating the screen keeps the one already set.
		if (!(oldHandler instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		ActionBar actionBar = getSupportActionBar();
		if (!assertionsDisabled && actionBar == null) {
			throw new AssertionError();
		}
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.JaltaTix.R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"
				+ getResources().getString(com.JaltaTix.R.string.txt_topup) + "</font>"));
		helper = new AppDatabaseHelper(this);
		detailsLayout = (LinearLayout) findViewById(com.JaltaTix.R.id.topup_layout2);
		detailsLayout.setVisibility(View.INVISIBLE);
		firmInput = (AutoCompleteTextView) findViewById(com.JaltaTix.R.id.autoCompleteTextView1);
		firmInput.requestFocus();
		firms = new ArrayList<>();
		firmMap = new HashMap<>();
		amountInput = (EditText) findViewById(com.JaltaTix.R.id.topup_amnt);
		transferButton = (Button) findViewById(com.JaltaTix.R.id.button);
		smsPinInput = (EditText) findViewById(com.JaltaTix.R.id.smspin);
		smsPinLayout = (TextInputLayout) findViewById(com.JaltaTix.R.id.topuptransfer_smspin);
		confirmDialog = new AlertDialog.Builder(this);
		resultDialog = new AlertDialog.Builder(this);
		nameView = (TextView) findViewById(com.JaltaTix.R.id.topup_name);
		mobileView = (TextView) findViewById(com.JaltaTix.R.id.topup_mob);
		balanceView = (TextView) findViewById(com.JaltaTix.R.id.topup_bal);
		memberCodeView = (TextView) findViewById(com.JaltaTix.R.id.topup_mcode);
		outstandingView = (TextView) findViewById(com.JaltaTix.R.id.topup_outstanding);
		balanceLabelView = (TextView) findViewById(com.JaltaTix.R.id.txt_bal);
		voucherCheck = (CheckBox) findViewById(com.JaltaTix.R.id.generate_voucher);
		// The SMS PIN field is shown, and later checked, only when getCommissionRate() returns
		// "TRUE" in any letter case.
		if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
			smsPinLayout.setVisibility(View.VISIBLE);
			smsPinInput.setVisibility(View.VISIBLE);
		} else {
			smsPinLayout.setVisibility(View.GONE);
			smsPinInput.setVisibility(View.GONE);
		}
		firms = getFirmList(this, "");
		if (firms != null) {
			firmAdapter = new FirmSearchAdapter(this,
					com.JaltaTix.R.layout.autocompletetextview_layout, firms);
			// Suggestions appear only after three characters have been typed.
			firmInput.setThreshold(3);
			firmInput.setAdapter(firmAdapter);
		}
		firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (firmAdapter.getCount() > 0) {
					hideKeyboard(TopupTransfer.this);
					// The picked row's category is kept as the mobile number and its code as
					// memberCode, which the transfer later sends.
					ItemRecord firm = firmAdapter.getItemAt(position);
					firmName = firm.getName();
					mobileNumber = firm.getCategory();
					memberCode = firm.getCode();
					detailsLoaded = false;

					try {
						// A retry-limit value of 2 offers a choice between the two wallets; any
						// other value fixes wallet 1 and loads the details at once.
						if (AppConfig.getWalletCount() == 2) {
							CharSequence chars[] = { "Regular Wallet", "DMR Wallet" };
							showWalletSelection(TopupTransfer.this, chars);
						} else {
							BaseActivity.selectedWallet = 1;
							onFailure(BaseActivity.selectedWallet);
						}
					} catch (Exception e) {
						// On an exception the default handler is set to a new CrashReporter and
						// the exception is not rethrown.
						Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(TopupTransfer.this));
					}
				}
			}
		});
		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parsing comes before validation, so amount already holds the new value when the
				// zero check runs; for example "0" parses to 0.0 and is rejected, while "12.5"
				// passes. Text that is no number, such as ".", counts as 0 and is rejected too.
				if (!amountInput.getText().toString().isEmpty())
					try {
						amount = Double.parseDouble(amountInput.getText().toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				// Checks run in order: firm text, empty amount, amount not above zero, then a
				// picked memberCode; only the first failure is reported and its field focused.
				if (firmInput.getText().toString().isEmpty()) {
					BasePage.showMessage(TopupTransfer.this,
						getResources().getString(com.JaltaTix.R.string.plsenterfirm),
						com.JaltaTix.R.drawable.error);
				firmInput.requestFocus();
			} else if (amountInput.getText().toString().isEmpty()) {
				BasePage.showMessage(TopupTransfer.this,
						getResources().getString(com.JaltaTix.R.string.plsenteramnt),
						com.JaltaTix.R.drawable.error);
				amountInput.requestFocus(); }
			else if (amount <= 0) {
				BasePage.showMessage(TopupTransfer.this,
						getResources().getString(com.JaltaTix.R.string.plsentercrectamnt),
						com.JaltaTix.R.drawable.error);
				amountInput.requestFocus(); }
			else if (memberCode == null || memberCode.isEmpty()) {
				BasePage.showMessage(TopupTransfer.this,
						"Firm Name Not Valid", com.JaltaTix.R.drawable.error);
				firmInput.requestFocus(); }
			else {
				if (AppConfig.getCommissionRate().equalsIgnoreCase("TRUE")) {
					String smsPin = smsPinInput.getText().toString();
					// A PIN that validateSmsPin rejects stops the submit before the voucher flag
					// or the dialog is touched, with BasePage.pinErrorMessage as the text.
					if (!validateSmsPin(smsPin)) {
						BasePage.showMessage(TopupTransfer.this,
								BasePage.pinErrorMessage, com.JaltaTix.R.drawable.error);
						smsPinInput.requestFocus();
						return;
					}
				}
				if (voucherCheck.isChecked()) voucherFlag = "1";
				else voucherFlag = "0";

				// Without a successful member lookup the transfer cannot be confirmed, and the
				// user is told to select a wallet instead.
				if (detailsLoaded) {

					// amount is a double, so an entry of "100" shows as "Amount : 100.0"; the
					// balance shown is the text currently in balanceView.
					String msg = "Are you sure you want to transfer money? \n"
							+ "MCode : " + memberCode + "\n" + "Firm : "
							+ firmName + "\n" + "Amount : " + amount + "\n"
							+ balanceLabel + " : " + balanceView.getText();
					confirmDialog.setTitle(com.JaltaTix.R.string.app_name);
					confirmDialog.setIcon(com.JaltaTix.R.drawable.confirmation);
					confirmDialog.setMessage(msg);
					confirmDialog.setPositiveButton("CONFIRM",
							new DialogInterface.OnClickListener() {
								@SuppressLint("DefaultLocale")
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										if (isNetworkConnected(TopupTransfer.this)) {
											// Sends memberCode, amount, the selected wallet and
											// the voucher flag through
											// execute("TopupTransfer"); the reply is judged
											// only by AppConfig's status code, not by the result
											// string.
											new TransactionRequest(TopupTransfer.this, new ResponseCallback() {
														@SuppressWarnings("static-access")
														@Override
														public void onResponse(String result) {
															if ("0".equals(AppConfig
																	.getStatusCode())) {
																resultDialog.setTitle(com.JaltaTix.R.string.app_name);
																resultDialog.setMessage(AppConfig.getLoginId());
																resultDialog.setPositiveButton("OK",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // OK clears the form and the shared wallet choice,
                                                                                // hides the panel and clears detailsLoaded, so the
                                                                                // next transfer must start from a new firm pick.
                                                                                AppConfig.setLoginId("");
                                                                                firmInput.setText("");
                                                                                amountInput.setText("");
                                                                                if ("TRUE".equals(AppConfig.getCommissionRate()))
                                                                                    smsPinInput.setText("");
                                                                                BaseActivity.selectedWallet = 1;
                                                                                voucherCheck.setChecked(false);
                                                                                detailsLayout.setVisibility(View.GONE);
                                                                                firmInput.requestFocus();
                                                                                detailsLoaded = false;
                                                                            }
                                                                        });
																// The balance update is sent before the result
																// dialog appears; the dialog can't be cancelled, so
																// it only closes through OK, which runs the reset
																// above.
																sendBalanceUpdate(TopupTransfer.this, false);
																resultDialog.setCancelable(false);
																resultDialog.show();
																// The wallet goes back to 1 after a success; an error
																// keeps the wallet the panel shows, for another try.
																BaseActivity.selectedWallet = 1;
															} else
																BasePage.showMessage(TopupTransfer.this,
                                                                        AppConfig.getLoginId(),
                                                                        com.JaltaTix.R.drawable.error);
														}
													}, memberCode, amount, selectedWallet, voucherFlag, "", "BALANCE",
                                                    "DISCOUNT", "TRUE")
                                                    .execute("TopupTransfer");
										} else {
											BasePage.showMessage(TopupTransfer.this,
													getResources().getString(com.JaltaTix.R.string.checkinternet),
													com.JaltaTix.R.drawable.error);
										}
									} catch (Exception e) {
										// Failures while sending set a new crash reporter and
										// print the trace; no message is shown to the user.
										Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(TopupTransfer.this));
										e.printStackTrace();
									}
								}
							});
					confirmDialog.setNegativeButton("CANCEL",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
                                    firmInput.requestFocus();
                                    // Cancelling leaves the form, the wallet and detailsLoaded
                                    // as they are.
									dialog.dismiss();
								}
							});
					confirmDialog.setCancelable(false);
					confirmDialog.show();
				} else {
					BasePage.showMessage(TopupTransfer.this,
							getResources().getString(com.JaltaTix.R.string.selectWallet),
							com.JaltaTix.R.drawable.error);
				}
			}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		try {
			MenuInflater inflater = getMenuInflater();
			// Members at or above the required level also get the recharge status entry
			if (AppConstants.memberLevel >= AppConstants.maxLevel)
				inflater.inflate(com.JaltaTix.R.menu.menu_rt, m);
			else
				inflater.inflate(com.JaltaTix.R.menu.menu_signout, m);
		} catch (NumberFormatException e) {
			Crashlytics.logException(e);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.JaltaTix.R.id.action_signout:
			logout(this);
			break;
		case com.JaltaTix.R.id.action_recharge_status:
			fetchLastRecharge(this);
			break;
		default:
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress dialog left from a request when the screen pauses.
		dismissProgressDialog();
	}
}
