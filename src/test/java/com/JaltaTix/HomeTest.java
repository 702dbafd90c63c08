package com.JaltaTix;

import static com.JaltaTix.StartAndLoginTest.logInHome;
import static com.JaltaTix.StartAndLoginTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.beans.StatusCount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends BackendTest {

    /** The grid cell with this label, clicked; its icon's resource id is returned. */
    private static int tapMenu(HomePage home, String label) {
        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.item_text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return ((StatusCount) grid.getAdapter().getItem(i)).getCount();
            }
        }
        fail("no menu item " + label);
        return 0;
    }

    private static Class<?> next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static int rows(String table) {
        return new AppDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).queryTable(table).getCount();
    }

    private static String subtitle(HomePage home) {
        return String.valueOf(home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void retailerHomeShowsBalanceNewsAndServicesAndOpensItsScreens() {
        HomePage home = logInHome("9876543212", "pass123");
        assertEquals("Bal: " + server.store().member("3").s("bal1"), subtitle(home));
        waitFor(() -> rows(AppDatabaseHelper.operatorListTable) == 10);
        TextView ticker = home.findViewById(R.id.home_foter);
        waitFor(() -> ticker.getText().toString().contains("Skyline Prepaid recharges are back to normal."));
        ticker.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NewsTickerActivity news = open(home, NewsTickerActivity.class);
        assertTrue(screenText(news).contains("Earn 0.5 percent extra discount on DTH recharges this month."));
        tapMenu(home, "Prepaid");
        assertEquals(Prepaid.class, next(home));
    }

    @Test
    public void distributorHomeShowsBothWalletsAndStoresItsMembers() {
        HomePage home = logInHome("9876543211", "pass123");
        assertEquals("Bal: 20000.00|5000.00", subtitle(home));
        waitFor(() -> rows(AppDatabaseHelper.childUserTable) == 2);
        tapMenu(home, "Topup Transfer");
        assertEquals(TopupTransfer.class, next(home));
    }

    @Test
    public void balanceUpdateBroadcastRefreshesTheActionBar() {
        HomePage home = logInHome("9876543212", "pass123");
        server.store().member("3").set("bal1", "5000.00");
        BasePage.sendBalanceUpdate(home, false);
        waitFor(() -> subtitle(home).equals("Bal: 5000.00"));
    }

    @Test
    public void tooOldAppVersionSignsOut() {
        server.store().find("setting", "key", "MVER").set("value", "2.0");
        try {
            HomePage home = logInHome("9876543212", "pass123");
            assertTrue(dialogText().contains("Version 1.1 is no longer supported"));
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(LoginEnquiryTab.class, next(home));
        } finally {
            server.store().find("setting", "key", "MVER").set("value", "1.0");
        }
    }

    @Test
    public void signOutClosesTheSessionAndBackAsksFirst() {
        HomePage home = logInHome("9876543211", "pass123");
        String session = com.norvalia.beans.AppConfig.getContactNumber();
        shadowOf(home).clickMenuItem(R.id.action_signout);
        assertEquals(LoginEnquiryTab.class, next(home));
        waitFor(() -> !server.store().find("loginlog", "id", session).s("logout").isEmpty());
        HomePage again = logInHome("9876543211", "pass123");
        again.onBackPressed();
        assertTrue(dialogText().contains("Do you want to exit?"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginEnquiryTab.class, next(again));
    }

    @Test
    public void editProfileFromSettingsChangesTheStoredProfile() {
        HomePage home = logInHome("9876543211", "pass123");
        tapMenu(home, "Settings");
        settingList settings = open(home, settingList.class);
        ListView list = settings.findViewById(R.id.list_report);
        shadowOf(list).performItemClick(0);
        MyProfile profile = open(settings, MyProfile.class);
        assertTrue(screenText(profile).contains("Sharma Distributors"));
        profile.findViewById(R.id.btn_myprofile).performClick();
        EditProfile edit = open(profile, EditProfile.class);
        submit(edit, R.id.btn_editpro, R.id.editpro_fname, "Kavya");
        waitFor(() -> dialogText().contains("Profile updated successfully"));
        assertEquals("Kavya", server.store().member("2").s("fname"));
    }

    @Test
    public void changedPasswordMobileAndPinAreUsedAtTheNextLogin() {
        logInHome("9876543213", "pass123");
        changePassword("4567");
        waitFor(() -> dialogText().contains("Password changed successfully"));

        logInHome("9876543213", "secret9");
        changeMobile("9876500013");
        waitFor(() -> dialogText().contains("Mobile number changed"));

        submit(Robolectric.buildActivity(ChangeSmspin.class).setup().get(), R.id.btn_smspin,
                R.id.oldsmspin, "4567", R.id.newsmspin, "7654");
        waitFor(() -> dialogText().contains("SMS pin changed successfully"));

        logInHome("9876500013", "secret9");
        assertEquals("7654", com.norvalia.beans.AppConfig.getSmsPin());
    }

    @Test
    public void settingsScreensCheckTheirFieldsAndShowServerRefusals() {
        logInHome("9876543213", "pass123");
        changePassword("1111");
        assertTrue(dialogText().contains("Invalid SMS pin"));
        changeMobile("987654321");
        assertEquals(StartAndLoginTest.str(R.string.plsenterdigitmobno), dialogMessage());
        changeMobile("9876543212");
        waitFor(() -> dialogText().contains("9876543212 is already registered"));
        assertEquals("9876543213", server.store().member("4").s("mobile"));
    }

    private static void changePassword(String pin) {
        submit(Robolectric.buildActivity(ChangePwd.class).setup().get(), R.id.btn_pwd,
                R.id.oldpwd, "pass123", R.id.newpwd, "secret9", R.id.smspin, pin);
    }

    private static void changeMobile(String newMobile) {
        submit(Robolectric.buildActivity(ChangeMobNo.class).setup().get(), R.id.btn_changemobno,
                R.id.oldmobno, "9876543213", R.id.newmobno, newMobile, R.id.smspin, "4567");
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void themeChangesTheMenuIcons() {
        HomePage home = logInHome("9876543212", "pass123");
        assertEquals(R.drawable.prepaid, tapMenu(home, "Prepaid"));
        settingList settings = Robolectric.buildActivity(settingList.class).setup().get();
        new ThemeDialogFragment().show(settings.getFragmentManager(), "dialog");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist)).performItemClick(1);
        HomePage themed = Robolectric.buildActivity(HomePage.class).setup().get();
        assertEquals(R.drawable.theme1_prepaid_rtlr, tapMenu(themed, "Prepaid"));
        com.norvalia.AppConstants.themeName = "";
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("Theme Red", com.norvalia.AppConstants.themeName);
    }

    @Test
    public void contactUsShowsTheCompanyDetails() {
        logInHome("9876543212", "pass123");
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("Shimla", ((TextView) contact.findViewById(R.id.cucity)).getText().toString());
        assertEquals("Himachal Pradesh", ((TextView) contact.findViewById(R.id.custate)).getText().toString());
        assertTrue(screenText(contact).contains("1800123456"));
    }

    @Test
    public void redeemMovesTheDiscountIntoTheBalance() {
        HomePage home = logInHome("9876543212", "pass123");
        double balance = server.store().member("3").d("bal1");
        tapMenu(home, "Redeem Discount");
        waitFor(() -> dialogText().contains("17.23"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        fillAmount(dialog, "20.00");
        dialog.findViewById(R.id.btnReject).performClick();
        assertTrue(dialogText().contains("Amount not more than 17.23"));
        fillAmount(dialog, "10.00");
        dialog.findViewById(R.id.btnReject).performClick();
        waitFor(() -> dialogText().contains("discount moved to your balance"));
        assertEquals(balance + 10, server.store().member("3").d("bal1"), 0.001);
        assertEquals("7.23", server.store().member("3").s("disc"));
    }

    private static void fillAmount(View dialog, String amount) {
        ((TextView) dialog.findViewById(R.id.remarks)).setText(amount);
    }

    @Test
    public void notificationsListTheMembersMessages() {
        logInHome("9876543212", "pass123");
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        waitFor(() -> screenText(list).contains("Your topup request 501 has been accepted."));
        assertTrue(screenText(list).contains("Server maintenance on Sunday"));
    }
}
