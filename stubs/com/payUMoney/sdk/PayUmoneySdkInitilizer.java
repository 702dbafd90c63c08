// Stand-in for the PayUMoney SDK's entry and its payment screen: takes no payment and answers every request cancelled (unpaid).
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayUmoneySdkInitilizer extends Activity {

    // The callers read the payment's answer in onActivityResult under this request code.
    public static final int PAYU_SDK_PAYMENT_REQUEST_CODE = 1001;

    public static void startPaymentActivityForResult(Activity activity, PaymentParam payment) {
        activity.startActivityForResult(new Intent(activity, PayUmoneySdkInitilizer.class), PAYU_SDK_PAYMENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    // The payment to be made.
    public static class PaymentParam {

        // Builds the payment to start.
        public static class Builder {

            public PaymentParam build() {
                return new PaymentParam();
            }
        }
    }
}
