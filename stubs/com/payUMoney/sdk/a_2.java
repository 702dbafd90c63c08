// Stand-in for the obfuscated PayUMoney payment screen: takes no payment and answers every request cancelled (unpaid).
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class a_2 extends Activity {

    // The callers read the payment's answer in onActivityResult under this request code.
    static final int PAYMENT_REQUEST = 1001;

    public static void a(Activity activity, a_3 payment) {
        activity.startActivityForResult(new Intent(activity, a_2.class), PAYMENT_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    // The payment to be made.
    public static class a_3 {

        // The SDK's answer to a payment request; a() is the payment to start.
        public static class a_4 {

            private final a_3 payment;

            public a_4(a_3 payment) {
                this.payment = payment;
            }

            public a_3 a() {
                return payment;
            }
        }
    }
}
