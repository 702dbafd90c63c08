/*
 * Covers logging in and the screens reachable without a session: the home menu built from a
 * member's rights, server refusals and local field checks, remember-me, the enquiry form and
 * password reset. Tests first change rows in the server's store, then drive the screens. Each
 * assertion therefore shows what the app sent or received. Texts with & and < are used so that
 * they must survive the request and be stored unchanged.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class StartAndLoginTest extends BackendTest {

    @Test
    public void loginOpensHomePageWithTheMenuOfTheRights() {
        // Rights 401, 403 and 413 give exactly three grid entries in that order, each followed by
        // a newline in the joined text.
        server.store().member("3").set("rights", "401,403,413");
        HomePage home = logInHome(RETAILER, PASSWORD);
        String grid = texts(home.findViewById(R.id.gridView1));
        assertEquals("Prepaid\nDTH\nSettings\n", grid);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // A wrong password leaves the login screen in place with no next activity started.
        LoginActivity login = submitLogIn(RETAILER, "wrong1");
        waitFor(() -> dialogText().contains("Invalid user id or password"));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void passwordWithAmpersandAndLessThanLogsIn() {
        server.store().member("2").set("pwd", "Tom&Jerry<3");
        // The password holds & and <, which must reach the server intact for this login to
        // succeed.
        logInHome(DISTRIBUTOR, "Tom&Jerry<3");
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        // Each empty field, then a user id with a hyphen, must fail before any request, so no
        // activity starts.
        submitLogIn("", PASSWORD);
        assertTrue(dialogText().contains("Please enter your user ID"));
        submitLogIn(RETAILER, "");
        assertTrue(dialogText().contains(str(R.string.plsenterpassword)));
        LoginActivity login = submitLogIn("98765-43212", PASSWORD);
        assertTrue(dialogText().contains(str(R.string.uid_error)));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void rememberMeRefillsTheLogin() {
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(true);
        // With remember-me on, a new login screen comes back filled with the stored id and
        // password.
        submit(login, R.id.btn, R.id.username, RETAILER, R.id.password, PASSWORD);
        LoginActivity again = open(LoginActivity.class);
        assertEquals("9876543212", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("pass123", ((EditText) again.findViewById(R.id.password)).getText().toString());
        ((CheckBox) again.findViewById(R.id.chkRem)).setChecked(false);
        // Logging in again with remember-me off clears the stored values, so the third screen's
        // user id is empty.
        again.findViewById(R.id.btn).performClick();
        LoginActivity third = open(LoginActivity.class);
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void enquiryIsStored() {
        Enquiry enquiry = open(Enquiry.class);
        // The membership type is picked from a list dialog; position 2 is stored as mtype 3.
        enquiry.findViewById(R.id.enquiry_mtype).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        shadowOf(types).performItemClick(2);
        submit(enquiry, R.id.btnSubmit, R.id.firm, "Sunil Tele & Mobile", R.id.fname, "Sunil", R.id.lname, "Rana",
                R.id.mobile, "9812345678", R.id.city, "Mandi");
        waitFor(() -> dialogText().contains("Thank you"));
        Store.Row row = server.store().find("enquiry", "mobile", "9812345678");
        assertEquals("3", row.text("mtype"));
        assertEquals("Sunil Tele & Mobile", row.text("firm"));
        // After the thank-you dialog closes, the type must be picked again, so a second submit
        // without it gets the type warning.
        press(DialogInterface.BUTTON_POSITIVE);
        submit(enquiry, R.id.btnSubmit, R.id.firm, "Sunil Telecom", R.id.fname, "Sunil", R.id.lname, "Rana",
                R.id.mobile, "9812345679", R.id.city, "Mandi");
        assertTrue(dialogText().contains(str(R.string.plsselectmtype)));
    }

    @Test
    public void enquiryShowsChecksAndServerRefusal() {
        Enquiry enquiry = open(Enquiry.class);
        enquiry.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogText().contains(str(R.string.plsselectmtype)));
        ((android.widget.TextView) enquiry.findViewById(R.id.enquiry_mtype)).setText("Retailer");
        submit(enquiry, R.id.btnSubmit, R.id.firm, "Ravi Mobile Shop", R.id.fname, "Ravi", R.id.lname, "Kumar",
                R.id.mobile, "98765432", R.id.city, "Solan");
        assertTrue(dialogText().contains(str(R.string.mobilelength)));
        // Only the mobile changes and the other fields keep their text. An existing member's
        // mobile draws the server refusal, and the progress dialog must be closed by then.
        submit(enquiry, R.id.btnSubmit, R.id.mobile, "9876543212");
        waitFor(() -> dialogText().contains("already registered"));
        assertFalse(progressShowing());
    }

    @Test
    public void forgotPasswordResetsItAfterMobileAndPinMatch() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        ForgetPwd forgot = started(login, ForgetPwd.class);
        // Member 4's mobile with a wrong pin must leave the password unchanged. The right pin gets
        // a new password, shown in the dialog and then used to log in.
        submit(forgot, R.id.btn_forgot, R.id.mobileno, "9876543213", R.id.smspin, "1111");
        waitFor(() -> dialogText().contains("do not match"));
        assertFalse(progressShowing());
        assertEquals("pass123", server.store().member("4").text("pwd"));
        submit(forgot, R.id.btn_forgot, R.id.smspin, "4567");
        waitFor(() -> dialogText().contains("New password"));
        String pwd = server.store().member("4").text("pwd");
        assertTrue(dialogText().contains(pwd));
        logInHome("9876543213", pwd);
    }
}
