package com.JaltaTix.listener;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;

public interface PaymentCallback {

    void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder transactionResponse);
    /** The wallet picked in showWalletSelection (1 regular, 2 DMR), or 0 after a failed or cancelled payment. */
    void onFailure(int wallet);
    void onCancel();

}
