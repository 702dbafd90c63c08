package com.norvalia.beans;

/**
 * Static settings of the running app: the backend base URL (mobile, ending in "/"), the app name
 * used as a file and preference prefix (token) and the app version.
 */
public class AppSession {

    private static String deviceId;
    private static String userName;
    private static String token;
    private static String mobile;
    private static int retryCount;
    private static String appVersion;

    public static void setDeviceId(String deviceId) { AppSession.deviceId = deviceId; }

    public static void setUserName(String userName) { AppSession.userName = userName; }

    public static String getToken() { return token; }

    public static void setToken(String token) { AppSession.token = token; }

    public static String getMobile() { return mobile; }

    public static void setMobile(String mobile) { AppSession.mobile = mobile; }

    public static void setRetryCount(int retryCount) { AppSession.retryCount = retryCount; }

    public static String getAppVersion() { return appVersion; }

    public static void setAppVersion(String appVersion) { AppSession.appVersion = appVersion; }
}
