package com.JaltaTix.listener;

public interface PaymentCallback {

    void onSuccess(com.payUMoney.sdk.a_2.a_3.a_4 transactionResponse);
    void onFailure(int transactionId);
    void onCancel();

}
