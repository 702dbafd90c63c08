/*
 * The SMS screens that SMSActivityList opens, but SMSPrepaid, share this class. By itself it runs
 * the requests that need no operator, told apart by the "smsreq" extra: "balance" and "lrecharge"
 * ask for the balance and the last recharges with the SMS PIN, "chpin" sends the old and the new
 * PIN. The other screens extend it and set up their own form in createForm. Every SMS goes to the
 * SMS centre number, BaseActivity.smsCenterNumber, that SMSActivityList loads from smsCenterTable.
 * Without the SEND_SMS permission the message is kept and sent once the permission is granted.
 */
package com.JaltaTix;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.JaltaTix.crash.CrashReporter;

public class SMSCommonActivity extends AppCompatActivity {

    /**
     * The same request code as SMSPrepaid's.
     */
    static final int SMS_PERMISSION_CODE = 33;
    /**
     * The message kept while SEND_SMS is asked for; onRequestPermissionsResult sends it.
     */
    String pendingSms;
    EditText pinInput, newPinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        createForm();
    }

    /**
     * Sets up the form of the screen; each SMS screen that extends this one overrides it.
     */
    protected void createForm() {
        setContentView(R.layout.changesmspin);
        final String smsReq = getIntent().getStringExtra("smsreq");
        pinInput = (EditText) findViewById(R.id.oldsmspin);
        newPinInput = (EditText) findViewById(R.id.newsmspin);
        Button submitButton = (Button) findViewById(R.id.btn_smspin);
        if ("chpin".equals(smsReq)) {
            setTitle(R.string.txt_changesmspin);
        } else {
            // Balance and last recharge need the PIN alone.
            setTitle("balance".equals(smsReq) ? R.string.balance : R.string.last_recharge);
            newPinInput.setVisibility(View.GONE);
            pinInput.setHint("SMS PIN");
            submitButton.setText(getTitle());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                if (!checkPin(pin)) {
                    return;
                }
                if ("chpin".equals(smsReq)) {
                    String newPin = newPinInput.getText().toString();
                    if (checkPin(newPin)) {
                        send(null, "CHPIN " + pin + " " + newPin);
                    }
                } else {
                    send(null, ("balance".equals(smsReq) ? "BAL " : "LAST ") + pin);
                }
            }
        });
    }

    /**
     * Shows the message of the first failed check and returns false; true when ok.
     */
    boolean check(boolean ok, int messageId) {
        if (!ok) {
            SMSPrepaid.showErrorDialog(this, getResources().getString(messageId));
        }
        return ok;
    }

    boolean checkPin(String pin) {
        return check(pin.length() != 0, R.string.plsentersmspin) && check(pin.length() == 4, R.string.plsdigitsmspin);
    }

    boolean checkAmount(String amount) {
        if (!check(amount.length() != 0, R.string.plsenteramnt)) {
            return false;
        }
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return check(value > 0, R.string.plsentercrectamnt);
    }

    /**
     * Sends the SMS text, after a confirmation dialog showing details when details is not null;
     * the form is cleared once it is sent or cancelled.
     */
    void send(String details, final String text) {
        if (details == null) {
            sendSms(text);
            clearForm();
            return;
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.confirmation)
                .setMessage(details)
                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendSms(text);
                        clearForm();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearForm();
                    }
                })
                .show();
    }

    void sendSms(String text) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            pendingSms = text;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, SMS_PERMISSION_CODE);
            return;
        }
        try {
            SmsManager.getDefault().sendTextMessage(BaseActivity.smsCenterNumber, null, text, null, null);
            Toast.makeText(getBaseContext(), "SMS Sent", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Empties the form's fields; screens with more fields extend it.
     */
    protected void clearForm() {
        pinInput.setText("");
        if (newPinInput != null) {
            newPinInput.setText("");
        }
        pinInput.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != SMS_PERMISSION_CODE || pendingSms == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendSms(pendingSms);
        } else {
            SMSPrepaid.showErrorDialog(this, "Permission Compulsary for send SMS");
        }
        pendingSms = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_signout:
                SMSPrepaid.openLoginEnquiry(this);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the SMS menu, as from SMSPrepaid.
        Intent back = new Intent(this, SMSActivityList.class);
        finish();
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
    }
}
