/*
 * Pays a postpaid bill by SMS: the operator comes from the service list stored at the last login,
 * and the SMS reads "<operator's SMS code> <mobile number> <amount> <PIN>". The fields are checked
 * in order and a confirmation dialog shows the bill before the SMS is sent. SMSDTH extends it.
 */
package com.JaltaTix;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.JaltaTix.adapter.OperatorImageAdapter;
import com.norvalia.BasePage;
import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

public class SMSPostpaid extends SMSCommonActivity {

    Spinner operatorSpinner;
    EditText numberInput, amountInput;
    /**
     * Position 0 is the "Select" row, so it means no operator is chosen.
     */
    ArrayList<OperatorService> operators;
    OperatorImageAdapter operatorAdapter;

    @Override
    protected void createForm() {
        setContentView(R.layout.postpaid);
        setTitle(R.string.lbl_postpaidrecharge);
        createOperatorForm(R.string.postpaidserviceid, "po", R.id.button2);
    }

    /**
     * Fills the operator spinner with the stored operators of the service and checks the form
     * when the button is pressed.
     */
    void createOperatorForm(int serviceIdRes, String logoPrefix, int buttonId) {
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        numberInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        operators = BasePage.getOperatorList(this, getResources().getString(serviceIdRes), logoPrefix);
        operatorAdapter = new OperatorImageAdapter(this, R.layout.spinner_item_row, operators);
        operatorSpinner.setAdapter(operatorAdapter);

        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString();
                String amount = amountInput.getText().toString();
                String pin = pinInput.getText().toString();
                if (check(operatorSpinner.getSelectedItemPosition() > 0, R.string.plsselectoperatoroption)
                        && checkNumber(number) && checkAmount(amount) && checkPin(pin)) {
                    sendRecharge(operators.get(operatorSpinner.getSelectedItemPosition()), number, amount, pin);
                }
            }
        });
    }

    boolean checkNumber(String number) {
        return check(number.length() != 0, R.string.plsentermobileno)
                && check(number.length() == 10, R.string.plsenterdigitmobno);
    }

    void sendRecharge(OperatorService operator, String number, String amount, String pin) {
        send("Operator : " + operator.getServiceName() + "\nMobile No : " + number + "\nAmount : " + amount,
                operator.getSmsCode() + " " + number + " " + amount + " " + pin);
    }

    @Override
    protected void clearForm() {
        // Setting the adapter again moves the spinner back to the "Select" row.
        operatorSpinner.setAdapter(operatorAdapter);
        numberInput.setText("");
        amountInput.setText("");
        super.clearForm();
    }
}
