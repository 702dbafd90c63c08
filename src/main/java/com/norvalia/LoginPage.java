/*
 * Logs a user in with a Volley POST and turns the reply into menu items. sendLogin posts param
 * under AppConstants.requestParamKey and parses the MRRESP object. On status "0" it copies the
 * profile fields into AppConfig and sets AppConstants.memberLevel and maxLevel. It then passes the
 * status code to the callback. initMaps builds code-to-entry lookup maps, and loadThemeItems uses
 * them with the granted rights to fill AppConstants.menuItems, so initMaps must run before
 * loadThemeItems. The static fields hold this state, including the context the constructor sets.
 */
package com.norvalia;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.CountResult;
import com.norvalia.beans.StatusCount;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BasePage {

    public LoginPage(Context context) {
        // The field is static, so each new LoginPage replaces the context that the static methods
        // initMaps and loadThemeItems read.
        this.context = context;
    }

    static Context context;

    /**
     * Each map is keyed by a code string and holds a label with an icon id. The default, red, blue
     * and yellow maps share codes and labels and differ only in their icons.
     */
    static HashMap<String, CountResult> loginByNameMap;
    static HashMap<String, CountResult> defaultThemeMap;
    static HashMap<String, CountResult> redThemeMap;
    static HashMap<String, CountResult> blueThemeMap;
    static HashMap<String, CountResult> loginByIdMap;
    static HashMap<String, CountResult> yellowThemeMap;

    static StatusCount item;

    /**
     * These are parallel arrays filled by loadThemeItems, and only the slots below its counter i
     * are used afterwards.
     */
    static String[] name;
    static int[] value;

    static CountResult loginEntry;
    static CountResult loginIdEntry;
    static CountResult redEntry;
    static CountResult blueEntry;
    static CountResult yellowEntry;
    static CountResult defaultEntry;

    SessionManage sessionManager2;

    /**
     * Compares by equals in a linear scan, so AppConfig.getMenuNames() must already hold the
     * rights list, as sendLogin sets it, before loadThemeItems calls this.
     */
    public static boolean contains2(String[] a, String key) {
        List<String> ar = Arrays.asList(a);
        return ar.contains(key);
    }

    public static void initMaps() {

        loginByNameMap = new HashMap<>();
        // Index i pairs the i-th name with the i-th icon and the i-th code, so getMenuIcons and
        // getCodes201To214 must be at least as long as this name array.
        String[] name201To214 = getNames201To214(context);
        for (int i = 0; i < name201To214.length; i++) {
            loginEntry = new CountResult();
            loginEntry.setLabel(name201To214[i]);
            loginEntry.setIconId(getMenuIcons()[i]);
            loginByNameMap.put(getCodes201To214()[i], loginEntry);
        }

        loginByIdMap = new HashMap<>();
        // This map reuses getMenuIcons, so codes 301 to 314 get the same icons, position by
        // position, as codes 201 to 214.
        String[] name301To314 = getNames301To314(context);
        for (int i = 0; i < name301To314.length; i++) {
            loginIdEntry = new CountResult();
            loginIdEntry.setLabel(name301To314[i]);
            loginIdEntry.setIconId(getMenuIcons()[i]);
            loginByIdMap.put(getCodes301To314()[i], loginIdEntry);
        }

        defaultThemeMap = new HashMap<>();
        // The service names are fetched once and reused for four maps, all keyed by
        // getCodes401To421. A given code therefore has the same label in each of them.
        String[] serviceNames = getServiceNames(context);
        for (int i = 0; i < serviceNames.length; i++) {
            defaultEntry=new CountResult();
            defaultEntry.setLabel(serviceNames[i]);
            defaultEntry.setIconId(getServiceIcons()[i]);
            defaultThemeMap.put(getCodes401To421()[i],defaultEntry);
        }

        // The red, blue and yellow maps take icons from getMenuIconsTheme1, getMenuIconsTheme2 and
        // getMenuIconsTheme3 respectively.
        redThemeMap = new HashMap<>();
        for (int i=0; i<serviceNames.length; i++) {
            redEntry=new CountResult();
            redEntry.setLabel(serviceNames[i]);
            redEntry.setIconId(getMenuIconsTheme1()[i]);
            redThemeMap.put(getCodes401To421()[i],redEntry);
        }

        blueThemeMap = new HashMap<>();
        for (int i=0; i<serviceNames.length; i++) {
            blueEntry=new CountResult();
            blueEntry.setLabel(serviceNames[i]);
            blueEntry.setIconId(getMenuIconsTheme2()[i]);
            blueThemeMap.put(getCodes401To421()[i],blueEntry);
        }

        yellowThemeMap = new HashMap<>();
        for (int i=0; i<serviceNames.length; i++) {
            yellowEntry=new CountResult();
            yellowEntry.setLabel(serviceNames[i]);
            yellowEntry.setIconId(getMenuIconsTheme3()[i]);
            yellowThemeMap.put(getCodes401To421()[i],yellowEntry);
        }
    }

    // Builds the menu items the user has rights to, chosen by level and theme
    public static void loadThemeItems()
    {
        // i counts accepted items and is the next free slot in name and value. It stays 0 when
        // memberLevel matches no branch, which leaves menuItems empty.
        int i = 0;
        // The branches depend on level relative to maxLevel. With maxLevel 5, a level of 5 or more
        // gets the service items (401 to 421) in a theme, level 3 gets the 201 to 214 items, level
        // 4 the 301 to 314 items, and level 2 gets none.
        if (AppConstants.memberLevel >= AppConstants.maxLevel) {
            String[] serviceNames = getServiceNames(context);
            // The arrays are sized to every candidate item, an upper bound, since the rights
            // filter can only drop entries.
            name = new String[serviceNames.length];
            value = new int[getServiceIcons().length];
            // Only these three exact theme strings pick a theme map, and any other value falls
            // through to the default map.
            switch (AppConstants.themeName) {
                case "Theme Red":
                    for (int j = 0; j < serviceNames.length; j++){
                        // An item is kept only if its code appears in the rights list. Output
                        // order follows the code array, not the order of the rights list.
                        if(contains2(AppConfig.getMenuNames(),getCodes401To421()[j]))
                        {
                            // This lookup assumes initMaps has already built the map, so every
                            // code has an entry.
                            CountResult entry = redThemeMap.get(getCodes401To421()[j]);
                            name[i] = entry.getLabel();
                            value[i] = entry.getIconId();
                            i++;
                        }
                    }
                    break;
                case "Theme Blue":
                    for (int j = 0; j < serviceNames.length; j++){
                        if(contains2(AppConfig.getMenuNames(),getCodes401To421()[j])) {
                            CountResult entry = blueThemeMap.get(getCodes401To421()[j]);
                            name[i] = entry.getLabel();
                            value[i] = entry.getIconId();
                            i++;
                        }
                    }
                    break;
                case "Theme Yellow":
                    for (int j = 0; j < serviceNames.length; j++){
                        if(contains2(AppConfig.getMenuNames(),getCodes401To421()[j])) {
                            CountResult entry = yellowThemeMap.get(getCodes401To421()[j]);
                            name[i] = entry.getLabel();
                            value[i] = entry.getIconId();
                            i++;
                        }
                    }
                    break;

                default:
                    for (int j = 0; j < serviceNames.length; j++){
                        if(contains2(AppConfig.getMenuNames(),getCodes401To421()[j])) {
                            CountResult entry = defaultThemeMap.get(getCodes401To421()[j]);
                            name[i] = entry.getLabel();
                            value[i] = entry.getIconId();
                            i++;
                        }
                    }
                    break;
            }
        }
        else if(AppConstants.memberLevel == AppConstants.maxLevel -2) {
            String[] serviceNames = getNames201To214(context);
            name = new String[serviceNames.length];
            // The size matches the icon array that initMaps used for loginByNameMap.
            value = new int[getMenuIcons().length];
            for (int j = 0; j < serviceNames.length; j++){
                if(contains2(AppConfig.getMenuNames(),getCodes201To214()[j])) {
                    CountResult entry = loginByNameMap.get(getCodes201To214()[j]);
                    name[i] = entry.getLabel();
                    value[i] = entry.getIconId();
                    i++;
                }
            }
        }
        else if(AppConstants.memberLevel == AppConstants.maxLevel -1) {
            String[] serviceNames = getNames301To314(context);
            name = new String[serviceNames.length];
            value = new int[getMenuIcons().length];
            for (int j = 0; j < serviceNames.length; j++) {
                if(contains2(AppConfig.getMenuNames(),getCodes301To314()[j])) {
                    CountResult entry = loginByIdMap.get(getCodes301To314()[j]);
                    name[i] = entry.getLabel();
                    value[i] = entry.getIconId();
                    i++;
                }
            }
        }

        // s is the number of granted items. Only the first s pairs are copied, each into a new
        // StatusCount, and menuItems is replaced by a fresh list on every call.
        int s;
        s = i;
        AppConstants.menuItems = new ArrayList<>();
        for (int t = 0; t < s; t++) {
            item = new StatusCount();
            item.setTitle(name[t]);
            item.setIconId(value[t]);
            AppConstants.menuItems.add(item);
        }
    }

    public void sendLogin(final String tag_string_req, final String serviceName, final String userId, final String password, final String param, final ResponseCallback responseCallback) {
        // The dialog is dismissed on the failure paths below, but the success path here leaves it
        // open.
        showProgressDialog(context);

        try {
            // No separator is added, so the value from AppSession.getMobile() must end with the
            // slash before "service.asmx/".
            String url = AppSession.getMobile()+ "service.asmx/" + serviceName;
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cancels any other queued requests under the same "Send_Login" tag that
                    // sendLogin gives its requests.
                    AppController.getInstance().getRequestQueue().cancelAll("Send_Login");
                    if (response != null && !response.isEmpty()) {
                        try {
                            // Keeps the text from the first "{" through the last "}", dropping any
                            // wrapper around the JSON. If there is no brace the substring call
                            // throws, and the generic handler below reports it.
                            JSONObject obj2 = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            JSONObject resultObject = obj2.getJSONObject("MRRESP");

                            // The message and code are stored before the status check, so they
                            // stay available even when login fails.
                            AppConfig.setLoginId(resultObject.getString("STMSG"));
                            AppConfig.setStatusCode(resultObject.getString("STCODE"));

                            // Only "0" counts as success. Any other code skips the profile copy
                            // and goes straight to the callback.
                            if (AppConfig.getStatusCode().equals("0")) {

                                sessionManager2 = new SessionManage(context);
                                AppConfig.setUserId(userId);
                                AppConfig.setPassword(password);
                                String arrayString = resultObject.getString("MRIGHTS");
                                // Rights are split on bare commas with no trimming, so "401, 402"
                                // would produce " 402", which contains2 would not match.
                                String[] array = arrayString.split(",");

                                // A missing key makes getString throw and stops the copy midway,
                                // with the earlier setters already applied.
                                AppConfig.setBalance(resultObject.getString("BAL"));
                                AppConfig.setMemberCode(resultObject.getString("MEMBERCODE"));
                                AppConfig.setFirstName(resultObject.getString("FNAME"));
                                AppConfig.setLastName(resultObject.getString("LNAME"));
                                AppConfig.setBirthDate(resultObject.getString("BDATE"));
                                AppConfig.setDiscount(resultObject.getString("COMM"));
                                AppConfig.setCity(resultObject.getString("CITY"));
                                AppConfig.setEmail(resultObject.getString("EMAIL"));
                                AppConfig.setPattern(resultObject.getString("PATTERN"));
                                AppConfig.setFirmName(resultObject.getString("FIRM"));
                                AppConfig.setAddress(resultObject.getString("ADD"));
                                AppConfig.setMobileNo(resultObject.getString("MOBNO"));
                                AppConfig.setSmsPin(resultObject.getString("SMSPWD"));
                                AppConfig.setSmsNumber(resultObject.getString("SMSTO"));
                                AppConfig.setMemberLevel(resultObject.getString("MEMBERTYPE"));
                                AppConfig.setMemberId(resultObject.getString("MEMBERID"));
                                AppConfig.setLoginLogId(resultObject.getString("LOGINLOGID"));
                                AppConfig.setSmsPinRequired(resultObject.getString("SMSPINREQ"));
                                AppConfig.setContactMobile(resultObject.getString("CUNO"));
                                AppConfig.setContactEmail(resultObject.getString("CUEMAIL"));
                                AppConfig.setContactSite(resultObject.getString("CUSITE"));
                                AppConfig.setContactAddress1(resultObject.getString("CUADD1"));
                                AppConfig.setContactAddress2(resultObject.getString("CUADD2"));
                                AppConfig.setContactAddress3(resultObject.getString("CUADD3"));
                                AppConfig.setContactCity(resultObject.getString("CUCITY"));
                                AppConfig.setContactState(resultObject.getString("CUSTATE"));
                                AppConfig.setParentId(resultObject.getString("PARENTID"));
                                AppConfig.setParentFirm(resultObject.getString("PARENTFIRM"));
                                AppConfig.setRetailerLevel(resultObject.getString("RTLEVEL"));
                                AppConfig.setChatLabel(resultObject.getString("CWT"));
                                // The agent id is reset to "0" at each login rather than read from
                                // the reply.
                                AppConfig.setAgentId("0");
                                AppConfig.setChatRefreshDelay(resultObject.getString("CTI"));
                                AppConfig.setCurrentVersion(resultObject.getString("VER"));
                                AppConfig.setMinVersion(resultObject.getString("MVER"));
                                AppConfig.setPath(resultObject.getString("PATH"));
                                AppConfig.setPaymentGateway(resultObject.getString("PGS"));
                                AppConfig.setOutstanding(resultObject.getString("OS"));
                                AppConfig.setWalletCount(resultObject.getInt("WT"));
                                AppConfig.setMenuNames(array);

                                // DEVID is optional, and its absence stores an empty device token.
                                if(resultObject.has("DEVID"))
                                     AppConfig.setDeviceToken(resultObject.getString("DEVID"));
                                else
                                    AppConfig.setDeviceToken("");

                                // These two levels drive the branch choice in loadThemeItems. A
                                // non-numeric value throws NumberFormatException, which the
                                // generic handler catches before the callback runs.
                                AppConstants.memberLevel = Integer.parseInt(AppConfig.getMemberLevel());
                                AppConstants.maxLevel = Integer.parseInt(AppConfig.getRetailerLevel());

                            }
                            // Runs for success and for non-zero codes alike, but not when parsing
                            // throws.
                            responseCallback.onResponse(AppConfig.getStatusCode());
                        }
                         catch (NullPointerException ex) {
                             ex.printStackTrace();
                             Crashlytics.logException(ex);
                             dismissProgressDialog();
                             showAlertDialog(context, context.getResources().getString(R.string.inconvinience), R.drawable.error);
                         }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            dismissProgressDialog();
                            showAlertDialog(context, context.getResources().getString(R.string.inconvinience), R.drawable.error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            dismissProgressDialog();
                            showAlertDialog(context, context.getResources().getString(R.string.inconvinience), R.drawable.error);
                        }

                    } else {
                        // A null or empty body is handled like a parse failure, with the same
                        // alert.
                        dismissProgressDialog();
                        showAlertDialog(context, context.getResources().getString(R.string.inconvinience), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and timeout failures get a message built from the request tag and
                    // the error.
                    Crashlytics.logException(error);
                    dismissProgressDialog();
                    String errorMessage = buildErrorMessage(context, tag_string_req, error);
                    showAlertDialog(context, errorMessage, R.drawable.error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.requestParamKey, param);

                    return params;
                }
            };

            // One retry with multiplier 1.0 means at most two attempts. Volley grows the timeout
            // by itself times the multiplier, so a 10000 ms timeout becomes 20000 ms for the
            // retry.
            int socketTimeout = AppConstants.REQUEST_TIMEOUT;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1, 1.0f);
            strReq.setRetryPolicy(policy);
            // This tag is the one that cancelAll in onResponse targets.
            AppController.getInstance().addToRequestQueue(strReq, "Send_Login");
        } catch (Exception e) {
            // Failures while building or queuing the request are only printed, with no alert or
            // callback.
            e.printStackTrace();
        }


    }
}
