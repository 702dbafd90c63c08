/*
 * Lets a user change the account password. Both password fields have text watchers that warn as
 * soon as the text contains a single quote, a double quote or a space. On submit, the handler
 * checks the inputs in order: both fields non-empty, new differs from old, old matches the
 * password in AppConfig, no rejected characters, and the SMS pin when one is required. It then, if
 * a network is present, sends the old and new passwords through a TaskRequest. On status "0" a
 * dialog is shown whose OK closes this screen and calls the inherited logout.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.norvalia.beans.AppConfig;
import com.norvalia.request.TaskRequest;
import com.norvalia.callback.ResponseCallback;
import com.crashlytics.android.Crashlytics;

public class ChangePwd extends BaseActivity {

    TextInputLayout smsPinLayout;
    EditText smsPinField;

    EditText oldPwdField, newPwdField;
    Button submitButton;
    /**
     * Overwritten on every submit tap and read only within that same click handler.
     */
    String oldPassword;
    String newPassword;

    /**
     * Characters rejected in passwords: single quote, double quote and space. Both password
     * watchers and the submit checks use this array.
     */
    char[] specialChars = {'\'', '\"',' '};

    @Override
    public void onBackPressed() {
        // An open navigation drawer is closed first; otherwise the screen finishes and returns to
        // settingList, reusing an existing instance through CLEAR_TOP.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            finish();
            Intent intent = new Intent(this, settingList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepwd);
        // Installed only when the current default handler is not already a CrashReporter, so an
        // earlier one is kept.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ChangePwd.this));
        }
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_changepwd) + "</font>"));

        oldPwdField = (EditText) findViewById(R.id.oldpwd);
        newPwdField = (EditText) findViewById(R.id.newpwd);
        submitButton = (Button) findViewById(R.id.btn_pwd);
        smsPinField = (EditText) findViewById(R.id.smspin);
        smsPinLayout = (TextInputLayout) findViewById(R.id.changepwd_smspin);
        // The flag is compared case-insensitively, so "true" and "TRUE" both show the pin field.
        if (AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE")) {
            smsPinLayout.setVisibility(View.VISIBLE);
            smsPinField.setVisibility(View.VISIBLE);
        } else {
            smsPinLayout.setVisibility(View.GONE);
            smsPinField.setVisibility(View.GONE);
        }

        // The watcher only warns. It does not remove the character or block submit, and because it
        // runs on every change, each keystroke while a bad character remains shows the message
        // again.
        oldPwdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean contains = false;
                String text = s.toString();
                for(char c : specialChars)
                    if(text.contains(Character.toString(c)))
                        contains = true;
                if(contains)
                    BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same warning for the new password, based on the shared specialChars array.
        newPwdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean contains = false;
                String text = s.toString();
                for(char c : specialChars)
                    if(text.contains(Character.toString(c)))
                        contains = true;
                if(contains)
                    BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oldPassword = oldPwdField.getText().toString();
                newPassword = newPwdField.getText().toString();

                // Each failing check shows its message and usually moves focus to the field
                // involved; the request is built only in the final branch.
                if (oldPassword.length() == 0) {
                    BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.entrPassword), R.drawable.error);
                    oldPwdField.requestFocus();

                } else if (newPassword.length() == 0) {
                    BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.entrPassword), R.drawable.error);
                    newPwdField.requestFocus();

                } else if (newPassword.equals(oldPassword)) {
                    BasePage.showMessage(ChangePwd.this,"New Password must not same as Old Password",R.drawable.error);
                    newPwdField.requestFocus();

                }else if (!oldPassword.equals(AppConfig.getPassword())) {
                    BasePage.showMessage(ChangePwd.this,"Please Enter Correct Old Password",R.drawable.error);
                    oldPwdField.requestFocus();
                }
                else {
                    // The old password is scanned first, then the new one. The first rejected
                    // character found shows the error and returns without moving focus. Both
                    // length guards are true here because empty fields were rejected above.
                    // Example: a new password of "my pass" contains a space and is refused.
                    if(newPassword.length() > 0){
                        for(char c : specialChars)
                            if(oldPassword.contains(Character.toString(c))) {
                                BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                                return;
                            }
                    }
                    if(newPassword.length() > 0){
                        for(char c : specialChars)
                            if(newPassword.contains(Character.toString(c))) {
                                BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                                return;
                            }
                    }
                    // The pin field is read and checked only when required; a failed check focuses
                    // it and returns before any network work.
                    if (AppConfig.getSmsPinRequired().equalsIgnoreCase("TRUE")) {
                        String smspin = smsPinField.getText().toString();
                        if (!validateSmsPin(smspin)) {
                            BasePage.showMessage(ChangePwd.this, BasePage.pinErrorMessage, R.drawable.error);
                            smsPinField.requestFocus();
                            return;
                        }
                    }
                    try {
                        Boolean isInternetPresent = BasePage.isInternetAvailable(ChangePwd.this);
                        // With no connection only the check-internet message is shown.
                        if (isInternetPresent) {

                            TaskRequest taskRequest = new TaskRequest(ChangePwd.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    // Status "0" from AppConfig means success; any other status
                                    // shows the server message as an error and leaves the fields
                                    // as typed.
                                    if (AppConfig.getResponseStatus().equals("0"))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ChangePwd.this);
                                        builder.setTitle(R.string.app_name);
                                        builder.setMessage(AppConfig.getResponseMessage());

                                        builder.setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // OK finishes this activity and then calls the
                                                        // inherited logout with it as context.
                                                        finish();
                                                        logout(ChangePwd.this);
                                                    }
                                                });
                                        builder.show();
                                    }
                                    else{
                                        BasePage.showMessage(ChangePwd.this, AppConfig.getResponseMessage(), R.drawable.error);
                                    }
                                }
                            }, oldPwdField.getText().toString(), newPwdField.getText().toString());
                            taskRequest.execute("ChangePassword");
                        } else {
                            BasePage.showMessage(ChangePwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception at) {
                        // Exceptions while starting the request are printed and logged; the user
                        // sees no message.
                        at.printStackTrace();
                        Crashlytics.logException(at);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();

            // The menu depends on the user level: menu_rt at or above maxLevel, otherwise
            // menu_signout.
            if (AppConstants.memberLevel >= AppConstants.maxLevel)
                inflater.inflate(R.menu.menu_rt, menu);
            else
                inflater.inflate(R.menu.menu_signout, menu);
        } catch (NumberFormatException nfe) {
            // If this NumberFormatException is caught, a toast is shown and the error is logged;
            // true is still returned.
            Toast.makeText(ChangePwd.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
            Crashlytics.logException(nfe);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only sign-out and recharge-status items are acted on; any other item is still reported
        // as handled.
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
        // Shared cleanup from BaseActivity, run after the framework's pause.
        onPauseCleanup();
    }
}
