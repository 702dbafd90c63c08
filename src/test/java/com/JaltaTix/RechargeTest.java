/*
 * Robolectric tests that drive the prepaid, postpaid, DTH, DTH activation, offline bill and
 * last-recharge screens against the server held by BackendTest, then check both the dialogs shown
 * and the rows in server.store(). Most tests read the retailer's bal1 before acting and compare it
 * afterwards: a successful job must lower it by exactly the entered amount, and a refused or
 * cancelled one must leave it as it was. Forms are filled through the recharge, pick and type
 * helpers, and asynchronous replies are awaited with waitFor before any assertion reads the store.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

public class RechargeTest extends BackendTest {

    /** Logs the retailer in; HomePage's first open stores the service list (GSL). */
    @Before
    public void setUp() {
        logInHome(RETAILER, PASSWORD);
    }

    /**
     * Looks up the member row with mobile 9876543212 again on each call; tests call it before and
     * after a job to compare bal1.
     */
    private static Store.Row retailer() {
        return server.store().find("member", "mobile", "9876543212");
    }

    @Test
    public void prepaidRechargeDebitsTheBalance() throws java.io.IOException {
        // The final assertion expects this value lowered by exactly the 100 recharged, within
        // 0.001; for example, 5000 becomes 4900.
        double before = retailer().number("bal1");
        Prepaid prepaid = open(Prepaid.class);
        // Position 1 is the first real operator; position 0 is the Select entry, which
        // rechargeFieldsAreCheckedBeforeSending shows is refused.
        pick(prepaid, R.id.oprList, 1);
        EditText amount = prepaid.findViewById(R.id.pAmount);
        // An ACTION_UP at the field's right edge is the touch that opens ViewPlans, which the
        // started() check on the next line expects.
        amount.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, amount.getRight(), 1, 0));
        ViewPlans plans = started(prepaid, ViewPlans.class);
        String link = shadowOf((android.webkit.WebView) plans.findViewById(R.id.plan_webview)).getLastLoadedUrl();
        // The plans URL is the server base URL plus plans/ and SKP, the code of the operator
        // picked at position 1.
        assertEquals(server.baseUrl() + "plans/SKP", link);
        // Fetches the same URL over a stream to check that the server answers it with the plan
        // list, not only that the WebView was pointed at it; try-with-resources closes the stream.
        try (java.io.InputStream page = new java.net.URL(link).openStream()) {
            assertTrue(new String(page.readAllBytes()).contains("<li>Rs 199.00 - 28 days"));
        }
        recharge(prepaid, R.id.button4, 1, "9812345678", "100", "3456");
        waitFor(() -> dialogText().contains("Recharge successful"));
        assertEquals(before - 100, retailer().number("bal1"), 0.001);
        // The app's own balance in AppConfig must also show the debited figure, as formatted by
        // Store.money.
        assertEquals(Store.money(before - 100), com.norvalia.beans.AppConfig.getBalance());
    }

    @Test
    public void postpaidBillDebitsTheBalance() {
        double before = retailer().number("bal1");
        Postpaid postpaid = open(Postpaid.class);
        // 250.50 is refused before anything is debited, so only the retry with the whole amount
        // 250 goes through.
        recharge(postpaid, R.id.button2, 1, "9812345678", "250.50", "3456");
        assertTrue(dialogText().contains("Please enter a correct amount"));
        recharge(postpaid, R.id.button2, 1, "9812345678", "250", "3456");
        waitFor(() -> dialogText().contains("Bill payment successful"));
        assertEquals(before - 250, retailer().number("bal1"), 0.001);
    }

    @Test
    public void dthRechargeDebitsTheBalance() {
        double before = retailer().number("bal1");
        DTH dth = open(DTH.class);
        // Operator position 2 is used here; the success text must name the subscriber number
        // 1234567890.
        recharge(dth, R.id.button4, 2, "1234567890", "300.50", "3456");
        assertTrue(dialogText().contains("Please enter a correct amount"));
        recharge(dth, R.id.button4, 2, "1234567890", "300", "3456");
        waitFor(() -> dialogText().contains("SunDish DTH 1234567890"));
        assertEquals(before - 300, retailer().number("bal1"), 0.001);
    }

    @Test
    public void rechargeFieldsAreCheckedBeforeSending() {
        // Every case below is stopped by a check, so bal1 must be unchanged at the end.
        double before = retailer().number("bal1");
        Prepaid prepaid = open(Prepaid.class);
        // Position 0 is the Select entry.
        recharge(prepaid, R.id.button4, 0, "9812345678", "100", "3456");
        assertTrue(dialogText().contains("Please select an operator"));
        // A five-digit number fails the mobile number check.
        recharge(prepaid, R.id.button4, 1, "98123", "100", "3456");
        assertTrue(dialogText().contains(prepaid.getString(R.string.plsenterdigitmobno)));
        // Both 0 and 100.50 get the same message, so the amount must be above zero and whole.
        recharge(prepaid, R.id.button4, 1, "9812345678", "0", "3456");
        assertTrue(dialogText().contains("Please enter a correct amount"));
        recharge(prepaid, R.id.button4, 1, "9812345678", "100.50", "3456");
        assertTrue(dialogText().contains("Please enter a correct amount"));
        // Pin 1111 is refused; the retailer's pin in these tests is 3456.
        recharge(prepaid, R.id.button4, 1, "9812345678", "100", "1111");
        assertTrue(dialogText().contains("Invalid SMS pin"));
        assertEquals(before, retailer().number("bal1"), 0.001);
    }

    @Test
    public void insufficientBalanceSendsNoRecharge() {
        double before = retailer().number("bal1");
        Prepaid prepaid = open(Prepaid.class);
        // 50000 is more than the retailer holds, so the job is refused, nothing is debited, and
        // button4 must be clickable again for a retry.
        recharge(prepaid, R.id.button4, 1, "9812345678", "50000", "3456");
        waitFor(() -> dialogText().contains("Insufficient balance"));
        assertEquals(before, retailer().number("bal1"), 0.001);
        assertTrue(prepaid.findViewById(R.id.button4).isClickable());
    }

    @Test
    public void serverRefusalIsShown() {
        double before = retailer().number("bal1");
        // Changing the stored pin makes the server reject the app's 3456; the pin is put back
        // after the wait.
        retailer().set("pin", "9999");
        Postpaid postpaid = open(Postpaid.class);
        recharge(postpaid, R.id.button2, 1, "9812345678", "250", "3456");
        waitFor(() -> dialogText().contains("Invalid mobile number or SMS pin"));
        retailer().set("pin", "3456");
        assertEquals(before, retailer().number("bal1"), 0.001);
    }

    @Test
    public void cancelledGatewayPaymentIsReported() {
        // A second member, mobile 9876543214 with pin 5678, is used for the gateway path.
        Store.Row member = server.store().find("member", "mobile", "9876543214");
        double before = member.number("bal1");
        logIn("9876543214", PASSWORD);
        Prepaid prepaid = open(Prepaid.class);
        recharge(prepaid, R.id.button4, 1, "9812345678", "150", "5678");
        // Item 1 of the dialog shown after submitting is the choice that leads to the gateway
        // activity checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> shadowOf(prepaid).peekNextStartedActivityForResult() != null);
        Intent gateway = shadowOf(prepaid).getNextStartedActivityForResult().intent;
        assertEquals(PayUmoneySdkInitilizer.class.getName(), gateway.getComponent().getClassName());
        // The gateway activity is built from the sent intent, and its own result code and data are
        // handed back to Prepaid unchanged; the app must report that result as cancelled by the
        // user.
        PayUmoneySdkInitilizer sdk = Robolectric.buildActivity(PayUmoneySdkInitilizer.class, gateway).setup().get();
        shadowOf(prepaid).receiveResult(gateway, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        waitFor(() -> dialogText().contains("marked failed: Transaction cancelled by User"));
        // The transaction row, found by its remark, must be marked Failed, and bal1 must be
        // untouched.
        assertEquals("Failed", server.store().find("txn", "remark", "Transaction cancelled by User").text("status"));
        assertEquals(before, member.number("bal1"), 0.001);
    }

    @Test
    public void failedGatewayPaymentLetsTheUserRetry() {
        logIn("9876543214", PASSWORD);
        // Prepaid and DTH both submit through button4 and take the gateway path, so one loop
        // checks both screens.
        for (Class<? extends android.app.Activity> screen : java.util.List.of(Prepaid.class, DTH.class)) {
            android.app.Activity form = open(screen);
            recharge(form, R.id.button4, 1, "9812345678", "150", "5678");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
            Intent gateway = shadowOf(form).getNextStartedActivityForResult().intent;
            // Instead of building the gateway activity, a result with code 90 and result=failure
            // is delivered directly.
            shadowOf(form).receiveResult(gateway, 90, new Intent().putExtra("result", "failure"));
            assertTrue(dialogText().contains("Transaction Failed"));
            assertTrue(form.findViewById(R.id.button4).isClickable());
        }
    }

    /**
     * Returns the last element of the list; an empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private static Store.Row last(java.util.List<Store.Row> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Selects a spinner entry and lets its listener and the requests it sends run. */
    private static void pick(android.app.Activity screen, int spinner, int position) {
        pick(screen.findViewById(spinner), position);
    }

    /**
     * Overload that takes the view itself, for spinners found through a dialog rather than through
     * the activity.
     */
    private static void pick(android.view.View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        settle();
    }

    @Test
    public void dthActivationBooksTheConnection() {
        double before = retailer().number("bal1");
        DTHActivation_connection connection = open(DTHActivation_connection.class);
        pick(connection, R.id.oprList, 1);
        // The language spinner fills only after the reply for the chosen operator arrives, so the
        // test waits for more than one entry.
        waitFor(() -> ((Spinner) connection.findViewById(R.id.languange)).getCount() > 1);
        pick(connection, R.id.boxType, 1);
        pick(connection, R.id.connectionType, 1);
        pick(connection, R.id.languange, 2);
        // The offer list is loaded only after a language is picked.
        waitFor(() -> ((Spinner) connection.findViewById(R.id.offerPack)).getCount() > 1);
        pick(connection, R.id.offerPack, 1);
        // Picking offer 1 fills the offer name and discount fields from that offer.
        assertEquals("SD Starter Pack", ((android.widget.TextView) connection.findViewById(R.id.offer)).getText().toString());
        assertEquals("52.47", ((android.widget.TextView) connection.findViewById(R.id.odisc)).getText().toString());
        ((android.widget.RadioButton) connection.findViewById(R.id.two)).setChecked(true);
        // Next goes no further at a Select entry, nor with the new offer list of a choice made again
        pick(connection, R.id.connectionType, 0);
        connection.findViewById(R.id.btn_next).performClick();
        pick(connection, R.id.connectionType, 1);
        connection.findViewById(R.id.btn_next).performClick();
        // Neither click above may start the next screen.
        assertEquals(null, shadowOf(connection).peekNextStartedActivityForResult());
        // Choosing an offer again from the reloaded list is what lets Next start the customer
        // screen.
        pick(connection, R.id.offerPack, 1);
        connection.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(connection).getNextStartedActivityForResult().intent;
        // The customer form is built from the intent sent by Next.
        DTHActivation_customer customer = Robolectric.buildActivity(DTHActivation_customer.class, next).setup().get();
        type(customer, R.id.fname, "Asha");
        type(customer, R.id.lname, "Rao");
        type(customer, R.id.mobile, "9811122233");
        type(customer, R.id.email, "asha@example.com");
        type(customer, R.id.pincode, "173212");
        type(customer, R.id.address, "5 Hill Road & Mall");
        type(customer, R.id.city, "Solan");
        pick(customer, R.id.state, 2);
        customer.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().contains("DTH activation request registered"));
        // The expected debit is 2 × 1499 = 2998, with the radio button two checked earlier.
        assertEquals(before - 2 * 1499, retailer().number("bal1"), 0.001);
    }

    @Test
    public void offlineBillIsAccepted() {
        double before = retailer().number("bal1");
        OfflineServicesOption option = open(OfflineServicesOption.class);
        android.widget.ListView list = option.findViewById(R.id.list_report);
        // Scans the list's laid-out children for the row whose text holds the gas label; the loop
        // relies on such a row being present.
        int gas = 0;
        while (!texts(list.getChildAt(gas)).contains(option.getString(R.string.gas))) {
            gas++;
        }
        // The found index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(gas), gas, gas);
        OServicesInput input = started(option, OServicesInput.class);
        pick(input, R.id.oService, 1);
        type(input, R.id.cust_id_no, "GAS-778");
        type(input, R.id.bill_no, "B-1009");
        type(input, R.id.name, "Asha & Ravi Rao");
        type(input, R.id.mobile, "9811122233");
        // 640.50 is refused for its decimals before smspin is filled; 640 then goes through.
        type(input, R.id.amnt, "640.50");
        input.findViewById(R.id.btnoservices).performClick();
        assertTrue(dialogText().contains("Please enter a correct amount"));
        type(input, R.id.amnt, "640");
        type(input, R.id.smspin, "3456");
        input.findViewById(R.id.btnoservices).performClick();
        waitFor(() -> dialogText().contains("Bill payment request accepted"));
        // The stored transaction, found by the customer id typed, must carry the operator code CGS
        // of service position 1.
        assertEquals("CGS", server.store().find("txn", "number", "GAS-778").text("op"));
        assertEquals(before - 640, retailer().number("bal1"), 0.001);
    }

    @Test
    public void lastRechargesOpenAComplaint() {
        Prepaid prepaid = open(Prepaid.class);
        // The menu item adds the LastRecharge dialog fragment asynchronously, hence the wait on
        // its tag.
        shadowOf(prepaid).clickMenuItem(R.id.action_recharge_status);
        waitFor(() -> prepaid.getFragmentManager().findFragmentByTag("LastRecharge") != null);
        android.app.DialogFragment recharges = (android.app.DialogFragment) prepaid.getFragmentManager().findFragmentByTag("LastRecharge");
        android.widget.ListView list = recharges.getDialog().findViewById(R.id.listLastRecharge);
        // populateItems makes the ListView create its row views so that texts can read them.
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains("9812345678"));
        android.view.View row = null;
        // Walks adapter rows from 0 until one shows its complaint icon; row starts as null so that
        // the visibility test runs only once a row exists.
        for (int i = 0; row == null || row.findViewById(R.id.cmplnt_image).getVisibility() != android.view.View.VISIBLE; i++) {
            row = list.getAdapter().getView(i, null, list);
        }
        // This transaction number must appear in the stored complaint detail.
        String trnNo = ((android.widget.TextView) row.findViewById(R.id.trnNo)).getText().toString();
        row.findViewById(R.id.cmplnt_image).performClick();
        // Idling the main looper lets the complaint dialog fragment be added before it is looked
        // up by the tag dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment details = (android.app.DialogFragment) prepaid.getFragmentManager().findFragmentByTag("dialog");
        // Position 2 of number_spinner yields the detail Wrong Operator Recharge, which is stored
        // with the transaction number.
        pick(details.getDialog().findViewById(R.id.number_spinner), 2);
        details.getDialog().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("Complaint registered"));
        assertEquals("Wrong Operator Recharge Trn No.: " + trnNo, last(server.store().table("complaint")).text("detail"));
        // Closed before its answer comes, the complaint dialog still reports the complaint.
        row.findViewById(R.id.cmplnt_image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment closed = (android.app.DialogFragment) prepaid.getFragmentManager().findFragmentByTag("dialog");
        pick(closed.getDialog().findViewById(R.id.number_spinner), 2);
        closed.getDialog().findViewById(R.id.btnSubmit).performClick();
        // The dialog is cancelled right after submitting, before the reply arrives.
        closed.getDialog().cancel();
        // Two toasts in all: one for the first complaint and one for the complaint whose dialog
        // was cancelled.
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == 2);

        // Opened with returnPage report, LastRecharge must show the first title held in
        // OnlineDetailRequest.itemList; the screen text is the failure message.
        LastRecharge report = Robolectric.buildActivity(LastRecharge.class, new Intent().putExtra("returnPage", "report")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String first = com.norvalia.request.OnlineDetailRequest.itemList.get(0).getTitle();
        assertTrue(screenText(report), screenText(report).contains(first));
    }
}
