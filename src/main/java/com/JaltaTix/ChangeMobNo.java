/*
 * Lets a signed-in user replace the account mobile number. onCreate sets up the layout and shows
 * the SMS pin field only when AppConfig says a pin is required. It then attaches a click handler
 * that runs the input checks in a fixed order and stops at the first one that fails. When every
 * check passes and a network is available, a TaskRequest sends the old and new numbers. Its
 * callback reads the outcome from AppConfig, where status "0" means success, then stores the new
 * number in AppConfig and the local database and shows a confirmation dialog.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.AppConfig;
import com.norvalia.request.TaskRequest;
import com.norvalia.callback.ResponseCallback;
import com.crashlytics.android.Crashlytics;

public class ChangeMobNo extends BaseActivity {
    Button submitButton;
    EditText smsPinField, oldMobNoField, newMobNoField;
    /**
     * Created once in onCreate and used only after a successful server response, to rewrite the
     * stored mobile number.
     */
    AppDatabaseHelper mobileHelper;
    TextInputLayout smsPinLayout;

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer; only when the drawer is closed or absent
        // does it leave this screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            Intent intent = new Intent(this, settingList.class);
            // CLEAR_TOP brings an existing settingList in the task to the front and removes the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changemobno);
        // The crash handler is installed only if the process-wide default is not already a
        // CrashReporter, so a handler set by an earlier screen is kept rather than replaced on
        // every launch.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ChangeMobNo.this, "ChangeMobileNo"));
        }
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.changemobileno) + "</font>"));

        submitButton = (Button) findViewById(R.id.btn_changemobno);
        smsPinField = (EditText) findViewById(R.id.smspin);
        oldMobNoField = (EditText) findViewById(R.id.oldmobno);
        newMobNoField = (EditText) findViewById(R.id.newmobno);
        smsPinLayout = (TextInputLayout) findViewById(R.id.changemob_smspin);
        mobileHelper = new AppDatabaseHelper(this);
        // The flag is a string compared case-insensitively; any value other than true hides both
        // the layout and the field.
        if (AppConfig.getSmsPinRequired().equalsIgnoreCase("True")) {
            smsPinLayout.setVisibility(View.VISIBLE);
            smsPinField.setVisibility(View.VISIBLE);
        } else {
            smsPinLayout.setVisibility(View.GONE);
            smsPinField.setVisibility(View.GONE);
        }

        // Each tap reads the fields fresh. The checks run from top to bottom, and the first
        // failure shows an error, may move focus, and ends the tap without sending anything.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldmobno = oldMobNoField.getText().toString();
                String newmobno = newMobNoField.getText().toString();
                String smspin = smsPinField.getText().toString();

                // The typed old number must equal this stored number for the request to go out.
                String storedMobileNo = AppConfig.getMobileNo();

                if (oldmobno.length() == 0) {
                    BasePage.showMessage(ChangeMobNo.this, getResources().getString(R.string.plsentermobno), R.drawable.error);
                    oldMobNoField.requestFocus();

                } else if (newmobno.length() == 0) {
                    BasePage.showMessage(ChangeMobNo.this, getResources().getString(R.string.plsentermobno), R.drawable.error);
                    newMobNoField.requestFocus();

                } else if (newmobno.equals(oldmobno)) {
                    BasePage.showMessage(ChangeMobNo.this, "New Mobile No must not same as Old Mobile No", R.drawable.error);

                } else if (newmobno.length() != 10 || oldmobno.length() != 10) {
                    // Both numbers must be exactly 10 characters long. Only the length is checked
                    // here, and focus goes to the new-number field even when only the old one is
                    // the wrong length.
                    BasePage.showMessage(ChangeMobNo.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                    newMobNoField.requestFocus();

                } else if (!oldmobno.equals(storedMobileNo)) {
                    // Example: if AppConfig holds 9876543210 and the user types 9876543211 as the
                    // old number, this message appears and no request is made.
                    BasePage.showMessage(ChangeMobNo.this, getResources().getString(R.string.plsenteroldmobcorrect), R.drawable.error);
                    oldMobNoField.requestFocus();
                } else if (AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE") && !validateSmsPin(smspin)) {
                    BasePage.showMessage(ChangeMobNo.this, BasePage.pinErrorMessage, R.drawable.error);
                    smsPinField.requestFocus();


                } else {
                    try {
                        Boolean isInternetPresent = BasePage.isInternetAvailable(ChangeMobNo.this);
                        // With no connection the user sees the check-internet message and nothing
                        // is sent.
                        if (isInternetPresent) {

                            TaskRequest taskRequest = new TaskRequest(ChangeMobNo.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    // The callback ignores its result string and decides success
                                    // from the status held in AppConfig, showing AppConfig's
                                    // message in either case.
                                    if (AppConfig.getResponseStatus().equals("0")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ChangeMobNo.this);
                                        builder.setTitle(R.string.app_name);
                                        builder.setMessage(AppConfig.getResponseMessage());

                                        builder.setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        oldMobNoField.setText("");
                                                        newMobNoField.setText("");
                                                        if (AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE"))
                                                            smsPinField.setText("");
                                                        oldMobNoField.requestFocus();
                                                    }
                                                });

                                        // These reads run before the OK handler clears the fields,
                                        // so they still hold the typed numbers. Moving this into
                                        // the OK handler would store empty strings.
                                        AppConfig.setMobileNo(newMobNoField.getText().toString());

                                        // store the new mobile number in place of the old one
                                        mobileHelper.updateColumn(AppDatabaseHelper.COLUMN_MOBILE_NO, newMobNoField.getText().toString(), oldMobNoField.getText().toString());

                                        builder.show();

                                    } else {
                                        BasePage.showMessage(ChangeMobNo.this, AppConfig.getResponseMessage(), R.drawable.error);
                                    }
                                }
                            }, oldMobNoField.getText().toString(), newMobNoField.getText().toString());
                            taskRequest.execute("ChangeMobileNo");
                        } else {
                            BasePage.showMessage(ChangeMobNo.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }

                    } catch (Exception ex) {
                        // Any exception while checking the network or building or starting the
                        // request is printed and logged, and the screen stays as it was.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();

            // Users whose memberLevel reaches maxLevel get menu_rt; all others get
            // menu_signout.
            if (AppConstants.memberLevel >= AppConstants.maxLevel)
                inflater.inflate(R.menu.menu_rt, menu);
            else
                inflater.inflate(R.menu.menu_signout, menu);
        } catch (NumberFormatException nfe) {
            // If this NumberFormatException is caught, a toast is shown and the error is logged,
            // and true is still returned.
            Toast.makeText(ChangeMobNo.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
            Crashlytics.logException(nfe);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unmatched item ids do nothing, but the selection is still reported as handled.
        switch (item.getItemId()) {
            case R.id.action_signout:
                logout(this);
                break;

            case R.id.action_recharge_status:
                fetchLastRecharge(this);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The inherited onPauseCleanup runs after the framework's own pause handling.
        onPauseCleanup();
    }
}
