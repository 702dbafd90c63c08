package com.JaltaTix.listener;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;

public interface PaymentCallback {

    void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder transactionResponse);
    void onFailure(int transactionId);
    void onCancel();

}
