package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.request.OperatorListRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

public class RechargeTest extends BackendTest {

    /** Logs the retailer in through LoginActivity and stores the service list (GSL) as HomePage does on first open. */
    @Before
    public void setUp() {
        server.store().find("operator", "smscode", "SKP").set("link", server.baseUrl() + "plans/SKP");
        logIn();
    }

    static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("9876543212");
        ((EditText) login.findViewById(R.id.password)).setText("pass123");
        login.findViewById(R.id.btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        new OperatorListRequest(login, list -> { }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE",
                "OPERATORID", true).execute("GetServiceList");
        waitFor(() -> {
            try (Cursor c = new AppDatabaseHelper(RuntimeEnvironment.getApplication()).queryTable(AppDatabaseHelper.operatorListTable)) {
                return c.getCount() > 0;
            }
        });
    }

    private static Store.Row retailer() {
        return server.store().find("member", "mobile", "9876543212");
    }

    /** Fills a recharge screen's operator, number, amount and pin, taps its button and confirms. */
    static void recharge(android.app.Activity screen, int button, int operator, String number, String amount, String pin) {
        ((Spinner) screen.findViewById(R.id.oprList)).setSelection(operator);
        ((EditText) screen.findViewById(R.id.pCustomermobile)).setText(number);
        ((EditText) screen.findViewById(R.id.pAmount)).setText(amount);
        ((EditText) screen.findViewById(R.id.pPin)).setText(pin);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing() && "CONFIRM".equals(confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void prepaidRechargeDebitsTheBalance() {
        double before = retailer().d("bal1");
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        pick(prepaid, R.id.oprList, 1);
        EditText amount = prepaid.findViewById(R.id.pAmount);
        amount.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, amount.getRight(), 1, 0));
        ViewPlans plans = Robolectric.buildActivity(ViewPlans.class, shadowOf(prepaid).getNextStartedActivity()).setup().get();
        assertEquals(server.baseUrl() + "plans/SKP", shadowOf((android.webkit.WebView) plans.findViewById(R.id.plan_webview)).getLastLoadedUrl());
        recharge(prepaid, R.id.button4, 1, "9812345678", "100", "3456");
        waitFor(() -> dialogText().contains("Recharge successful"));
        assertEquals(before - 100, retailer().d("bal1"), 0.001);
        assertEquals(Store.money(before - 100), com.norvalia.beans.AppConfig.getBalance());
    }

    @Test
    public void postpaidBillDebitsTheBalance() {
        double before = retailer().d("bal1");
        Postpaid postpaid = Robolectric.buildActivity(Postpaid.class).setup().get();
        recharge(postpaid, R.id.button2, 1, "9812345678", "250", "3456");
        waitFor(() -> dialogText().contains("Bill payment successful"));
        assertEquals(before - 250, retailer().d("bal1"), 0.001);
    }

    @Test
    public void dthRechargeDebitsTheBalance() {
        double before = retailer().d("bal1");
        DTH dth = Robolectric.buildActivity(DTH.class).setup().get();
        recharge(dth, R.id.button4, 2, "1234567890", "300", "3456");
        waitFor(() -> dialogText().contains("SunDish DTH 1234567890"));
        assertEquals(before - 300, retailer().d("bal1"), 0.001);
    }

    @Test
    public void rechargeFieldsAreCheckedBeforeSending() {
        double before = retailer().d("bal1");
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        recharge(prepaid, R.id.button4, 0, "9812345678", "100", "3456");
        assertTrue(dialogText().contains("Please select an operator"));
        recharge(prepaid, R.id.button4, 1, "98123", "100", "3456");
        assertTrue(dialogText().contains(prepaid.getString(R.string.plsenterdigitmobno)));
        recharge(prepaid, R.id.button4, 1, "9812345678", "0", "3456");
        assertTrue(dialogText().contains("Please enter a correct amount"));
        recharge(prepaid, R.id.button4, 1, "9812345678", "100", "1111");
        assertTrue(dialogText().contains("Invalid SMS pin"));
        assertEquals(before, retailer().d("bal1"), 0.001);
    }

    @Test
    public void insufficientBalanceSendsNoRecharge() {
        double before = retailer().d("bal1");
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        recharge(prepaid, R.id.button4, 1, "9812345678", "50000", "3456");
        waitFor(() -> dialogText().contains("Insufficient balance"));
        assertEquals(before, retailer().d("bal1"), 0.001);
        assertTrue(prepaid.findViewById(R.id.button4).isClickable());
    }

    @Test
    public void serverRefusalIsShown() {
        double before = retailer().d("bal1");
        retailer().set("pin", "9999");
        Postpaid postpaid = Robolectric.buildActivity(Postpaid.class).setup().get();
        recharge(postpaid, R.id.button2, 1, "9812345678", "250", "3456");
        waitFor(() -> dialogText().contains("Invalid mobile number or SMS pin"));
        retailer().set("pin", "3456");
        assertEquals(before, retailer().d("bal1"), 0.001);
    }

