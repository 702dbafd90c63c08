/*
 * Drives the home screen and the screens it leads to against BackendTest's server. Logins cover
 * the retailer, the distributor, and the members behind 9876543213 and 9876543214, which the store
 * holds as members "4" and "5". Assertions cover the balance subtitle, lists stored in the local
 * database, and menu routing. They also cover the version check, signing out, profile, password,
 * mobile and pin changes, theme icons, contact details, discount redemption and notifications.
 * Several tests change store rows that the whole class shares: MVER is put back in a finally
 * block, and member "4" keeps the password, mobile and pin set here.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norvalia.AppController;
import com.norvalia.HelperLib.AppDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends BackendTest {

    /**
     * Takes the next started intent off the queue and returns its class, or null when nothing was
     * started.
     */
    private static Class<?> next(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static String subtitle(HomePage home) {
        // String.valueOf turns a missing subtitle into "null" rather than throwing.
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void retailerHomeShowsBalanceNewsAndServicesAndOpensItsScreens() {
        HomePage home = logInHome(RETAILER, PASSWORD);
        assertEquals("Bal: " + server.store().member("3").text("bal1"), subtitle(home));
        // The operator list is stored in the local database after the home screen opens, ten rows
        // for this retailer.
        waitFor(() -> storedRows(AppDatabaseHelper.operatorListTable) == 10);
        TextView ticker = home.findViewById(R.id.home_foter);
        waitFor(() -> ticker.getText().toString().contains("Skyline Prepaid recharges are back to normal."));
        ticker.performClick();
        NewsTickerActivity news = started(home, NewsTickerActivity.class);
        assertTrue(screenText(news).contains("Earn 0.5 percent extra discount on DTH recharges this month."));
        tapMenu(home, "Prepaid");
        assertEquals(Prepaid.class, next(home));
    }

    @Test
    public void distributorHomeShowsBothWalletsAndStoresItsMembers() {
        HomePage home = logInHome(DISTRIBUTOR, PASSWORD);
        // A distributor's subtitle shows both wallet amounts joined by "|".
        assertEquals("Bal: 20000.00|5000.00", subtitle(home));
        waitFor(() -> storedRows(AppDatabaseHelper.childUserTable) == 2);
        tapMenu(home, "Topup Transfer");
        assertEquals(TopupTransfer.class, next(home));
    }

    @Test
    public void tooOldAppVersionSignsOut() {
        // Raising the minimum version to 2.0 makes the app's version too old; the finally block
        // puts 1.0 back, since the store is shared by the class.
        server.store().find("setting", "key", "MVER").set("value", "2.0");
        try {
            HomePage home = logInHome(RETAILER, PASSWORD);
            assertTrue(dialogText().contains("Version 1.1 is no longer supported"));
            // button1 is the dialog's positive button.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(LoginEnquiryTab.class, next(home));
        } finally {
            server.store().find("setting", "key", "MVER").set("value", "1.0");
        }
    }

    @Test
    public void signOutClosesTheSessionAndBackAsksFirst() {
        HomePage home = logInHome(DISTRIBUTOR, PASSWORD);
        // The log-in's session id; after sign-out its loginlog row must get a logout value.
        String session = com.norvalia.beans.AppConfig.getLoginLogId();
        shadowOf(home).clickMenuItem(R.id.action_signout);
        assertEquals(LoginEnquiryTab.class, next(home));
        waitFor(() -> !server.store().find("loginlog", "id", session).text("logout").isEmpty());
        HomePage again = logInHome(DISTRIBUTOR, PASSWORD);
        again.onBackPressed();
        assertTrue(dialogText().contains("Do you want to exit?"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginEnquiryTab.class, next(again));
    }

    @Test
    public void editProfileFromSettingsChangesTheStoredProfile() {
        HomePage home = logInHome(DISTRIBUTOR, PASSWORD);
        tapMenu(home, "Settings");
        settingList settings = started(home, settingList.class);
        ListView list = settings.findViewById(R.id.list_report);
        // The first settings row opens the profile screen.
        shadowOf(list).performItemClick(0);
        MyProfile profile = started(settings, MyProfile.class);
        assertTrue(screenText(profile).contains("Sharma Distributors"));
        profile.findViewById(R.id.btn_myprofile).performClick();
        EditProfile edit = started(profile, EditProfile.class);
        // The ampersand checks that the new name is stored exactly as typed.
        submit(edit, R.id.btn_editpro, R.id.editpro_fname, "Kavya & Co");
        waitFor(() -> dialogText().contains("Profile updated successfully"));
        assertEquals("Kavya & Co", server.store().member("2").text("fname"));
    }

    @Test
    public void changedPasswordMobileAndPinAreUsedAtTheNextLogin() {
        // Member "4" changes its password to secret&9 with SMS pin 4567, logs in with it, changes
        // its mobile, then changes its pin from 4567 to 7654.
        logInHome("9876543213", PASSWORD);
        changePassword("4567");
        waitFor(() -> dialogText().contains("Password changed successfully"));

        logInHome("9876543213", "secret&9");
        changeMobile("9876500013");
        waitFor(() -> dialogText().contains("Mobile number changed"));

        submit(open(ChangeSmspin.class), R.id.btn_smspin, R.id.oldsmspin, "4567", R.id.newsmspin, "7654");
        waitFor(() -> dialogText().contains("SMS pin changed successfully"));

        // Logging in with the new mobile and password must load the new pin 7654 into AppConfig.
        logInHome("9876500013", "secret&9");
        assertEquals("7654", com.norvalia.beans.AppConfig.getSmsPin());
    }

    @Test
    public void settingsScreensCheckTheirFieldsAndShowServerRefusals() {
        logInHome("9876543213", PASSWORD);
        // A nine-digit number is refused on the screen with the string resource's message.
        changeMobile("987654321");
        assertEquals(str(R.string.plsenterdigitmobno), dialogMessage());
        // The retailer's number is refused by the server, and the stored mobile stays unchanged.
        changeMobile("9876543212");
        waitFor(() -> dialogText().contains("9876543212 is already registered"));
        assertEquals("9876543213", server.store().member("4").text("mobile"));

        ChangePwd changePwd = open(ChangePwd.class);
        // The log is cleared first, so only lines written while typing the password are searched.
        ShadowLog.reset();
        type(changePwd, R.id.oldpwd, PASSWORD);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(PASSWORD)));
    }

    @Test
    public void profileAndPasswordChangesSentTogetherBothReachTheServer() {
        logInHome("9876543214", PASSWORD);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // With the queue stopped, both requests are queued before either is sent; after start,
        // both changes must land.
        queue.stop(); // both requests wait together, as on a slow network
        submit(open(EditProfile.class), R.id.btn_editpro, R.id.editpro_fname, "Kavya");
        changePassword("5678");
        queue.start();
        waitFor(() -> server.store().member("5").text("pwd").equals("secret&9"));
        waitFor(() -> server.store().member("5").text("fname").equals("Kavya"));
    }

    /**
     * The argument is the SMS pin; the new password is always secret&9.
     */
    private static void changePassword(String pin) {
        submit(open(ChangePwd.class), R.id.btn_pwd, R.id.oldpwd, PASSWORD, R.id.newpwd, "secret&9", R.id.smspin, pin);
    }

    private static void changeMobile(String newMobile) {
        submit(open(ChangeMobNo.class), R.id.btn_changemobno,
                R.id.oldmobno, "9876543213", R.id.newmobno, newMobile, R.id.smspin, "4567");
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void themeChangesTheMenuIcons() {
        HomePage home = logInHome(RETAILER, PASSWORD);
        // The default theme shows the plain prepaid icon; picking the second theme in the dialog
        // switches it.
        assertEquals(R.drawable.prepaid, tapMenu(home, "Prepaid"));
        settingList settings = open(settingList.class);
        new ThemeDialogFragment().show(settings.getFragmentManager(), "dialog");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist)).performItemClick(1);
        HomePage themed = open(HomePage.class);
        assertEquals(R.drawable.theme1_prepaid_rtlr, tapMenu(themed, "Prepaid"));
        // The theme name is cleared, and opening LoginActivity must load the saved choice, "Theme
        // Red", again.
        com.norvalia.AppConstants.themeName = "";
        open(LoginActivity.class);
        assertEquals("Theme Red", com.norvalia.AppConstants.themeName);
    }

    @Test
    public void contactUsShowsTheCompanyDetails() {
        logInHome(RETAILER, PASSWORD);
        ContactUs contact = open(ContactUs.class);
        assertEquals("Shimla", ((TextView) contact.findViewById(R.id.cucity)).getText().toString());
        assertEquals("Himachal Pradesh", ((TextView) contact.findViewById(R.id.custate)).getText().toString());
        assertTrue(screenText(contact).contains("1800123456"));
    }

    @Test
    public void redeemMovesTheDiscountIntoTheBalance() {
        HomePage home = logInHome(RETAILER, PASSWORD);
        double balance = server.store().member("3").number("bal1");
        tapMenu(home, "Redeem Discount");
        // 17.23 is the discount available to redeem; 20.00 is refused, while 10.00 moves to the
        // balance and leaves 17.23 - 10.00 = 7.23.
        waitFor(() -> dialogText().contains("17.23"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        fillAmount(dialog, "20.00");
        dialog.findViewById(R.id.btnReject).performClick();
        assertTrue(dialogText().contains("Amount not more than 17.23"));
        fillAmount(dialog, "10.00");
        dialog.findViewById(R.id.btnReject).performClick();
        waitFor(() -> dialogText().contains("discount moved to your balance"));
        assertEquals(balance + 10, server.store().member("3").number("bal1"), 0.001);
        assertEquals("7.23", server.store().member("3").text("disc"));
    }

    private static void fillAmount(View dialog, String amount) {
        ((TextView) dialog.findViewById(R.id.remarks)).setText(amount);
    }

    @Test
    public void notificationsListTheMembersMessages() {
        logInHome(RETAILER, PASSWORD);
        NotificationList list = open(NotificationList.class);
        // Notifications arrive over Volley, so the screen text is waited for before checking a
        // second message.
        waitFor(() -> screenText(list).contains("Your topup request 501 has been accepted."));
        assertTrue(screenText(list).contains("Server maintenance on Sunday"));
    }
}
