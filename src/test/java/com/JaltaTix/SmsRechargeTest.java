/*
 * Checks the SMS screens. Each request becomes a text message in a fixed command format, sent to
 * the stored SMS centre number and read back from Robolectric's shadow SmsManager. The centre
 * number is set either through the change-centre screen or written straight into the app database.
 * SEND_SMS is granted before each test. Local checks on pin, amount and operator must stop the
 * send entirely.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.norvalia.HelperLib.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsRechargeTest extends BackendTest {

    @Before
    public void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /**
     * Returns null while no SMS has been sent in the test, which the short-pin test relies on.
     */
    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Taps the row of the SMS menu with this title and opens the screen it starts. */
    private static <T extends Activity> T openRow(SMSActivityList menu, int title, Class<T> screen) {
        // The row is found by its shown title text, so the string resource given decides which
        // screen opens.
        clickRow(menu.findViewById(R.id.list_report), menu.getString(title));
        return started(menu, screen);
    }

    @Test
    public void prepaidRechargeGoesToTheStoredSmsCentre() {
        SMSActivityList menu = open(SMSActivityList.class);
        // The centre set here is stored and read again by a fresh menu, so the recharge below must
        // use it.
        SMSChangesmsCenter centre = openRow(menu, R.string.chngesmscenter, SMSChangesmsCenter.class);
        type(centre, R.id.smscenter_no, "9999900000");
        centre.findViewById(R.id.btn_smscenter).performClick();

        menu = open(SMSActivityList.class);
        SMSPrepaid prepaid = openRow(menu, R.string.lbl_prepaidrecharge, SMSPrepaid.class);
        // The arguments are button, operator position 2, mobile, amount and pin. The expected text
        // joins an operator code with mobile, amount and pin, separated by spaces.
        recharge(prepaid, R.id.button4, 2, "9812345678", "100", "3456");
        assertEquals("9999900000", lastSms().getDestinationAddress());
        assertEquals("A 9812345678 100 3456", lastSms().getText());
        recharge(prepaid, R.id.button4, 2, "9812345678", "200", "3456");
        // A second send must not register another SMS_SENT receiver; exactly one stays listening.
        assertEquals(1, shadowOf(prepaid.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).size());
    }

    @Test
    public void otherSmsRequestsGoToTheSmsCentre() {
        logInHome(RETAILER, PASSWORD);
        // Here the centre number goes straight into the app's table instead of through the
        // change-centre screen.
        new AppDatabaseHelper(RuntimeEnvironment.getApplication()).insertRow(AppDatabaseHelper.smsCenterTable, "CellNo", "9999900001");
        SMSActivityList menu = open(SMSActivityList.class);
        SMSCommonActivity balance = openRow(menu, R.string.balance, SMSCommonActivity.class);
        type(balance, R.id.oldsmspin, "3456");
        balance.findViewById(R.id.btn_smspin).performClick();
        assertEquals("9999900001", lastSms().getDestinationAddress());
        assertEquals("BAL 3456", lastSms().getText());

        SMSDTH dth = openRow(menu, R.string.lbl_dthrecharge, SMSDTH.class);
        // Operator position 1 on the DTH screen gives the SVD prefix, followed by customer id,
        // amount and pin.
        recharge(dth, R.id.button4, 1, "1234567890", "300", "3456");
        assertEquals("SVD 1234567890 300 3456", lastSms().getText());

        SMSTrnStatus status = openRow(menu, R.string.trnstatus, SMSTrnStatus.class);
        type(status, R.id.trnno, "1001");
        type(status, R.id.trn_smspin, "3456");
        status.findViewById(R.id.btn_trnstatus).performClick();
        assertEquals("STATUS 1001 3456", lastSms().getText());
    }

    @Test
    public void shortPinSendsNoSms() {
        SMSActivityList menu = open(SMSActivityList.class);
        SMSPostpaid postpaid = openRow(menu, R.string.lbl_postpaidrecharge, SMSPostpaid.class);
        type(postpaid, R.id.pCustomermobile, "9812345678");
        // Submitting without an operator must warn before any SMS is built.
        postpaid.findViewById(R.id.button2).performClick();
        assertTrue(dialogText().contains(postpaid.getString(R.string.plsselectoperatoroption)));
        SMSPrepaid prepaid = open(SMSPrepaid.class);
        // A 3-digit pin, then an 11-digit amount, each fail locally. With no SMS sent at all,
        // lastSms stays null.
        recharge(prepaid, R.id.button4, 2, "9812345678", "100", "345");
        assertTrue(dialogText().contains(prepaid.getString(R.string.plsdigitsmspin)));
        recharge(prepaid, R.id.button4, 2, "9812345678", "99999999999", "3456");
        assertTrue(dialogText().contains(prepaid.getString(R.string.plsentercrectamnt)));
        assertNull(lastSms());
    }
}
