/*
 * Shows one topup request and lets the user accept or reject it. The amount, oid and member code
 * come in through the constructor and are displayed in onActivityCreated, after onCreateView has
 * found the views. Both buttons end in submitTopupRequest, which sends TopupRequestAction with the
 * matching mode. Every server answer closes the dialog, and a success also refreshes the host
 * activity.
 */
package com.JaltaTix;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.interfaces.StatusCallback;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;
import com.crashlytics.android.Crashlytics;

/**
 * The annotation suppresses lint's check on fragments with a non-default constructor, which this
 * class uses to receive its data.
 */
@SuppressLint({"ValidFragment"})
public class TopupRequestDialog extends DialogFragment {
    BaseActivity activity;

    Context context;

    EditText remarksInput;

    Button acceptButton;


    String amount;

    TextView amountView;

    TextInputLayout inputLayout;

    String memberCode;

    String oid;

    TextView oidView;

    // Set only by a reject click, so an accept click sends whatever it holds; it is null until a
    // reject has happened.
    String remarks;

    Button rejectButton;

    public TopupRequestDialog(Context context, String amount, String oid, String memberCode) {
        this.context = context;
        this.amount = amount;
        this.oid = oid;
        this.memberCode = memberCode;
    }

    // Sends oid, amount, mode, member code and remarks, followed by three empty arguments; without
    // a connection it only shows the check-internet alert. A zero status shows
    // AppConfig.getLoginId() as a toast, dismisses the dialog and calls showStatusDialog on the host,
    // which must implement StatusCallback. Other statuses dismiss first and then show the same value in
    // an error dialog. Exceptions are printed and logged.
    public void submitTopupRequest(String amount, String oid, String remarks, String mode) {
        try {
            if (BaseActivity.isNetworkConnected(getActivity())) {
                new TaskRequest(getActivity(), new ResponseCallback() {
                    @Override
                    public void onResponse(String str) {
                        if (AppConfig.getStatusCode().equals("0")) {
                            Toast.makeText(TopupRequestDialog.this.context, AppConfig.getLoginId(), Toast.LENGTH_LONG).show();
                            TopupRequestDialog.this.getDialog().dismiss();
                            ((StatusCallback) TopupRequestDialog.this.getActivity()).showStatusDialog();
                            return;
                        }
                        TopupRequestDialog.this.getDialog().dismiss();
                        BasePage.showAlertDialog(TopupRequestDialog.this.getActivity(), AppConfig.getLoginId(), R.drawable.error);
                    }
                }, oid, amount, mode, memberCode, remarks, "", "", "").execute("TopupRequestAction");
                return;
            }
            BasePage.showAlertDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.amountView.setText(this.amount);
        this.oidView.setText(this.oid);
        this.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject reads the remarks input at click time and sends mode "9".
                TopupRequestDialog.this.remarks = TopupRequestDialog.this.remarksInput.getText().toString();
                TopupRequestDialog.this.submitTopupRequest(TopupRequestDialog.this.amount, TopupRequestDialog.this.oid, TopupRequestDialog.this.remarks, "9");
            }
        });
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept reads the remarks input the same way and sends mode "1".
                TopupRequestDialog.this.remarks = TopupRequestDialog.this.remarksInput.getText().toString();
                TopupRequestDialog.this.submitTopupRequest(TopupRequestDialog.this.amount, TopupRequestDialog.this.oid, TopupRequestDialog.this.remarks, "1");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.trl_customdialoglayout, null, false);
        this.remarksInput = (EditText) view.findViewById(R.id.remarks);
        this.inputLayout = (TextInputLayout) view.findViewById(R.id.inputlayoutId);
        this.oidView = (TextView) view.findViewById(R.id.dialog_oid);
        this.amountView = (TextView) view.findViewById(R.id.topup_amnt);
        this.acceptButton = (Button) view.findViewById(R.id.btnAccept);
        this.rejectButton = (Button) view.findViewById(R.id.btnReject);
        this.activity = new BaseActivity();
        this.inputLayout.setHint("Remarks");
        getDialog().setTitle("Topup");
        return view;
    }
}
