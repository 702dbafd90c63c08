/*
 * Holds shared SDK constants: request timeout presets, gateway and file host URLs picked from
 * Environment's test-mode flag, and patterns for checking email and phone input.
 */
package com.payUMoney.sdk;

import network.http.client.request.options.RequestConfig;
import java.util.regex.Pattern;

public class ApiConfig {
    // timeouts depending on request
    public static final RequestConfig NO_TIMEOUT_OPTIONS    = new RequestConfig.RequestConfigBuilder().setTimeout(-1).build();
    public static final RequestConfig LONG_TIMEOUT_OPTIONS  = new RequestConfig.RequestConfigBuilder().setTimeout(5000).build();
    public static final RequestConfig MEDIUM_TIMEOUT_OPTIONS = new RequestConfig.RequestConfigBuilder().setTimeout(3000).build();

    /**
     * Evaluated once when the class initializes, so both hosts stay fixed for the process even if
     * test mode changes later.
     */
    public static final String BASE_URL = Environment.isTestMode().booleanValue()? "https://test.paygateway.example" : "https://www.paygateway.example";
    public static final String FILE_BASE_URL = Environment.isTestMode().booleanValue() ? "https://testfile.paygateway.example" : "https://file.paygateway.example";

    /**
     * The final label must be two to four letters, matched in any letter case.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    /**
     * Only the end is anchored: matches() needs exactly ten digits, while find() accepts any text
     * ending in ten digits.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("[\\d]{10}$");

    public static final Boolean DISABLED = false;

}
