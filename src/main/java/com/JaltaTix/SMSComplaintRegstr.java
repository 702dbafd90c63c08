/*
 * Registers a complaint by SMS: a type from the complaintType array, sent as its position, and the
 * details, after the SMS PIN: "CMP <PIN> <type> <details>".
 */
package com.JaltaTix;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class SMSComplaintRegstr extends SMSCommonActivity {

    Spinner typeSpinner;
    EditText detailsInput;
    ArrayAdapter<String> typeAdapter;

    @Override
    protected void createForm() {
        setContentView(R.layout.complaintregister);
        setTitle(R.string.txt_complaint);
        typeSpinner = (Spinner) findViewById(R.id.compspinner);
        detailsInput = (EditText) findViewById(R.id.compdtls);
        // The inherited PIN field must be bound here, since checkPin reads it and
        // SMSCommonActivity.clearForm empties it and gives it focus.
        pinInput = (EditText) findViewById(R.id.ePin);
        // Position 0 is the "Select" placeholder.
        typeAdapter = new ArrayAdapter<String>(this, R.layout.listview_raw, R.id.desc,
                getResources().getStringArray(R.array.complaintType));
        typeSpinner.setAdapter(typeAdapter);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String details = detailsInput.getText().toString();
                String pin = pinInput.getText().toString();
                // The checks stop at the first failure, so only one error dialog shows; the
                // placeholder row fails the first check. For example, type at position 2, details
                // "no credit" and PIN 1234 send "CMP 1234 2 no credit".
                if (check(typeSpinner.getSelectedItemPosition() > 0, R.string.plsslctcmplnttype)
                        && check(details.length() != 0, R.string.plsslctcmplnt) && checkPin(pin)) {
                    // Null details skip the confirmation dialog: the SMS goes at once and the form
                    // is cleared.
                    send(null, "CMP " + pin + " " + typeSpinner.getSelectedItemPosition() + " " + details);
                }
            }
        });
    }

    @Override
    protected void clearForm() {
        // Setting the adapter again returns the spinner to its placeholder row.
        typeSpinner.setAdapter(typeAdapter);
        detailsInput.setText("");
        super.clearForm();
    }
}
