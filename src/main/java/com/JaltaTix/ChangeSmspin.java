/*
 * Lets a user replace the four-character SMS pin. The submit handler looks up both pin fields on
 * each tap and checks them for length, against the pin stored in AppConfig, and against each
 * other. When they pass and a network is available, it sends them through a TaskRequest. On status
 * "0" the new pin is stored in AppConfig before the confirmation dialog is shown, and OK clears
 * both fields so another change can be made.
 */
package com.JaltaTix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.request.TaskRequest;
import com.norvalia.callback.ResponseCallback;
import com.crashlytics.android.Crashlytics;

public class ChangeSmspin extends BaseActivity {

    Button submitButton;

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the screen finishes and goes back to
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
        setContentView(R.layout.changesmspin);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_changesmspin) + "</font>"));
        // Installed only if the default handler is not already a CrashReporter, so one set by an
        // earlier screen is kept.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(ChangeSmspin.this));
        }

        submitButton = (Button) findViewById(R.id.btn_smspin);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looked up on every tap and declared final so the dialog's OK listener and the
                // request callback can reach them later.
                final EditText oldSmsPinField = (EditText) findViewById(R.id.oldsmspin);
                final EditText newSmsPinField = (EditText) findViewById(R.id.newsmspin);

                String oldPin = oldSmsPinField.getText().toString();
                String newPin = newSmsPinField.getText().toString();

                // The stored pin that the typed old pin must match.
                String storedPin = AppConfig.getSmsPin();

                if (oldPin.length() == 0) {
                    BasePage.showMessage(ChangeSmspin.this, getResources().getString(R.string.plsentersmspin), R.drawable.error);
                    oldSmsPinField.requestFocus();

                } else if (newPin.length() == 0) {
                    BasePage.showMessage(ChangeSmspin.this, getResources().getString(R.string.plsentersmspin), R.drawable.error);
                    newSmsPinField.requestFocus();

                } else if (oldPin.length() != 4 || newPin.length() != 4) {
                    BasePage.showMessage(ChangeSmspin.this, getResources().getString(R.string.plsdigitsmspin), R.drawable.error);
                    oldSmsPinField.requestFocus();

                } else if (!oldPin.equals(storedPin)) {
                    BasePage.showMessage(ChangeSmspin.this, "Please check your Old SMS Pin", R.drawable.error);
                    oldSmsPinField.requestFocus();

                } else if (newPin.equals(oldPin)) {
                    BasePage.showMessage(ChangeSmspin.this, "New SMS Pin must not same as Old SMS Pin", R.drawable.error);
                    newSmsPinField.requestFocus();

                } else {

                    try {
                        // Without a connection only the check-internet message is shown and
                        // nothing is sent.
                        Boolean isInternetPresent = BasePage.isInternetAvailable(ChangeSmspin.this);
                        if (isInternetPresent) {
                            TaskRequest taskRequest = new TaskRequest(ChangeSmspin.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String result) {
                                    // Success is judged by the status in AppConfig, not by the
                                    // callback's result string.
                                    if (AppConfig.getResponseStatus().equals("0"))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ChangeSmspin.this);
                                        builder.setTitle(R.string.app_name);
                                        builder.setMessage(AppConfig.getResponseMessage());

                                        builder.setPositiveButton(
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        oldSmsPinField.setText("");
                                                        newSmsPinField.setText("");
                                                        oldSmsPinField.requestFocus();
                                                    }
                                                });
                                        // The stored pin becomes the new pin that was sent, so
                                        // later checks on this screen compare against it.
                                        AppConfig.setSmsPin(newPin);
                                        builder.show();
                                    }
                                    else{
                                        BasePage.showMessage(ChangeSmspin.this, AppConfig.getResponseMessage(), R.drawable.error);
                                    }
                                }
                            }, oldSmsPinField.getText().toString(), newSmsPinField.getText().toString());
                            // Built with the old and new pins read from the fields just before the
                            // call.
                            taskRequest.execute("ChangeSMSPin");
                        } else {
                            BasePage.showMessage(ChangeSmspin.this, getResources().getString
                                    (R.string.checkinternet), R.drawable.error);

                        }

                    } catch (Exception at) {
                        // Exceptions while starting the request are printed and logged without
                        // telling the user.
                        at.printStackTrace();
                        Crashlytics.logException(at);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Users at or above maxLevel get menu_rt; others get menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unmatched ids do nothing but still return true.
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
        // Inherited cleanup runs after the framework's pause.
        onPauseCleanup();
    }
}
