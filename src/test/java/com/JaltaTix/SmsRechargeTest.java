package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsRechargeTest extends BackendTest {

    @Before
    public void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the row of the SMS menu with this title and returns the screen it starts. */
    private static Intent open(SMSActivityList menu, int title) {
        ListView list = menu.findViewById(R.id.list_report);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(menu.getString(title))) list.performItemClick(list.getChildAt(i), i, i);
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void prepaidRechargeGoesToTheStoredSmsCentre() {
        SMSActivityList menu = Robolectric.buildActivity(SMSActivityList.class).setup().get();
        SMSChangesmsCenter centre = Robolectric.buildActivity(SMSChangesmsCenter.class, open(menu, R.string.chngesmscenter)).setup().get();
        type(centre, R.id.smscenter_no, "9999900000");
        centre.findViewById(R.id.btn_smscenter).performClick();

        menu = Robolectric.buildActivity(SMSActivityList.class).setup().get();
        SMSPrepaid prepaid = Robolectric.buildActivity(SMSPrepaid.class, open(menu, R.string.lbl_prepaidrecharge)).setup().get();
        RechargeTest.recharge(prepaid, R.id.button4, 2, "9812345678", "100", "3456");
        assertEquals("9999900000", lastSms().getDestinationAddress());
        assertEquals("A 9812345678 100 3456", lastSms().getText());
    }

    @Test
    public void otherSmsRequestsGoToTheSmsCentre() {
        RechargeTest.logIn();
        SMSActivityList menu = Robolectric.buildActivity(SMSActivityList.class).setup().get();
        SMSCommonActivity balance = Robolectric.buildActivity(SMSCommonActivity.class, open(menu, R.string.balance)).setup().get();
        type(balance, R.id.oldsmspin, "3456");
        balance.findViewById(R.id.btn_smspin).performClick();
        assertEquals(BaseActivity.supportPhone, lastSms().getDestinationAddress());
        assertEquals("BAL 3456", lastSms().getText());

        SMSDTH dth = Robolectric.buildActivity(SMSDTH.class, open(menu, R.string.lbl_dthrecharge)).setup().get();
        RechargeTest.recharge(dth, R.id.button4, 1, "1234567890", "300", "3456");
        assertEquals("SVD 1234567890 300 3456", lastSms().getText());

        SMSTrnStatus status = Robolectric.buildActivity(SMSTrnStatus.class, open(menu, R.string.trnstatus)).setup().get();
        type(status, R.id.trnno, "1001");
        type(status, R.id.trn_smspin, "3456");
        status.findViewById(R.id.btn_trnstatus).performClick();
        assertEquals("STATUS 1001 3456", lastSms().getText());
    }

    @Test
    public void shortPinSendsNoSms() {
        SMSActivityList menu = Robolectric.buildActivity(SMSActivityList.class).setup().get();
        SMSPostpaid postpaid = Robolectric.buildActivity(SMSPostpaid.class, open(menu, R.string.lbl_postpaidrecharge)).setup().get();
        type(postpaid, R.id.pCustomermobile, "9812345678");
        postpaid.findViewById(R.id.button2).performClick();
        assertTrue(dialogText().contains(postpaid.getString(R.string.plsselectoperatoroption)));
        SMSPrepaid prepaid = Robolectric.buildActivity(SMSPrepaid.class).setup().get();
        RechargeTest.recharge(prepaid, R.id.button4, 2, "9812345678", "100", "345");
        assertTrue(dialogText().contains(prepaid.getString(R.string.plsdigitsmspin)));
        assertNull(lastSms());
    }
}
