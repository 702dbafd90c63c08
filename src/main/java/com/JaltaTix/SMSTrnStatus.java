/*
 * Asks by SMS for the status of a transaction, found by its number or by the customer's mobile
 * number (exactly one of the two), with the SMS PIN: "STATUS <number> <PIN>".
 */
package com.JaltaTix;

import android.view.View;
import android.widget.EditText;

public class SMSTrnStatus extends SMSCommonActivity {

    EditText trnNoInput, mobileInput;

    @Override
    protected void createForm() {
        setContentView(R.layout.transactionstatus);
        setTitle(R.string.trnstatus);
        trnNoInput = (EditText) findViewById(R.id.trnno);
        mobileInput = (EditText) findViewById(R.id.trn_custMob);
        pinInput = (EditText) findViewById(R.id.trn_smspin);
        findViewById(R.id.btn_trnstatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trnNo = trnNoInput.getText().toString();
                String mobile = mobileInput.getText().toString();
                String pin = pinInput.getText().toString();
                if (check(trnNo.isEmpty() || mobile.isEmpty(), R.string.plsenterone)
                        && check(!(trnNo.isEmpty() && mobile.isEmpty()), R.string.plsenteranyone)
                        && check(mobile.isEmpty() || mobile.length() == 10, R.string.plsenterdigitmobno)
                        && checkPin(pin)) {
                    send(null, "STATUS " + (trnNo.isEmpty() ? mobile : trnNo) + " " + pin);
                }
            }
        });
    }

    @Override
    protected void clearForm() {
        trnNoInput.setText("");
        mobileInput.setText("");
        super.clearForm();
    }
}
