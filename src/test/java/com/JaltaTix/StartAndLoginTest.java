package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norvalia.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class StartAndLoginTest extends BackendTest {

    static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn).performClick();
        return login;
    }

    /** Logs in through LoginActivity and builds the HomePage it starts. */
    static HomePage logInHome(String user, String password) {
        AppConstants.menuItems = null; // as in a new process: the tests share the app's statics
        LoginActivity login = logIn(user, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomePage.class, next).setup().get();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the fields given as id, text pairs and clicks the button. */
    static void submit(Activity a, int button, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) fill(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        a.findViewById(button).performClick();
    }

    @Test
    public void loginOpensHomePageWithTheMenuOfTheRights() {
        server.store().member("3").set("rights", "401,403,413");
        HomePage home = logInHome("9876543212", "pass123");
        String grid = texts(home.findViewById(R.id.gridView1));
        assertEquals("Prepaid\nDTH\nSettings\n", grid);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = logIn("9876543212", "wrong1");
        waitFor(() -> dialogText().contains("Invalid user id or password"));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        logIn("", "pass123");
        assertTrue(dialogText().contains("Please enter your user ID"));
        logIn("9876543212", "");
        assertTrue(dialogText().contains(str(R.string.plsenterpassword)));
        LoginActivity login = logIn("98765-43212", "pass123");
        assertTrue(dialogText().contains(str(R.string.uid_error)));
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void rememberMeRefillsTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.username, "9876543212");
        fill(login, R.id.password, "pass123");
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(true);
        login.findViewById(R.id.btn).performClick();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("9876543212", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("pass123", ((EditText) again.findViewById(R.id.password)).getText().toString());
        ((CheckBox) again.findViewById(R.id.chkRem)).setChecked(false);
        again.findViewById(R.id.btn).performClick();
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void enquiryIsStored() {
        Enquiry enquiry = Robolectric.buildActivity(Enquiry.class).setup().get();
        enquiry.findViewById(R.id.enquiry_mtype).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        shadowOf(types).performItemClick(2);
        submit(enquiry, R.id.btnSubmit, R.id.firm, "Sunil Telecom", R.id.fname, "Sunil", R.id.lname, "Rana",
                R.id.mobile, "9812345678", R.id.city, "Mandi");
        waitFor(() -> dialogText().contains("Thank you"));
        Store.Row row = server.store().find("enquiry", "mobile", "9812345678");
        assertEquals("3", row.s("mtype"));
        assertEquals("Sunil Telecom", row.s("firm"));
    }

    @Test
    public void enquiryShowsChecksAndServerRefusal() {
        Enquiry enquiry = Robolectric.buildActivity(Enquiry.class).setup().get();
        enquiry.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogText().contains(str(R.string.plsselectmtype)));
        ((android.widget.TextView) enquiry.findViewById(R.id.enquiry_mtype)).setText("Retailer");
        submit(enquiry, R.id.btnSubmit, R.id.firm, "Ravi Mobile Shop", R.id.fname, "Ravi", R.id.lname, "Kumar",
                R.id.mobile, "98765432", R.id.city, "Solan");
        assertTrue(dialogText().contains(str(R.string.mobilelength)));
        submit(enquiry, R.id.btnSubmit, R.id.mobile, "9876543212");
        waitFor(() -> dialogText().contains("already registered"));
    }

    @Test
    public void forgotPasswordResetsItAfterMobileAndPinMatch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgetPwd forgot = Robolectric.buildActivity(ForgetPwd.class, next).setup().get();
        submit(forgot, R.id.btn_forgot, R.id.mobileno, "9876543213", R.id.smspin, "1111");
        waitFor(() -> dialogText().contains("do not match"));
        assertEquals("pass123", server.store().member("4").s("pwd"));
        submit(forgot, R.id.btn_forgot, R.id.smspin, "4567");
        waitFor(() -> dialogText().contains("New password"));
        String pwd = server.store().member("4").s("pwd");
        assertTrue(dialogText().contains(pwd));
        logInHome("9876543213", pwd);
    }
}
