/*
 * Robolectric tests for the report, ledger, status, complaint and money transfer screens, run with
 * the retailer, distributor and one other login against the server held by BackendTest. Most
 * report tests fill an input screen through its own widgets (date pickers, spinners, text fields),
 * submit it, and read the list on the screen the input started, so both the query and the display
 * of the reply are checked. The last group checks the rules on the input side: empty or
 * conflicting fields, unknown firms and reversed dates stop with a dialog, and an empty reply
 * starts no report screen.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The reports and complaints against the backend stand-in. */
public class ReportsTest extends BackendTest {

    /** Sets a date through the screen's own date picker (month 1-12). */
    private static void pickDate(Activity screen, int viewId, int day, int month, int year) {
        // Clicking the date field opens a DatePickerDialog, which is taken as the latest dialog.
        screen.findViewById(viewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0 to 11, hence month - 1.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the picker to close so the chosen date is written back before the next step.
        waitFor(() -> !picker.isShowing());
    }

    private static void click(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
    }

    /** The texts of the list of the screen that from started. */
    private static String rowsOf(Activity from, Class<? extends Activity> screen, int listId) {
        // started returns the activity that from launched, and its list is populated before its
        // text is read.
        return listText(started(from, screen), listId);
    }

    private static String listText(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        // Without populateItems the ListView would have no row views for texts to read.
        shadowOf(list).populateItems();
        return texts(list);
    }

    private static void chooseFirstWallet() {
        // The wallet dialog appears only after a reply, so the wait needs a dialog that is also
        // showing; item 0 is the first wallet.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static MyLedger submitLedger(int fromDay, int fromMonth, int toDay, int toMonth) {
        MyLedger ledger = open(MyLedger.class);
        // Both dates fall in the same year; a from date after the to date is refused, as
        // fromDateAfterToDateIsRefused shows.
        pickDate(ledger, R.id.setLedgerFromdate, fromDay, fromMonth, 2024);
        pickDate(ledger, R.id.setLedgerTodate, toDay, toMonth, 2024);
        click(ledger, R.id.btn_ledgerSubmit);
        return ledger;
    }

    /** The transaction report from 1/6/2024 to today with the status and operator at these positions. */
    private static TransactionReportInput trnReport(int status, int operator) {
        TransactionReportInput input = open(TransactionReportInput.class);
        pickDate(input, R.id.setTrnFromdate, 1, 6, 2024);
        ((Spinner) input.findViewById(R.id.trn_status)).setSelection(status);
        ((Spinner) input.findViewById(R.id.trn_operator)).setSelection(operator);
        click(input, R.id.btn_trnreport);
        return input;
    }

    private static TransactionStatus askStatus(String trnNo, String customerMobile, String pin) {
        TransactionStatus status = open(TransactionStatus.class);
        // Fields are passed as id and value pairs after the button id; an empty string leaves a
        // field blank, which the either-or checks below need.
        submit(status, R.id.btn_trnstatus, R.id.trnno, trnNo, R.id.trn_custMob, customerMobile, R.id.trn_smspin, pin);
        return status;
    }

    private static void registerComplaint(String pin) {
        ComplaintRegister register = open(ComplaintRegister.class);
        ((Spinner) register.findViewById(R.id.compspinner)).setSelection(1);
        // Complaint type 1 with a detail text that complaintRegisterThenStatusByIdOrDate later
        // finds in the status rows.
        submit(register, R.id.button1, R.id.compdtls, "Talktime & data not credited", R.id.ePin, pin);
    }

    @Test
    public void reportMenuFollowsTheLevel() {
        logInHome(RETAILER, PASSWORD);
        ReportList list = open(ReportList.class);
        ListView rows = list.findViewById(R.id.list_report);
        // The retailer sees seven report rows and no Member Ledger.
        assertEquals(7, rows.getAdapter().getCount());
        assertFalse(texts(rows).contains("Member Ledger"));
        clickRow(rows, "Transaction Report");
        assertEquals(TransactionReportInput.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Logging in again as distributor changes the menu, and Member Ledger then opens
        // MemberLedger.
        logInHome(DISTRIBUTOR, PASSWORD);
        list = open(ReportList.class);
        clickRow(list.findViewById(R.id.list_report), "Member Ledger");
        assertEquals(MemberLedger.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myLedgerShowsTheStoredRows() {
        logInHome(RETAILER, PASSWORD);
        MyLedger ledger = submitLedger(1, 6, 30, 6);
        String rows = rowsOf(ledger, MyLedgerReport.class, R.id.listLedger);
        assertTrue(rows, rows.contains("Topup from DT1002 Sharma Distributors") && rows.contains("4686.00"));
    }

    @Test
    public void memberLedgerOfAPickedFirmAfterTheWalletChoice() {
        logInHome(DISTRIBUTOR, PASSWORD);
        MemberLedger ledger = open(MemberLedger.class);
        AutoCompleteTextView firm = ledger.findViewById(R.id.autoCompleteTextView1);
        firm.setText("Ravi");
        // Typing Ravi must narrow the suggestions to one firm; the item listener is then called
        // directly at position 0 instead of clicking the popup.
        waitFor(() -> firm.getAdapter().getCount() == 1);
        firm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        pickDate(ledger, R.id.setLedgerFromdate, 1, 6, 2024);
        click(ledger, R.id.btn);
        // The report starts only after the wallet dialog is answered.
        chooseFirstWallet();
        String rows = rowsOf(ledger, MemberLedgerReport.class, R.id.listmLedger);
        assertTrue(rows, rows.contains("Recharge SKP 9812345678 Trn 1001"));
    }

    @Test
    public void memberListAndOutstanding() {
        logInHome(DISTRIBUTOR, PASSWORD);
        ReportList list = open(ReportList.class);
        clickRow(list.findViewById(R.id.list_report), "Member List");
        assertTrue(rowsOf(list, MemberList.class, R.id.listMemberlist).contains("Verma Communication"));

        list = open(ReportList.class);
        clickRow(list.findViewById(R.id.list_report), "Member Outstanding");
        chooseFirstWallet();
        String rows = rowsOf(list, MemberOutstanding.class, R.id.listMoutstanding);
        // The listed member's outstanding amount is checked by firm name and figure.
        assertTrue(rows, rows.contains("Ravi Mobile Shop") && rows.contains("2000.00"));
    }

    @Test
    public void transactionReportByStatusAndOperator() {
        logInHome(RETAILER, PASSWORD);
        String rows = rowsOf(trnReport(3, 0), TransactionReport.class, R.id.listTrnReport); // Failed, all
        // The Failed filter must keep transaction 1002 and drop 1001.
        assertTrue(rows, rows.contains("1002") && !rows.contains("1001"));
    }

    @Test
    public void transactionStatusByNumber() {
        logInHome(RETAILER, PASSWORD);
        // Looked up by transaction number alone, with the customer mobile left blank.
        TransactionStatus status = askStatus("1002", "", "3456");
        String rows = rowsOf(status, TransactionStatusReport.class, R.id.listTrnReport);
        assertTrue(rows, rows.contains("9898989898") && rows.contains("Failed"));
    }

    @Test
    public void topupsReceivedAndTopupListFromTheReportMenu() {
        logInHome(RETAILER, PASSWORD);
        TopupReceiveList input = open(TopupReceiveList.class);
        pickDate(input, R.id.setFromdate, 1, 6, 2024);
        click(input, R.id.btn_ledgerSubmit);
        String rows = rowsOf(input, TopupReceiveListReport.class, R.id.listTopupReceiveReport);
        assertTrue(rows, rows.contains("2424.00") && rows.contains("Sharma Distributors"));

        logInHome(DISTRIBUTOR, PASSWORD);
        ReportList list = open(ReportList.class);
        clickRow(list.findViewById(R.id.list_report), "Topup List");
        TopupList topups = started(list, TopupList.class);
        pickDate(topups, R.id.setFromdate, 1, 6, 2024);
        click(topups, R.id.btn_ledgerSubmit);
        // Topup List shows its result as a dialog with a Total line, not as a new screen.
        waitFor(() -> dialogText().contains("Total"));
        assertTrue(dialogText(), dialogText().contains("Total : Rs 7424.00") && dialogText().contains("Ravi Mobile Shop"));
    }

    @Test
    public void offlineReportAndReceipt() {
        logInHome(RETAILER, PASSWORD);
        OSerRptInput input = open(OSerRptInput.class);
        pickDate(input, R.id.setTrnFromdate, 1, 6, 2024);
        click(input, R.id.btn_trnreport);
        OSerReport report = started(input, OSerReport.class);
        String rows = listText(report, R.id.listTrnReport);
        // The report must list 1004 and 1005 but not 1001.
        assertTrue(rows, rows.contains("1004") && rows.contains("1005") && !rows.contains("1001"));

        // Storage write permission is granted before the receipt click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = report.findViewById(R.id.listTrnReport);
        // Rows may come in either order, so the position of 1004 in the joined text picks child 0
        // or 1; if 1004 comes first, it is child 0.
        list.getChildAt(rows.indexOf("1004") < rows.indexOf("1005") ? 0 : 1).findViewById(R.id.download_receipt).performClick();
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Intent view = shadowOf(report).getNextStartedActivity();
        // The receipt is opened with an ACTION_VIEW intent on a file named receipt_1004.pdf.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("receipt_1004.pdf"));
    }

    @Test
    public void complaintRegisterThenStatusByIdOrDate() {
        logInHome(RETAILER, PASSWORD);
        registerComplaint("3456");
        waitFor(() -> dialogText().contains("Complaint Id"));
        // The id is cut from the dialog text with a regex; (?s) lets .* span line breaks, and with
        // no match replaceAll returns the text unchanged.
        String id = dialogText().replaceAll("(?s).*Complaint Id: (\\d+).*", "$1");

        ComplaintStatus status = open(ComplaintStatus.class);
        ((EditText) status.findViewById(R.id.complaint_id)).setText(id);
        click(status, R.id.btn_cstatus);
        String rows = rowsOf(status, ComplaintStatusReport.class, R.id.listComplaintStatus);
        // Looked up by id, the row must show the detail typed, the Open state and the text
        // Recharge not received.
        assertTrue(rows, rows.contains("Talktime & data not credited") && rows.contains("Open") && rows.contains("Recharge not received"));

        status = open(ComplaintStatus.class);
        // Looked up by date instead, the reply must hold the row stored for that day.
        pickDate(status, R.id.setstatusdate, 10, 6, 2024);
        click(status, R.id.btn_cstatus);
        rows = rowsOf(status, ComplaintStatusReport.class, R.id.listComplaintStatus);
        assertTrue(rows, rows.contains("Recharge confirmed by operator"));
    }

    @Test
    public void moneyTransferHomeShowsTheBalance() {
        logInHome("9876543213", PASSWORD);
        MoneyTransferHome home = open(MoneyTransferHome.class);
        android.support.design.widget.CollapsingToolbarLayout bar = home.findViewById(R.id.collapsing_toolbar_android_layout);
        // The collapsing toolbar title shows this member's balance as Bal : 300.00.
        assertEquals("Bal : 300.00", String.valueOf(bar.getTitle()));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void emptyOrWrongFieldsStopBeforeTheServer() {
        logInHome(RETAILER, PASSWORD);
        // Blank transaction number and blank mobile: one of them is required.
        askStatus("", "", "3456");
        assertTrue(dialogText().contains(str(R.string.plsenteranyone)));
        // Both given, which is refused: only one may be entered.
        askStatus("1002", "9898989898", "3456");
        assertTrue(dialogText().contains(str(R.string.plsenterone)));
        // A five-digit mobile fails the digit check.
        askStatus("", "98989", "3456");
        assertTrue(dialogText().contains(str(R.string.plsenterdigitmobno)));

        // The complaint count before and after shows that neither invalid submit added a row.
        int complaints = server.store().table("complaint").size();
        ComplaintRegister register = open(ComplaintRegister.class);
        // No complaint type chosen yet.
        click(register, R.id.button1);
        assertTrue(dialogText().contains(str(R.string.plsslctcmplnttype)));
        ((Spinner) register.findViewById(R.id.compspinner)).setSelection(2);
        // Type 2 is chosen, but no detail is typed.
        click(register, R.id.button1);
        assertTrue(dialogText().contains(str(R.string.plsslctcmplnt)));
        assertEquals(complaints, server.store().table("complaint").size());
    }

    @Test
    public void memberLedgerNeedsAFirmPickedFromTheList() {
        logInHome(DISTRIBUTOR, PASSWORD);
        MemberLedger ledger = open(MemberLedger.class);
        // The firm field is blank.
        click(ledger, R.id.btn);
        assertTrue(dialogText().contains(str(R.string.plsenterfirm)));
        AutoCompleteTextView firm = ledger.findViewById(R.id.autoCompleteTextView1);
        // A name that was not picked from the suggestions is not valid.
        firm.setText("Some firm");
        click(ledger, R.id.btn);
        assertTrue(dialogText().contains("Firm name is not Valid"));

        // Dismisses the error dialog before the next attempt.
        press(DialogInterface.BUTTON_POSITIVE);
        firm.setText("Ravi");
        waitFor(() -> firm.getAdapter().getCount() == 1);
        firm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        firm.setText("Verma Communication"); // typed over the picked firm
        // Text that no longer matches the picked firm is refused just like an unknown name.
        click(ledger, R.id.btn);
        assertTrue(dialogText().contains("Firm name is not Valid"));
    }

    @Test
    public void fromDateAfterToDateIsRefused() {
        logInHome(RETAILER, PASSWORD);
        // A from date of 20 after a to date of 10 in the same month.
        MyLedger ledger = submitLedger(20, 6, 10, 6);
        assertTrue(dialogText().contains("From date must not be after To date"));
        // No report screen may start.
        assertEquals(null, shadowOf(ledger).peekNextStartedActivity());
    }

    @Test
    public void noRecordsOrAFailedCodeKeepsTheForm() {
        logInHome(RETAILER, PASSWORD);
        // A range with no ledger rows gives No records found, and the progress indicator must be
        // gone.
        MyLedger ledger = submitLedger(1, 1, 31, 1);
        waitFor(() -> dialogText().contains("No records found"));
        assertFalse(progressShowing());

        TransactionReportInput input = trnReport(4, 0); // Refunded
        // The Refunded filter finds nothing and shows the trnnotfound text.
        waitFor(() -> dialogText().contains(str(R.string.trnnotfound)));

        ComplaintStatus status = open(ComplaintStatus.class);
        ((EditText) status.findViewById(R.id.complaint_id)).setText("999");
        // Complaint id 999 has no row.
        click(status, R.id.btn_cstatus);
        waitFor(() -> dialogText().contains("No records found"));
        // None of the three forms may have started a report screen after an empty reply.
        assertEquals(null, shadowOf(ledger).peekNextStartedActivity());
        assertEquals(null, shadowOf(input).peekNextStartedActivity());
        assertEquals(null, shadowOf(status).peekNextStartedActivity());
    }
}
