/*
 * Drives the balance screens of a distributor and a retailer: transfers and debits to a member's
 * wallet, top-up requests with a photo proof, accepting a pending request, vouchers, new member
 * registration and the discount matrix. The static helpers act as a user would. pickFirm types a
 * member code and commits its suggestion, and choose clicks an entry of the latest list dialog.
 * openMember chains the two and waits for the balance panel, while send fills amount and pin and
 * confirms. Tests compare a member's bal1 (regular wallet) and bal2 (DMR wallet) in the store
 * before and after, and check that refusals leave them unchanged.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.JaltaTix.adapter.FirmSearchAdapter;
import com.android.volley.RequestQueue;
import com.norvalia.AppController;
import com.norvalia.BasePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

import server.Store;
import server.Store.Row;

/** Top-ups, member debit, vouchers, registration and discounts. */
public class TopupTest extends BackendTest {

    /** Picks an entry of the latest list dialog (wallet, proof type). */
    static void choose(int position) {
        // The latest dialog is cast to AlertDialog, so this works only while a list alert is the
        // newest dialog.
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter so the click listener gets a real view along with
        // the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types a member code into the firm search and picks the suggestion, as a user does. */
    static void pickFirm(Activity screen, String code) {
        AutoCompleteTextView firm = screen.findViewById(R.id.autoCompleteTextView1);
        firm.setText(code);
        FirmSearchAdapter adapter = (FirmSearchAdapter) firm.getAdapter();
        // The filter is run directly with the code, so the adapter asks for suggestions matching
        // it.
        adapter.getFilter().filter(code);
        // Waits until the first suggestion carries exactly this code, so a list left from an
        // earlier search is not taken.
        waitFor(() -> adapter.getCount() > 0 && code.equals(adapter.getItemAt(0).getCode()));
        firm.showDropDown();
        waitFor(firm::isPopupShowing); // and its rows laid out
        // Committing completion 0 picks the first suggestion the way a tap in the dropdown would.
        firm.onCommitCompletion(new CompletionInfo(0, 0, code));
    }

    /** Picks a member and its regular wallet; the member's balance panel loads. */
    static void openMember(Activity screen, String code) {
        // Wallet position 0 is the regular wallet, whose balance is bal1.
        openMember(screen, code, 0);
    }

    /** Picks a member and the wallet at this position of the choice (1 the DMR wallet). */
    static void openMember(Activity screen, String code, int wallet) {
        pickFirm(screen, code);
        // choose clicks the wallet dialog that picking the firm opens. topup_layout2 turns visible
        // once that member's balance has loaded.
        choose(wallet);
        waitFor(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE);
    }

    /** Takes the device's network away or gives it back. */
    static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Null active network info means no connection; online, the device has a connected Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Enters amount and SMS pin on a transfer or debit screen, submits and confirms when asked. */
    static void send(Activity screen, String amount, String pin) {
        type(screen, R.id.topup_amnt, amount);
        type(screen, R.id.smspin, pin);
        screen.findViewById(R.id.button).performClick();
        // Only a confirmation dialog is answered. An error dialog stays open for the caller to
        // read.
        if (dialogText().contains("CONFIRM")) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** The screen reads this amount with Integer.parseInt, so the field takes no decimal point. */
    static void assertWholeNumbers(Activity screen, int field) {
        // Masking the input type with the decimal flag gives 0 exactly when the field takes no
        // decimal point.
        assertEquals(0, ((EditText) screen.findViewById(field)).getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    static Row member(String id) {
        return server.store().member(id);
    }

    @Test
    public void topupTransferMovesBalanceToMember() {
        logInHome(DISTRIBUTOR, PASSWORD);
        // Member 3 receives and member 2, the logged-in distributor, pays. With balances b and o,
        // a 250 transfer must leave b + 250 and o - 250.
        double before = member("3").number("bal1"), own = member("2").number("bal1");
        TopupTransfer screen = open(TopupTransfer.class);
        openMember(screen, "RT1003");
        // The panel shows the member's balance as formatted by Store.money, so the right member
        // has loaded.
        assertTrue(screenText(screen).contains(Store.money(before)));
        send(screen, "250", "2345");
        waitFor(() -> dialogText().contains("successful"));
        assertEquals(before + 250, member("3").number("bal1"), 0.001);
        assertEquals(own - 250, member("2").number("bal1"), 0.001);
    }

    @Test
    public void transferSentTogetherWithABalanceRefreshStillMovesTheMoney() {
        logInHome(DISTRIBUTOR, PASSWORD);
        TopupTransfer screen = open(TopupTransfer.class);
        openMember(screen, "RT1003");
        // Stopping Volley's queue holds the transfer and the balance refresh, so both go out
        // together once it restarts. The transfer must still reach the store.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // both requests wait together, as on a slow network
        type(screen, R.id.topup_amnt, "250");
        type(screen, R.id.smspin, "2345");
        screen.findViewById(R.id.button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm click queue its request before the refresh is
        // added.
        shadowOf(Looper.getMainLooper()).idle();
        BasePage.sendBalanceUpdate(screen, false);
        queue.start();
        // Success is checked in the transfer table by its amount, not from the dialog.
        waitFor(() -> server.store().find("transfer", "amount", "250.00") != null);
    }

    @Test
    public void memberDebitMovesBalanceBack() {
        logInHome(DISTRIBUTOR, PASSWORD);
        double before = member("3").number("bal1");
        memberdebit screen = open(memberdebit.class);
        openMember(screen, "RT1003");
        // The reason holds & so it must reach the server intact.
        type(screen, R.id.reason, "Excess & late topup");
        send(screen, "100", "2345");
        waitFor(() -> dialogText().contains("debited"));
        assertEquals(before - 100, member("3").number("bal1"), 0.001);
    }

    @Test
    public void topupRequestWithPhotoProofReachesAdmin() {
        logIn(RETAILER, PASSWORD);
        TopupRequest screen = open(TopupRequest.class);
        Spinner mode = screen.findViewById(R.id.paymentOption);
        // Five payment modes load from the server before one can be chosen.
        waitFor(() -> mode.getAdapter().getCount() == 5);
        ((RadioButton) screen.findViewById(R.id.rd_admin)).setChecked(true);
        // With the admin target, mode 2 brings a bank list of 3 entries, and position 1 is picked.
        mode.setSelection(2);
        Spinner bank = screen.findViewById(R.id.bankOption);
        waitFor(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3);
        bank.setSelection(1);
        type(screen, R.id.amount, "500");
        type(screen, R.id.remarks, "Paid by NEFT");
        screen.findViewById(R.id.receipt_image).performClick();
        // Entry 1 of the proof dialog opens the camera. Its result returns a 4x4 bitmap in the
        // data extra, as a camera thumbnail would.
        choose(1);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.buttonSubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Order Id"));
        List<Row> filed = server.store().where("topupreq", "member", "3");
        Row req = filed.get(filed.size() - 1);
        // The admin radio is stored as target 1 and bank position 1 as 1. ft jpeg with non-empty
        // fi shows the bitmap was sent as image data.
        assertEquals("1", req.text("target"));
        assertEquals("1", req.text("bank"));
        assertEquals("jpeg", req.text("ft"));
        assertTrue(req.text("fi").length() > 0);

        press(DialogInterface.BUTTON_POSITIVE);
        ((RadioButton) screen.findViewById(R.id.rd_admin)).setChecked(true);
        // Mode 1 brings no bank choice, so this request is stored with bank 0.
        mode.setSelection(1);
        type(screen, R.id.amount, "200");
        type(screen, R.id.remarks, "Cash & cheque");
        screen.findViewById(R.id.buttonSubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.store().where("topupreq", "member", "3").size() == filed.size() + 1);
        assertEquals("0", server.store().find("topupreq", "remarks", "Cash & cheque").text("bank"));
    }

    @Test
    public void pendingTopupRequestReceiptAndAccept() {
        HomePage home = logInHome(DISTRIBUTOR, PASSWORD);
        tapMenu(home, home.getString(R.string.topuprequestlist));
        TopupRequestList screen = started(home, TopupRequestList.class);
        ExpandableListView list = screen.findViewById(R.id.exp_list);
        // Child 0 of group 0 is the pending request 502.
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertTrue(texts(child).contains("502"));

        child.findViewById(R.id.download_receipt).performClick();
        // Storage permission is asked for first; the receipt is saved once the user grants it.
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric records the permission request but does not answer it, so the granted result
        // is passed to the screen directly.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent points at the saved receipt, which must have content.
        assertTrue(new File(view.getData().getPath()).length() > 0);

        double before = member("3").number("bal1");
        child.findViewById(R.id.btntopup).performClick();
        // The accept dialog is a DialogFragment tagged dialog, looked up by tag once it is shown.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.remarks)).setText("Received & checked");
        dialog.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> dialogText().contains("accepted"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting removes the only group from the list and credits member 3 with 1010.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(before + 1010, member("3").number("bal1"), 0.001);
        Row accepted = server.store().find("topupreq", "id", "502");
        assertEquals("Accepted", accepted.text("status"));
        assertEquals("Received & checked", accepted.text("reply"));
    }

    @Test
    public void voucherEntryThenReportAndDelete() {
        logInHome(DISTRIBUTOR, PASSWORD);
        VoucherEntry entry = open(VoucherEntry.class);
        openMember(entry, "RT1004");
        type(entry, R.id.refno, "CASH-77");
        // The voucher amount field must take whole numbers only.
        assertWholeNumbers(entry, R.id.voucher_amount);
        type(entry, R.id.voucher_amount, "300");
        type(entry, R.id.voucher_remarks, "Cash & cheque received");
        entry.findViewById(R.id.voucher_button).performClick();
        waitFor(() -> dialogText().contains("saved"));
        Row voucher = server.store().find("voucher", "refno", "CASH-77");
        assertEquals("4", voucher.text("member"));
        assertEquals("Cash & cheque received", voucher.text("remarks"));

        // The report input is built with activity_name Homepage in its intent extras.
        VoucherReportsInput input = Robolectric.buildActivity(VoucherReportsInput.class,
                new Intent().putExtra("activity_name", "Homepage")).setup().get();
        pickFirm(input, "RT1004");
        input.findViewById(R.id.btn).performClick();
        // Entry 0 of the list dialog that follows opens the report.
        choose(0);
        VoucherReports report = started(input, VoucherReports.class);
        ListView list = report.findViewById(R.id.listVoucher);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("CASH-77"));
        // Cancelling the row and confirming must delete the voucher from both the list and the
        // store.
        row.findViewById(R.id.cancel_voucher).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(null, server.store().find("voucher", "refno", "CASH-77"));
    }

    @Test
    public void registeredMemberCanLogIn() {
        logInHome(DISTRIBUTOR, PASSWORD);
        Registration screen = open(Registration.class);
        Spinner scheme = screen.findViewById(R.id.sScheme);
        // Spinners are set only once the scheme list shows. Position 1 of discount, group and
        // scheme is stored as 2, and the parent is member 2, the distributor.
        waitFor(() -> scheme.getAdapter() != null && scheme.getVisibility() == View.VISIBLE);
        ((Spinner) screen.findViewById(R.id.sDiscount)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.sGroup)).setSelection(1);
        scheme.setSelection(1);
        register(screen, "9812300001");
        waitFor(() -> dialogText().contains("password"));
        Row added = server.store().find("member", "mobile", "9812300001");
        assertEquals("2", added.text("parent"));
        assertEquals("2", added.text("pattern"));
        assertEquals("2", added.text("scheme"));

        // The new password is cut from the dialog as the digits after "password: " and used to log
        // in.
        logIn("9812300001", dialogText().replaceAll("(?s).*password: (\\d+).*", "$1"));
    }

    @Test
    public void discountMatrixShowsSlabsOfPickedPattern() {
        logInHome(DISTRIBUTOR, PASSWORD);
        DiscountMatrix screen = open(DiscountMatrix.class);
        Spinner patterns = screen.findViewById(R.id.patternList);
        waitFor(() -> patterns.getAdapter() != null && patterns.getAdapter().getCount() == 2);
        patterns.setSelection(1);
        ListView list = screen.findViewById(R.id.list_report);
        waitFor(() -> list.getAdapter() != null && texts(list.getAdapter().getView(0, null, list)).contains("3.0 %"));
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Skyline Prepaid"));

        // Calling the listener for pattern 0 then pattern 1, before any answer, puts two loads in
        // flight. After settle, the list must still show pattern 1's slabs and not pattern 0's
        // late answer.
        AdapterView.OnItemSelectedListener pick = patterns.getOnItemSelectedListener();
        pick.onItemSelected(patterns, null, 0, 0);
        pick.onItemSelected(patterns, null, 1, 1); // before the first pattern's rows arrive
        settle();
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("3.0 %"));
    }

    @Test
    public void listsLoadedOfflineCloseTheProgressDialog() {
        logInHome(DISTRIBUTOR, PASSWORD);
        // Offline, each list screen must show the no-internet message without leaving the progress
        // dialog open.
        setOnline(false);
        open(DiscountMatrix.class);
        assertTrue(dialogText().contains(str(R.string.checkinternet)));
        assertFalse(progressShowing());
        open(Registration.class);
        assertFalse(progressShowing());

        setOnline(true);
        Spinner scheme = open(Registration.class).findViewById(R.id.sScheme);
        waitFor(() -> scheme.getAdapter() != null); // the pattern and group lists are stored by now
        setOnline(false);
        open(Registration.class); // the stored lists, then the scheme list
        assertTrue(dialogText().contains(str(R.string.checkinternet)));
        assertFalse(progressShowing());
    }

    @Test
    public void transferGoesToTheWalletAndFirmShown() {
        logInHome(DISTRIBUTOR, PASSWORD);
        double dmr = member("4").number("bal2");
        TopupTransfer screen = open(TopupTransfer.class);
        // Wallet position 1 is the DMR wallet, whose balance is bal2.
        openMember(screen, "RT1004", 1);
        // A lone dot is refused locally as an amount.
        send(screen, ".", "2345");
        assertTrue(dialogText().contains(str(R.string.plsentercrectamnt)));
        type(screen, R.id.topup_amnt, "100");
        screen.findViewById(R.id.button).performClick();
        // Cancelling the confirmation sends nothing. The next send confirms and raises bal2 by
        // exactly 100.
        press(DialogInterface.BUTTON_NEGATIVE);
        send(screen, "100", "2345");
        waitFor(() -> dialogText().contains("successful"));
        assertEquals(dmr + 100, member("4").number("bal2"), 0.001);
        press(DialogInterface.BUTTON_POSITIVE);

        openMember(screen, "RT1003");
        setOnline(false); // the next firm's lookup fails
        pickFirm(screen, "RT1004");
        choose(0);
        assertTrue(dialogText().contains(str(R.string.checkinternet)));
        setOnline(true);
        // After the failed lookup no wallet is known, so sending asks to select a wallet.
        send(screen, "100", "2345");
        assertTrue(dialogText().contains(str(R.string.selectWallet)));
    }

    @Test
    public void debitRetriesOnTheWalletShownAndTakesOnlyThePickedFirm() {
        logInHome(DISTRIBUTOR, PASSWORD);
        double regular = member("4").number("bal1"), dmr = member("4").number("bal2");
        memberdebit screen = open(memberdebit.class);
        openMember(screen, "RT1004", 1);
        // Picking the code fills the field with the firm's name.
        assertEquals("Verma Communication", ((EditText) screen.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        type(screen, R.id.reason, "Excess topup");
        send(screen, ".", "2345");
        assertTrue(dialogText().contains(str(R.string.plsentercrectamnt)));
        send(screen, "5000", "2345");
        // A 5000 debit, more than the DMR wallet holds, is refused by the server and the wallet
        // stays picked for the retry.
        waitFor(() -> dialogText().contains("has only"));
        // Another firm's name typed without picking it is refused locally. Typing the picked name
        // back is accepted.
        type(screen, R.id.autoCompleteTextView1, "Ravi Mobile Shop");
        send(screen, "100", "2345");
        assertTrue(dialogText().contains("Firm name is not Valid"));
        type(screen, R.id.autoCompleteTextView1, "Verma Communication");
        send(screen, "100", "2345");
        waitFor(() -> dialogText().contains("debited"));
        // Only bal2 drops by 100; bal1 stays as it was.
        assertEquals(dmr - 100, member("4").number("bal2"), 0.001);
        assertEquals(regular, member("4").number("bal1"), 0.001);
    }

    @Test
    public void nextVoucherNeedsItsFirmPicked() {
        logInHome(DISTRIBUTOR, PASSWORD);
        VoucherEntry entry = open(VoucherEntry.class);
        openMember(entry, "RT1004");
        submit(entry, R.id.voucher_button, R.id.refno, "CASH-78", R.id.voucher_amount, "300", R.id.voucher_remarks, "Cash");
        waitFor(() -> dialogText().contains("saved"));
        press(DialogInterface.BUTTON_POSITIVE);
        entry.findViewById(R.id.setVoucherdate).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // the date, emptied by the reset, picked again
        // The firm is typed, not picked, after the saved form's reset, so the check must refuse it
        // and no voucher may be stored.
        submit(entry, R.id.voucher_button, R.id.autoCompleteTextView1, "Ravi Mobile Shop", R.id.refno, "CASH-79",
                R.id.voucher_amount, "200", R.id.voucher_remarks, "Cash");
        settle();
        assertTrue(dialogText().contains("Firm name is not Valid"));
        assertEquals(null, server.store().find("voucher", "refno", "CASH-79"));
    }

    @Test
    public void transferChecksFirmPinAndBalance() {
        logInHome(DISTRIBUTOR, PASSWORD);
        double before = member("2").number("bal1");
        TopupTransfer screen = open(TopupTransfer.class);
        // With no firm picked, submit stops at the firm message.
        screen.findViewById(R.id.button).performClick();
        assertTrue(dialogText().contains(screen.getString(R.string.plsenterfirm)));
        openMember(screen, "RT1003");
        // 90000 is more than the distributor holds; the refusal leaves member 2's bal1 unchanged.
        send(screen, "90000", "2345");
        waitFor(() -> dialogText().contains("Insufficient balance"));
        assertEquals(before, member("2").number("bal1"), 0.001);
    }

    @Test
    public void topupRequestNeedsModeAndBank() {
        logIn(RETAILER, PASSWORD);
        int filed = server.store().table("topupreq").size();
        TopupRequest screen = open(TopupRequest.class);
        Spinner mode = screen.findViewById(R.id.paymentOption);
        waitFor(() -> mode.getAdapter().getCount() == 5);
        assertWholeNumbers(screen, R.id.amount);
        type(screen, R.id.amount, "500");
        type(screen, R.id.remarks, "Paid");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(dialogText().contains(screen.getString(R.string.plsselectpaymethod)));
        mode.setSelection(2);
        Spinner bank = screen.findViewById(R.id.bankOption);
        // Mode 2 here brings a bank list of 2 entries with no bank picked, so submit asks for a
        // bank and files nothing.
        waitFor(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 2);
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(dialogText().contains("Please Select Bank"));
        assertEquals(filed, server.store().table("topupreq").size());
    }

    @Test
    public void refusedRegistrationShowsServerMessageThenNextOneReloadsMembers() {
        logInHome(DISTRIBUTOR, PASSWORD);
        Registration screen = open(Registration.class);
        settle(); // the pattern, group and scheme lists come one after the other; sScheme shows from the start
        waitFor(() -> screen.findViewById(R.id.sScheme).getVisibility() == View.VISIBLE);
        // A 5-digit mobile fails locally, an existing member's mobile is refused by the server,
        // and a fresh one registers.
        register(screen, "98123");
        assertTrue(dialogText().contains(screen.getString(R.string.mobilelength)));
        register(screen, "9876543212");
        waitFor(() -> dialogText().contains("already registered"));
        register(screen, "9812300002");
        // BasePage.getFirmList finding exactly one firm for the new mobile shows the member list
        // was reloaded after registering.
        waitFor(() -> BasePage.getFirmList(screen, "9812300002").size() == 1);
        assertTrue(dialogText().contains("Member registered"));
    }

    /**
     * Every registration uses the same firm and names, with & in the firm name; only the mobile
     * varies.
     */
    static void register(Registration screen, String mobile) {
        submit(screen, R.id.btnRegister, R.id.firm, "Hill & Co Mobiles", R.id.fname, "Anil", R.id.lname, "Thakur",
                R.id.mobile, mobile);
    }
}
