/*
 * Shows the last recharges in a dialog list and reloads them on demand. The list starts from
 * whatever OnlineDetailRequest already holds in its static itemList. Refresh calls
 * fetchLastRecharges, which asks for "GetLastRecharge" and, when the reply status is "0", puts the
 * returned rows into a new TransactionAdapter. Views are bound in onCreateView before
 * onActivityCreated attaches the click handlers.
 */
package com.norvalia;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvalia.request.OnlineDetailRequest;
import com.norvalia.beans.ReportFilter;
import com.norvalia.beans.AppConfig;
import com.norvalia.listener.OnlineDetailListener;
import com.norvalia.adapter.TransactionAdapter;

import java.util.ArrayList;

public class LastRechargeDialog extends DialogFragment {

    ListView listView;
    Button refreshButton, cancelButton;
    TransactionAdapter adapter;

    /**
     * The ten strings name the fields read for each row. With no connection, only a message is
     * shown. Any exception is printed and sent to Crashlytics. On a status other than "0", the
     * list keeps its old rows and the server's message appears as a toast.
     */
    public void fetchLastRecharges() {

        try {
            if (BasePage.isInternetAvailable(getActivity())) {
                new OnlineDetailRequest(getActivity(), new OnlineDetailListener() {
                    @Override
                    public void onResult(ArrayList<ReportFilter> response) {
                        if (AppConfig.getResponseStatus().equals("0")) {
                            // A fresh adapter is built over the returned list and replaces the old
                            // one, rather than the old adapter being updated.
                            listView.setAdapter(adapter = new TransactionAdapter(getActivity(), R2.LayoutRes.trnreport_custom_row, response));
                        } else {
                            Toast.makeText(getActivity(), AppConfig.getResponseMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE").loadDetails("GetLastRecharge");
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

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchLastRecharges();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R2.LayoutRes.lastrecharge_report, null, false);

        listView = (ListView) view.findViewById(R2.IdRes.listLastRecharge);

        // Nothing is fetched when the dialog opens, so the list shows whatever itemList holds at
        // that moment until Refresh is pressed.
        adapter = new TransactionAdapter(getActivity(), R2.LayoutRes.trnreport_custom_row, OnlineDetailRequest.itemList);
        listView.setAdapter(adapter);

        getDialog().setTitle("Recharges");
        cancelButton = (Button) view.findViewById(R2.IdRes.btnCancel);
        refreshButton = (Button) view.findViewById(R2.IdRes.btnReferesh);

        return view;
    }
}
