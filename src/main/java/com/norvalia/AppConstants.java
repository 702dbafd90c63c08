package com.norvalia;

import com.norvalia.beans.CodedValue;
import com.norvalia.beans.StatusCount;
import com.norvalia.beans.TransactionInfo;

import java.util.ArrayList;

/**
 * Values shared by the screens and the request classes.
 */
public class AppConstants {

    /** Volley socket timeout in ms. */
    public static final int REQUEST_TIMEOUT = 30000;

    /** Form field that carries the MRREQ XML in a form POST to service.asmx/&lt;Method&gt;. */
    public static final String requestParamKey = "sRequest";

    public static final int CAMERA_REQUEST_CODE = 1888;
    public static int activityResultCode;

    /** The member level (login MEMBERTYPE) and the retailer level (login RTLEVEL), set by LoginPage. */
    public static int memberLevel, maxLevel;

    /** Copies of the pair that Postpaid, DTH and Prepaid parse themselves before use. */
    public static int postpaidMemberLevel, postpaidMaxLevel;
    public static int dthMemberLevel, dthMaxLevel;
    public static int prepaidMemberLevel, prepaidMaxLevel;

    /** Home menu built by LoginPage.loadThemeItems. */
    public static ArrayList<StatusCount> menuItems;

    /** Theme name ("Theme Red", "Theme Blue", "Theme Yellow" or another for the default). */
    public static String themeName = "";

    /** New DTH connection choices, kept between DTHActivation_connection and _customer. */
    public static String operatorCode = "", boxTypeCode = "", connectionTypeCode = "", languageCode = "",
            offerCode = "", connectionCount = "";
    public static ArrayList<TransactionInfo> boxTypeList, connectionTypeList, languageList;
    public static ArrayList<CodedValue> offerList;
}
