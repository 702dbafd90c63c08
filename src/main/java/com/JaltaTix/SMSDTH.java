/*
 * Recharges a DTH connection by SMS, as SMSPostpaid pays a bill, with the customer ID in place of
 * the mobile number and a choice of topup or scheme; a scheme recharge ends the SMS with "S".
 */
package com.JaltaTix;

import android.widget.RadioButton;

import com.norvalia.beans.OperatorService;

public class SMSDTH extends SMSPostpaid {

    RadioButton topupButton, schemeButton;

    @Override
    protected void createForm() {
        setContentView(R.layout.dth);
        setTitle(R.string.lbl_dthrecharge);
        topupButton = (RadioButton) findViewById(R.id.radio0);
        schemeButton = (RadioButton) findViewById(R.id.radio1);
        createOperatorForm(R.string.dthserviceid, "d", R.id.button4);
    }

    @Override
    boolean checkNumber(String number) {
        return check(number.length() != 0, R.string.plsentercustid);
    }

    @Override
    void sendRecharge(OperatorService operator, String number, String amount, String pin) {
        boolean scheme = schemeButton.isChecked();
        send("Operator : " + operator.getServiceName() + "\n" + (scheme ? "Scheme" : "Topup")
                        + "\nCustomer ID : " + number + "\nAmount : " + amount,
                operator.getSmsCode() + " " + number + " " + amount + " " + pin + (scheme ? " S" : ""));
    }

    @Override
    protected void clearForm() {
        topupButton.setChecked(true);
        super.clearForm();
    }
}
