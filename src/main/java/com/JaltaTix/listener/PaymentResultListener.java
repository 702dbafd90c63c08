/*
 * Single callback that receives a payment parameter builder result.
 */
package com.JaltaTix.listener;

import com.payUMoney.sdk.PayUmoneySdkInitilizer;

public interface PaymentResultListener {

    void onResult(PayUmoneySdkInitilizer.PaymentParam.Builder transactionResponse);

}
