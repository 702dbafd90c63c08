// Stand-in for the obfuscated crash-reporting kit: a(Throwable) logs the throwable through ErrorLogger.
package com.b.a;

import com.errors.logging.ErrorLogger;

public class a_2 {

    public static void a(Throwable throwable) {
        ErrorLogger.log(throwable);
    }
}
