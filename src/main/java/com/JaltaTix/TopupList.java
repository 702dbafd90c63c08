/*
 * Lists the balance moves between this member and the members below it (GTL) in a date range,
 * for the member picked in the firm field or, with that field left empty, for all of them. It is
 * TopupReceiveList's date form, with the firm field that screen hides shown here and the submit
 * pointed at TopupListRequest; the rows come back in a dialog under their total. Back, the menus
 * and the date pickers are TopupReceiveList's.
 */
package com.JaltaTix;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.JaltaTix.adapter.FirmSearchAdapter;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OrderInfo;
import com.norvalia.callback.TopupListCallback;
import com.norvalia.request.TopupListRequest;

import java.util.ArrayList;

public class TopupList extends TopupReceiveList {

    FirmSearchAdapter firmAdapter;
    /**
     * The member code of the firm picked in the firm field; empty asks for all members.
     */
    String memberCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuplist) + "</font>"));

        firmInput.setVisibility(View.VISIBLE);
        firmAdapter = new FirmSearchAdapter(this, R.layout.autocompletetextview_layout, getFirmList(this, ""));
        firmInput.setThreshold(3);
        firmInput.setAdapter(firmAdapter);
        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                memberCode = firmAdapter.getItemAt(position).getCode();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDate = fromDateView.getText().toString();
                toDate = toDateView.getText().toString();
                if (fromDate.length() == 0 || toDate.length() == 0) {
                    BasePage.showAlertDialog(TopupList.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                    return;
                }
                // The date views always hold day/month/year, as the date form writes them.
                String[] from = fromDate.trim().split("/");
                String[] to = toDate.trim().split("/");
                if (!validateDateRange(TopupList.this, Integer.parseInt(from[1]), Integer.parseInt(from[2]), Integer.parseInt(from[0]),
                        Integer.parseInt(to[1]), Integer.parseInt(to[2]), Integer.parseInt(to[0]), "validatebothFromToDate")) {
                    return;
                }
                if (!BasePage.isNetworkConnected(TopupList.this)) {
                    BasePage.showAlertDialog(TopupList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                if (firmInput.getText().toString().isEmpty()) {
                    memberCode = "";
                }
                // The row keys, in the order recharge, wallet, operator code, operator name,
                // amount, status and reference: the date goes in both recharge and reference.
                new TopupListRequest(TopupList.this, new TopupListCallback() {
                    @Override
                    public void onTopupListLoaded(ArrayList<OrderInfo> list) {
                        if (AppConfig.getStatusCode().equals("0")) {
                            showRows(list);
                        } else {
                            BasePage.showAlertDialog(TopupList.this, AppConfig.getLoginId(), R.drawable.error);
                        }
                    }
                }, memberCode, fromDate, toDate, "TRNDATE", "WT", "MEMBERCODE", "FIRMNAME", "AMOUNT", "TYPE", "TRNDATE").start("GetTopupList");
            }
        });
    }

    /**
     * One row a move: its date, the other member's firm and code, the kind of move, the amount and
     * the wallet, with the total of the range as the title.
     */
    void showRows(ArrayList<OrderInfo> list) {
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            OrderInfo row = list.get(i);
            rows[i] = row.getReference() + "\n" + row.getOperatorName() + " (" + row.getOperatorCode() + ")\n"
                    + row.getStatus() + " : Rs " + row.getAmount() + " " + row.getWalletType();
        }
        new AlertDialog.Builder(this)
                .setTitle("Total : Rs " + TopupListRequest.totalAmount)
                .setItems(rows, null)
                .setPositiveButton("OK", null)
                .show();
    }
}
