/*
 * Shows a complaint dialog for one transaction. The number and mobile number passed to the
 * constructor are displayed, the user picks a remark from a fixed list, and Submit sends the
 * remark with the number through TaskRequest. Views are bound in onCreateView and wired in
 * onActivityCreated, which the fragment lifecycle runs later, so the listeners can rely on the
 * fields being set. The dialog closes only when the reply status is "0".
 */
package com.norvalia;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvalia.request.TaskRequest;
import com.norvalia.beans.AppConfig;
import com.norvalia.callback.ResponseCallback;
import com.piotrek.customspinner.CustomSpinner;

/**
 * Lint's check against fragments that take constructor arguments is silenced here, because this
 * fragment gets its data through the constructor instead of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class DetailsDialog extends DialogFragment {

    TextView trnNoText, mobileNoText;
    CustomSpinner remarkSpinner;
    Button submitButton;
    /**
     * Set once in the constructor and shown unchanged; trnNo is also the number that Submit sends.
     */
    String trnNo, mobileNo;
    /**
     * Starts empty so Submit is refused until a real remark is picked; picking the hint entry
     * never sets it.
     */
    String selectedRemark = "";
    BasePage basePage;
    Context context;

    public DetailsDialog(Context context, String trnno, String mobno) {
        this.context = context;
        this.trnNo = trnno;
        this.mobileNo = mobno;
    }


    /**
     * With no connection, only a message is shown. The remark and the number are joined into one
     * text, for example remark "Late Recharge Success" and number 4711 give "Late Recharge Success
     * Trn No.: 4711". Any exception is printed and sent to Crashlytics, and the user sees nothing.
     */
    public void submitComplaint(final String trnno, final String msg) {

        try {
            if (BasePage.isInternetAvailable(getActivity())) {
                new TaskRequest(getActivity(), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Status "0" closes the dialog. Any other status keeps it open so the user
                        // can try again. The server's message is shown in both cases.
                        if (AppConfig.getResponseStatus().equals("0")) {
                            dismiss();
                            Toast.makeText(context, AppConfig.getResponseMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, AppConfig.getResponseMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, "1", msg + " Trn No.: " + trnno).execute("ComplaintRegister");
            } else {
                BasePage.showMessage(getActivity(), getResources().getString(R2.StringRes.checkinternet), R2.DrawableRes.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        trnNoText.setText(trnNo);
        mobileNoText.setText(mobileNo);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRemark.isEmpty()) {
                    BasePage.showMessage(getActivity(), getResources().getString(R.string.plsslctcmplnttype), R2.DrawableRes.error);
                } else {
                    submitComplaint(trnNo, selectedRemark);
                }
            }
        });

        remarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // ignore the hint entry
                if (!parent.getSelectedItem().equals("--- Select Remark ---")) {

                    selectedRemark = parent.getSelectedItem().toString();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R2.LayoutRes.custom_complaint_dialog, null, false);

        trnNoText = (TextView) view.findViewById(R2.IdRes.trnno);
        mobileNoText = (TextView) view.findViewById(R2.IdRes.mobileno);
        submitButton = (Button) view.findViewById(R2.IdRes.btnSubmit);

        remarkSpinner = (CustomSpinner) view.findViewById(R2.IdRes.number_spinner);
        basePage = new BasePage();

        getDialog().setTitle("Complaint");

        String[] infoList = new String[]{
                "Customer Not Get Balance",
                "Wrong Operator Recharge",
                "Wrong Sub ID Recharge",
                "Wrong Number Recharge",
                "Wrong Amount Recharge",
                "Late Recharge Success",
                "Wrong Benefit Recharge",
                "Double Recharge Success"
        };

        // The hint text must match the string tested in the selection listener, or choosing the
        // hint would be taken as a remark.
        remarkSpinner.initializeStringValues(infoList, "--- Select Remark ---");

        return view;
    }
}
