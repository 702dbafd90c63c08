// Stand-in for the PayUMoney SDK's environment switch: always test mode, as the stand-in takes no real payments.
package com.payUMoney.sdk;

public class Environment {

    public static Boolean isTestMode() {
        return Boolean.TRUE;
    }
}
