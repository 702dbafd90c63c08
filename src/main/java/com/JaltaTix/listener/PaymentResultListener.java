package com.JaltaTix.listener;

public interface PaymentResultListener {

    void onResult(com.payUMoney.sdk.a_2.a_3.a_4 transactionResponse);

}
