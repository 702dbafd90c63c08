package com.JaltaTix.listener;

public interface PaymentCallback {

    void onSuccess(com.payUMoney.sdk.a_2.a_3.a_4 transactionResponse);
    /** The wallet picked in showWalletSelection (1 regular, 2 DMR), or 0 after a failed or cancelled payment. */
    void onFailure(int wallet);
    void onCancel();

}
