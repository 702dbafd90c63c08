/*
 * Reuses the transaction dialog layout as a one-field form for redeeming a discount amount.
 * onCreateView hides the extra labels and the accept button and relabels the reject button as
 * submit. onActivityCreated prefills the amount and wires submit, which checks the amount against
 * zero and against the AppConfig.getDiscount() value. redeemDiscount then sends a
 * RedeemDiscount request and, on success, closes the dialog and asks the host activity to refresh.
 */
package com.JaltaTix;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.callbacks.ResultCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TransactionRequest;
import com.crashlytics.android.Crashlytics;

public class RedeemDiscountDialog extends DialogFragment {
    BaseActivity activity;

    EditText amountInput;

    Button acceptButton;


    TextView oidView;

    Button submitButton;

    TextView tryAmountView;

    TextView tryIdView;

    TextInputLayout inputLayout;

    /**
     * Sends the amount with the fixed BALANCE, DISCOUNT and TRUE arguments; without a connection
     * it only shows the check-internet alert. A zero status dismisses the dialog and calls onCancel
     * on the host, which must implement ResultCallback for the cast to hold. Any other status
     * shows AppConfig.getLoginId() in an error dialog and leaves this dialog open for another try.
     * Exceptions are printed and logged, never thrown.
     */
    public void redeemDiscount(double amount) {
        try {
            if (BaseActivity.isNetworkConnected(getActivity())) {
                new TransactionRequest(getActivity(), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (AppConfig.getStatusCode().equals("0")) {
                            RedeemDiscountDialog.this.getDialog().dismiss();
                            ((ResultCallback) RedeemDiscountDialog.this.getActivity()).onCancel();
                            return;
                        }
                        BasePage.showAlertDialog(RedeemDiscountDialog.this.getActivity(), AppConfig.getLoginId(), R.drawable.error);
                    }
                }, "", amount, 0, "", "", "BALANCE", "DISCOUNT", "TRUE").execute("RedeemDiscount");
                return;
            }
            BasePage.showAlertDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same AppConfig value fills both the input and the label, and the submit check also
        // uses it as the upper bound.
        this.amountInput.setText(AppConfig.getDiscount());
        this.oidView.setText(AppConfig.getDiscount());
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amountValue;
                try {
                    amountValue = Double.parseDouble(RedeemDiscountDialog.this.amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    // An empty or non-numeric amount is treated as no amount
                    amountValue = 0.0d;
                }
                // Example: with a bound of 500, entering 600 fails with "Amount not more than
                // 500.0", because the double prints with a decimal. Entering 0 or text fails with
                // the enter-amount message, and 250 is sent.
                double maxAmount = Double.parseDouble(AppConfig.getDiscount());
                if (amountValue <= 0.0d) {
                    RedeemDiscountDialog.this.inputLayout.setErrorEnabled(true);
                    RedeemDiscountDialog.this.inputLayout.setError(RedeemDiscountDialog.this.getResources().getString(R.string.plsenteramnt));
                    RedeemDiscountDialog.this.amountInput.requestFocus();
                } else if (amountValue > maxAmount) {
                    RedeemDiscountDialog.this.inputLayout.setErrorEnabled(true);
                    RedeemDiscountDialog.this.inputLayout.setError("Amount not more than " + maxAmount);
                    RedeemDiscountDialog.this.amountInput.requestFocus();
                } else {
                    RedeemDiscountDialog.this.redeemDiscount(amountValue);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trl_customdialoglayout, null, false);
        this.amountInput = (EditText) view.findViewById(R.id.remarks);
        this.oidView = (TextView) view.findViewById(R.id.dialog_oid);
        this.tryIdView = (TextView) view.findViewById(R.id.try_id);
        this.tryAmountView = (TextView) view.findViewById(R.id.try_amnt);
        // The reject button acts as submit here; the accept button and the two try labels are
        // hidden below.
        this.submitButton = (Button) view.findViewById(R.id.btnReject);
        this.acceptButton = (Button) view.findViewById(R.id.btnAccept);
        this.inputLayout = (TextInputLayout) view.findViewById(R.id.inputlayoutId);
        this.activity = new BaseActivity();
        getDialog().setTitle("Redeem Discount");
        this.tryIdView.setVisibility(View.GONE);
        this.tryAmountView.setVisibility(View.GONE);
        this.acceptButton.setVisibility(View.GONE);
        this.submitButton.setText(getResources().getString(R.string.btn_submit));
        this.inputLayout.setHint("Amount");
        return view;
    }


}