    @Test
    public void cancelledGatewayPaymentIsReported() {
        double before = retailer().d("bal1");
        server.store().find("setting", "key", "PGS").set("value", "1");
        retailer().set("level", "4");
        try {
            logIn();
            Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
            recharge(prepaid, R.id.button4, 1, "9812345678", "150", "3456");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor(() -> shadowOf(prepaid).peekNextStartedActivityForResult() != null);
            Intent gateway = shadowOf(prepaid).getNextStartedActivityForResult().intent;
            assertEquals(com.payUMoney.sdk.a_2.class.getName(), gateway.getComponent().getClassName());
            shadowOf(prepaid).receiveResult(gateway, android.app.Activity.RESULT_CANCELED, null);
            waitFor(() -> dialogText().contains("marked failed: Transaction cancelled by User"));
            assertEquals("Failed", server.store().find("txn", "remark", "Transaction cancelled by User").s("status"));
            assertEquals(before, retailer().d("bal1"), 0.001);
        } finally {
            server.store().find("setting", "key", "PGS").set("value", "0");
            retailer().set("level", "3");
        }
    }

    private static Store.Row last(java.util.List<Store.Row> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Selects a spinner entry and lets its listener run. */
    private static void pick(android.app.Activity screen, int spinner, int position) {
        pick(screen.findViewById(spinner), position);
    }

    private static void pick(android.view.View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void dthActivationBooksTheConnection() {
        double before = retailer().d("bal1");
        DTHActivation_connection connection = Robolectric.buildActivity(DTHActivation_connection.class).setup().get();
        pick(connection, R.id.oprList, 1);
        waitFor(() -> ((Spinner) connection.findViewById(R.id.languange)).getCount() > 1);
        pick(connection, R.id.boxType, 1);
        pick(connection, R.id.connectionType, 1);
        pick(connection, R.id.languange, 2);
        waitFor(() -> ((Spinner) connection.findViewById(R.id.offerPack)).getCount() > 1);
        pick(connection, R.id.offerPack, 1);
        assertEquals("SD Starter Pack", ((android.widget.TextView) connection.findViewById(R.id.offer)).getText().toString());
        ((android.widget.RadioButton) connection.findViewById(R.id.two)).setChecked(true);
        connection.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(connection).getNextStartedActivityForResult().intent;
        DTHActivation_customer customer = Robolectric.buildActivity(DTHActivation_customer.class, next).setup().get();
        type(customer, R.id.fname, "Asha");
        type(customer, R.id.lname, "Rao");
        type(customer, R.id.mobile, "9811122233");
        type(customer, R.id.email, "asha@example.com");
        type(customer, R.id.pincode, "173212");
        type(customer, R.id.address, "5 Hill Road");
        type(customer, R.id.city, "Solan");
        pick(customer, R.id.state, 2);
        customer.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().contains("DTH activation request registered"));
        assertEquals(before - 2 * 1499, retailer().d("bal1"), 0.001);
    }

    @Test
    public void offlineBillIsAccepted() {
        double before = retailer().d("bal1");
        OfflineServicesOption option = Robolectric.buildActivity(OfflineServicesOption.class).setup().get();
        android.widget.ListView list = option.findViewById(R.id.list_report);
        int gas = 0;
        while (!texts(list.getChildAt(gas)).contains(option.getString(R.string.gas))) gas++;
        list.performItemClick(list.getChildAt(gas), gas, gas);
        Intent next = shadowOf(option).getNextStartedActivity();
        OServicesInput input = Robolectric.buildActivity(OServicesInput.class, next).setup().get();
        pick(input, R.id.oService, 1);
        type(input, R.id.cust_id_no, "GAS-778");
        type(input, R.id.bill_no, "B-1009");
        type(input, R.id.name, "Asha Rao");
        type(input, R.id.mobile, "9811122233");
        type(input, R.id.amnt, "640");
        type(input, R.id.smspin, "3456");
        input.findViewById(R.id.btnoservices).performClick();
        waitFor(() -> dialogText().contains("Bill payment request accepted"));
        assertEquals("CGS", server.store().find("txn", "number", "GAS-778").s("op"));
        assertEquals(before - 640, retailer().d("bal1"), 0.001);
    }

    @Test
    public void lastRechargesOpenAComplaint() {
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class).setup().get();
        shadowOf(prepaid).clickMenuItem(R.id.action_recharge_status);
        waitFor(() -> prepaid.getFragmentManager().findFragmentByTag("LastRecharge") != null);
        android.app.DialogFragment recharges = (android.app.DialogFragment) prepaid.getFragmentManager().findFragmentByTag("LastRecharge");
        android.widget.ListView list = recharges.getDialog().findViewById(R.id.listLastRecharge);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("9812345678"));
        android.view.View row = null;
        for (int i = 0; row == null || row.findViewById(R.id.cmplnt_image).getVisibility() != android.view.View.VISIBLE; i++) {
            row = list.getAdapter().getView(i, null, list);
        }
        String trnNo = ((android.widget.TextView) row.findViewById(R.id.trnNo)).getText().toString();
        row.findViewById(R.id.cmplnt_image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment details = (android.app.DialogFragment) prepaid.getFragmentManager().findFragmentByTag("dialog");
        pick(details.getDialog().findViewById(R.id.number_spinner), 2);
        details.getDialog().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("Complaint registered"));
        assertEquals("Wrong Operator Recharge Trn No.: " + trnNo, last(server.store().table("complaint")).s("detail"));

        LastRecharge report = Robolectric.buildActivity(LastRecharge.class, new Intent().putExtra("returnPage", "report")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String first = com.norvalia.request.OnlineDetailRequest.itemList.get(0).getTitle();
        assertTrue(screenText(report), screenText(report).contains(first));
    }
}
