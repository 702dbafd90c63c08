/*
 * Static helpers the screens call: one shared progress dialog, alerts routed to a tab parent when
 * there is one, connectivity and input checks, SOAP wrapping, date parsing, reads of cached tables
 * through AppDatabaseHelper, file save, open and encode, and the home menu tables. Background
 * requests report through AppConfig's status code, where "0" means success, and push their results
 * to the home page as local broadcasts on home_bal_update. Instance methods use this activity as
 * the Context and track the local receivers a screen registered, so they can all be released
 * together. The static fields are shared by every caller in the process.
 */
package com.norvalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.beans.OperatorService;
import com.norvalia.beans.CircleOperator;
import com.norvalia.beans.CustomerProfile;
import com.norvalia.beans.ItemRecord;
import com.norvalia.beans.ReportFilter;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.callback.ProofPickerCallback;
import com.norvalia.callbacks.NewsCallback;
import com.norvalia.listener.OnlineDetailListener;
import com.norvalia.request.NewsRequest;
import com.norvalia.request.OnlineDetailRequest;
import com.norvalia.request.TokenRequest;
import com.norvalia.request.TransactionRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The screens' common helpers: alerts, the one progress dialog, network and input checks, the SOAP
 * envelope, local lists read from AppDatabaseHelper, files, and the background requests that keep
 * the balance, news and device token up to date. Helpers that take a Context work from it alone,
 * so they can be called on a BasePage made with new.
 */
public class BasePage extends AppCompatActivity {

    /** Message of the last failed validateSmsPin. */
    public static String pinErrorMessage = "";
    /** Payment mode name to id (PaymentModeRequest, TopupRequest). */
    public static HashMap<String, Integer> resourceIdMap = new HashMap<>();
    /** Text of the news ticker. */
    public static String newsText = "";

    /**
     * At most one progress dialog exists at a time: showing a new one first dismisses the old one,
     * and dismissing nulls the field so a stale dialog is not touched again.
     */
    private static ProgressDialog progressDialog;
    /**
     * getCurrentTimestamp writes this pattern and parseDate tries it first, so a timestamp written
     * here reads back unchanged.
     */
    private static final String TIMESTAMP_FORMAT = "dd/MM/yyyy HH:mm:ss";
    /**
     * Order matters, because parseDate keeps the first pattern that parses and
     * DateFormat.parse(String) may stop before the end of the text. A date with a time, tried with
     * the date-only pattern, would lose its time, so the full forms come first.
     */
    private static final String[] DATE_FORMATS = {TIMESTAMP_FORMAT, "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy"};

    /**
     * Receivers registered through registerLocalReceiver on this instance, each listed once, so
     * unregisterReceivers can drop them all.
     */
    private final ArrayList<BroadcastReceiver> localReceivers = new ArrayList<>();

    /** A child of a TabActivity cannot hold a dialog window; its parent can. */
    protected static Context dialogContext(Context context) {
        // getParent is non-null only for an activity embedded in another one. Any other Context,
        // including one that is not an Activity, is used as it is.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            return ((Activity) context).getParent();
        }
        return context;
    }

    public static void showAlertDialog(Context context, String message, int drawableId) {
        // show can throw, for instance a BadTokenException when the activity's window is gone. The
        // exception is printed and no dialog appears.
        try {
            new AlertDialog.Builder(dialogContext(context))
                    .setTitle(R.string.app_name)
                    .setIcon(drawableId)
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the same dialog as showAlertDialog.
     */
    public static void showMessage(Context context, String message, int drawableId) {
        showAlertDialog(context, message, drawableId);
    }

    public static void showProgressDialog(Context context) {
        // Any dialog still showing is dismissed first, so two never stack and the old one is not
        // left open.
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(dialogContext(context));
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so Back does not close it. Every path a caller takes must end in
            // dismissProgressDialog, or the screen stays blocked.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed show leaves the field null, so a later dismiss has nothing to do.
            progressDialog = null;
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw once the dialog's activity is gone. The field is cleared either
            // way.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * closeProgressDialog and onPauseCleanup below only dismiss the progress dialog.
     */
    public static void closeProgressDialog() {
        dismissProgressDialog();
    }

    public static void onPauseCleanup() {
        dismissProgressDialog();
    }

    public static boolean isNetworkConnected(Context context) {
        // getSystemService can return null, and no active network also gives false. A connected
        // network does not prove the server can be reached.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInternetAvailable(Context context) {
        // Same test as isNetworkConnected; nothing is sent to check real internet access.
        return isNetworkConnected(context);
    }

    public static boolean isValidEmail(String email) {
        // A null address gives false instead of a NullPointerException from the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Checks a typed SMS pin against the one the login returned; on failure pinErrorMessage says why. */
    public static boolean validateSmsPin(String pin) {
        // An empty pin and a wrong pin get different messages. The caller shows pinErrorMessage
        // after a false result.
        if (pin == null || pin.length() == 0) {
            pinErrorMessage = "Please enter SMS pin";
            return false;
        }
        // The pin must equal AppConfig.getMerchantId() exactly, case and spaces included.
        if (!pin.equals(AppConfig.getMerchantId())) {
            pinErrorMessage = "Invalid SMS pin";
            return false;
        }
        return true;
    }

    /** Months count from 1. The range must not run backwards. */
    public static boolean validateDateRange(Context context, int fromMonth, int fromYear, int fromDay,
                                            int toMonth, int toYear, int toDay, String mode) {
        // clear zeroes the time fields, so only the dates are compared. Calendar counts months
        // from 0, hence the minus one: fromMonth 3 sets Calendar month 2, which is March.
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(fromYear, fromMonth - 1, fromDay);
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(toYear, toMonth - 1, toDay);
        // after is strict, so a range whose from and to dates are the same passes.
        if (from.after(to)) {
            showAlertDialog(context, "From date must not be after To date", R.drawable.error);
            return false;
        }
        return true;
    }

    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus is null when no view has focus, and then nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Wraps an MRREQ request in the SOAP 1.2 body of the service's web method. */
    public static String buildSoapEnvelope(String xml, String method) {
        // & is escaped first, so the &amp; inside the &lt; and &gt; produced next is not escaped
        // again. For example "<a>&</a>" becomes "&lt;a&gt;&amp;&lt;/a&gt;", and the request then
        // sits as text inside sRequest.
        String request = xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // method is used unescaped as an element name, so it must be a plain XML name.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + " xmlns=\"http://tempuri.org/\"><sRequest>" + request
                + "</sRequest></" + method + "></soap12:Body></soap12:Envelope>";
    }

    /** The alert text for a failed request, prefixed by the request's numeric tag. */
    public static String buildErrorMessage(Context context, String tag, VolleyError error) {
        int messageId;
        // Timeout and connection errors ask the user to check the internet. Auth and server errors
        // get the inconvenience text, and anything else, such as a parse error, gets the generic
        // one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
            messageId = R.string.checkinternet;
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
            messageId = R.string.inconvinience;
        } else {
            messageId = R.string.error_occured;
        }
        // Two spaces separate the tag from the text, so tag "12" gives "12  " followed by the
        // message.
        return tag + "  " + context.getResources().getString(messageId);
    }

    public static String getCurrentTimestamp() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
    }

    /** Reads getCurrentTimestamp's form (and the server's dates); an unreadable time is now. */
    public static Date parseDate(String text) {
        // Null text goes straight to the fallback.
        if (text != null) {
            for (String format : DATE_FORMATS) {
                try {
                    // The text is trimmed first. A ParseException only means this pattern did not
                    // fit, and the loop tries the next one.
                    return new SimpleDateFormat(format, Locale.US).parse(text.trim());
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        // Callers cannot tell an unreadable date from the current time.
        return new Date();
    }

    /**
     * Shows the balance on the home page: with isNotification the one a push message brought
     * (AppConfig.updateBalanceText), otherwise a fresh one from the server (GetBalance).
     */
    public static void sendBalanceUpdate(final Context context, boolean isNotification) {
        // The push has already delivered the balance, so no request is made. The broadcast marks
        // it as the notification case.
        if (isNotification) {
            broadcastBalance(context, true);
            return;
        }
        new TransactionRequest(context, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Only status "0" sends the update; any other outcome leaves the home page
                // unchanged.
                if ("0".equals(AppConfig.getStatusCode())) {
                    broadcastBalance(context, false);
                }
            }
        }, "", 0, 0, "", "", "BALANCE", "DISCOUNT", "FALSE").execute("GetBalance");
    }

    private static void broadcastBalance(Context context, boolean isNotification) {
        // One action carries both balance and news; the isBal or isNews extra tells the receiver
        // which one it got.
        Intent intent = new Intent("home_bal_update");
        intent.putExtra("isBal", true);
        intent.putExtra("isNotification", isNotification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Loads the news (GetNewsList) into newsText and the home page's ticker. */
    public static void fetchNews(final Context context) {
        // newsText is replaced only on success, so after a failure it keeps the last news that
        // loaded.
        new NewsRequest(context, new NewsCallback() {
            @Override
            public void onSuccess(String news) {
                if ("0".equals(AppConfig.getStatusCode())) {
                    newsText = news;
                    Intent intent = new Intent("home_bal_update");
                    intent.putExtra("isNews", true);
                    intent.putExtra("news", news);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }).execute("GetNewsList");
    }

    /** Loads the last recharges (GetLastRecharge) and shows them in a LastRechargeDialog. */
    public static void fetchLastRecharge(final Context context) {
        // Without a connection no request is sent, and the user is told to check the internet.
        if (!isNetworkConnected(context)) {
            showAlertDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        new OnlineDetailRequest(context, new OnlineDetailListener() {
            @Override
            public void onResult(ArrayList<ReportFilter> rows) {
                // Any status other than "0" shows AppConfig.getLoginId() as the alert text.
                if (!"0".equals(AppConfig.getStatusCode())) {
                    showAlertDialog(context, AppConfig.getLoginId(), R.drawable.error);
                } else if (context instanceof Activity) {
                    new LastRechargeDialog().show(((Activity) context).getFragmentManager(), "LastRecharge");
                }
            }
        }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE")
                .loadDetails("GetLastRecharge");
    }

    /**
     * openRechargeStatus and showRechargeStatus both only call fetchLastRecharge.
     */
    public static void openRechargeStatus(Context context) {
        fetchLastRecharge(context);
    }

    public static void showRechargeStatus(Context context) {
        fetchLastRecharge(context);
    }

    /** Registers the device's push token with the server (MDI) and records whether it was taken. */
    public static void syncDeviceMapping(final Context context, final SessionManage sessionManager,
                                         final boolean showResult, boolean showProgress) {
        // The token is read before the request, and this same value is saved in AppConfig once the
        // server takes it.
        final String token = sessionManager.getToken();
        new TokenRequest(context, new ResponseCallback() {
            @Override
            public void onResponse(String message) {
                // The progress dialog is dismissed whatever the outcome, and setTokenStatus
                // records false whenever the status is not "0".
                dismissProgressDialog();
                boolean taken = "0".equals(AppConfig.getStatusCode());
                sessionManager.setTokenStatus(taken);
                if (taken) {
                    AppConfig.setDeviceToken(token);
                }
                // showResult decides only whether the server's message is shown; the status is
                // saved either way.
                if (showResult) {
                    showAlertDialog(context, message, taken ? R.drawable.success : R.drawable.error);
                }
            }
        }, token).requestToken("UpdateDeviceID", showProgress);
    }

    /** Lets the user pick one of the items; the host screen's openProofPicker gets its index. */
    public static void showSingleChoiceDialog(final Context context, CharSequence[] items) {
        // The context must implement ProofPickerCallback, or the cast throws ClassCastException
        // when an item is picked.
        showSingleChoiceDialog(context, R.string.app_name, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ProofPickerCallback) context).openProofPicker(which);
            }
        });
    }

    /** Lists the items under the title; onPick gets the index of the one picked. */
    public static void showSingleChoiceDialog(Context context, int title, CharSequence[] items,
                                              DialogInterface.OnClickListener onPick) {
        // setItems closes the dialog as soon as an item is tapped and passes its index to onPick.
        new AlertDialog.Builder(dialogContext(context)).setTitle(title).setItems(items, onPick).show();
    }

    public void registerLocalReceiver(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // Unregistering first turns a repeated call into a replacement rather than a second
        // registration, so each broadcast reaches the receiver once.
        manager.unregisterReceiver(receiver);
        manager.registerReceiver(receiver, new IntentFilter(action));
        // The list keeps each receiver once, matching its single registration.
        if (!localReceivers.contains(receiver)) {
            localReceivers.add(receiver);
        }
    }

    public void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // Removing a receiver that is not listed is harmless.
        localReceivers.remove(receiver);
    }

    /** Unregisters every receiver this screen registered with registerLocalReceiver. */
    public void unregisterReceivers() {
        // The list is cleared afterwards, so a second call does nothing.
        for (BroadcastReceiver receiver : localReceivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        localReceivers.clear();
    }

    /** The last ten digits of the phone number of a contact picked with ACTION_PICK. */
    public String getContactNumber(Intent data) {
        String number = "";
        // A null cursor or a cursor with no row leaves the number empty.
        Cursor contact = getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (contact != null) {
            if (contact.moveToFirst() && contact.getString(0) != null) {
                // Every run of digits is joined, so spaces, dashes, brackets and a leading + are
                // dropped: "+1 (555) 010-2030" gives "15550102030".
                Matcher matcher = Pattern.compile("\\d+").matcher(contact.getString(0));
                while (matcher.find()) {
                    number = number + matcher.group();
                }
            }
            contact.close();
        }
        // Only the last ten digits are kept, which drops a country code: "15550102030" becomes
        // "5550102030". Shorter numbers come back as they are, and may be empty.
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }

    /**
     * The operators of one service type (GetServiceList rows), after a "Select" row at position 0.
     * serviceType holds the operator's logo drawable name, logoPrefix ("pr", "po", "d") + OperatorID.
     */
    public static ArrayList<OperatorService> getOperatorList(Context context, String serviceType, String logoPrefix) {
        // A non-null logoPrefix makes serviceType hold the drawable name that OperatorImageAdapter
        // looks up.
        return readServices(context, "ServiceType = ?", new String[]{serviceType}, logoPrefix);
    }

    /** The services of one service type and service mode (0 = offline), after a "Select" row. */
    public ArrayList<OperatorService> getServiceList(String serviceType, int serviceMode) {
        // A null prefix keeps the stored ServiceType column in serviceType.
        return readServices(this, "ServiceType = ? AND ServiceMode = ?",
                new String[]{serviceType, String.valueOf(serviceMode)}, null);
    }

    private static ArrayList<OperatorService> readServices(Context context, String selection, String[] args, String logoPrefix) {
        ArrayList<OperatorService> services = new ArrayList<>();
        // The Select row has empty ids, so a caller can tell position 0 from a real choice. Its
        // service mode, plan link and serviceType are not set here.
        OperatorService select = new OperatorService();
        select.setServiceName("Select");
        select.setSmsCode("");
        select.setOperatorId("");
        select.setServiceId("");
        services.add(select);
        AppDatabaseHelper helper = new AppDatabaseHelper(context);
        // Rows are ordered by rowid, so the list comes back in a fixed order after the Select row.
        Cursor cursor = helper.getReadableDatabase().query(AppDatabaseHelper.operatorListTable, null,
                selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            OperatorService service = new OperatorService();
            // getColumnIndex gives -1 for a missing column and getString then throws, so the table
            // must have each of these columns.
            service.setServiceId(cursor.getString(cursor.getColumnIndex("ServiceID")));
            service.setServiceName(cursor.getString(cursor.getColumnIndex("ServiceName")));
            service.setSmsCode(cursor.getString(cursor.getColumnIndex("SMSCode")));
            service.setOperatorId(cursor.getString(cursor.getColumnIndex("OperatorID")));
            service.setServiceMode(cursor.getString(cursor.getColumnIndex("ServiceMode")));
            service.setPlanLink(cursor.getString(cursor.getColumnIndex("Link")));
            // With a prefix the name is built from it: prefix "pr" and OperatorID "12" give
            // "pr12".
            service.setServiceType(logoPrefix == null ? cursor.getString(cursor.getColumnIndex("ServiceType"))
                    : logoPrefix + service.getOperatorId());
            services.add(service);
        }
        // Cursor and helper are closed before returning; the returned objects hold copied strings
        // and do not depend on the cursor.
        cursor.close();
        helper.close();
        return services;
    }

    /** Id and name rows of a stored list (patterns, groups): circle and type the id, operator and name the name. */
    public static ArrayList<CircleOperator> getContactList(Context context, String table, String idColumn, String nameColumn) {
        // Unlike readServices, no Select row is added.
        ArrayList<CircleOperator> items = new ArrayList<>();
        AppDatabaseHelper helper = new AppDatabaseHelper(context);
        Cursor cursor = helper.getReadableDatabase().query(table, new String[]{idColumn, nameColumn},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            CircleOperator item = new CircleOperator();
            // Column 0 fills both circle and type, and column 1 fills both operator and name, so
            // either pair of getters gives the same id and name.
            item.setCircle(cursor.getString(0));
            item.setType(cursor.getString(0));
            item.setOperator(cursor.getString(1));
            item.setName(cursor.getString(1));
            items.add(item);
        }
        cursor.close();
        helper.close();
        return items;
    }

    /**
     * Returns the same rows as getContactList.
     */
    public static ArrayList<CircleOperator> getNameNumberList(Context context, String table, String idColumn, String nameColumn) {
        return getContactList(context, table, idColumn, nameColumn);
    }

    /** Members (from GetMemberList) whose firm, mobile number or member code contains the text. */
    public static ArrayList<ItemRecord> getFirmList(Context context, String text) {
        ArrayList<ItemRecord> firms = new ArrayList<>();
        // text goes into the LIKE pattern as it is, so % or _ in it act as wildcards. An empty
        // text matches every row with at least one non-null field.
        String like = "%" + text + "%";
        AppDatabaseHelper helper = new AppDatabaseHelper(context);
        Cursor cursor = helper.getReadableDatabase().query(AppDatabaseHelper.childUserTable,
                new String[]{"FirmName", "MobileNo", "MemberCode"},
                "FirmName LIKE ? OR MobileNo LIKE ? OR MemberCode LIKE ?", new String[]{like, like, like},
                null, null, "rowid");
        while (cursor.moveToNext()) {
            ItemRecord firm = new ItemRecord();
            // name gets FirmName, category gets MobileNo and code gets MemberCode.
            firm.setName(cursor.getString(0));
            firm.setCategory(cursor.getString(1));
            firm.setCode(cursor.getString(2));
            firms.add(firm);
        }
        cursor.close();
        helper.close();
        return firms;
    }

    /** The members stored by the last GetMemberList, filled as MemberListRequest fills them. */
    public ArrayList<CustomerProfile> loadMemberList() {
        ArrayList<CustomerProfile> members = new ArrayList<>();
        AppDatabaseHelper helper = new AppDatabaseHelper(this);
        Cursor cursor = helper.queryTable(AppDatabaseHelper.childUserTable);
        while (cursor.moveToNext()) {
            CustomerProfile member = new CustomerProfile();
            // Fields are filled from columns other than their names suggest: mobile holds
            // MemberName, email MobileNo, address Commission, city Balance, pincode MemberID,
            // state MemberCode and status DmrBalance. Readers must follow this mapping.
            member.setName(cursor.getString(cursor.getColumnIndex("FirmName")));
            member.setMobile(cursor.getString(cursor.getColumnIndex("MemberName")));
            member.setEmail(cursor.getString(cursor.getColumnIndex("MobileNo")));
            member.setAddress(cursor.getString(cursor.getColumnIndex("Commission")));
            member.setCity(cursor.getString(cursor.getColumnIndex("Balance")));
            member.setPincode(cursor.getString(cursor.getColumnIndex("MemberID")));
            member.setState(cursor.getString(cursor.getColumnIndex("MemberCode")));
            member.setStatus(cursor.getString(cursor.getColumnIndex("DmrBalance")));
            members.add(member);
        }
        cursor.close();
        helper.close();
        return members;
    }

    /**
     * Returns the same list as loadMemberList.
     */
    public ArrayList<CustomerProfile> getMemberList() {
        return loadMemberList();
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes base64 file content sent by the server to &lt;storage&gt;/&lt;app name&gt;/fileName (fileType,
     * e.g. ".jpeg", is added when the name has no extension). Returns null when it cannot be written.
     */
    public static File saveImageFile(String data, String fileName, String fileType) {
        // When external storage is not mounted, the data directory is used instead.
        File storage = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        // The folder is named by AppSession.getToken(). mkdirs' result is ignored, so a missing
        // folder surfaces as the IOException caught below, and the method returns null.
        File dir = new File(storage.getAbsoluteFile() + "/" + AppSession.getToken());
        dir.mkdirs();
        // A name with any dot is kept as it is, so "a.b" gets no fileType, while "receipt" with
        // ".jpeg" becomes "receipt.jpeg".
        File file = new File(dir, fileName.contains(".") ? fileName : fileName + fileType);
        try (OutputStream out = new FileOutputStream(file)) {
            // Base64.decode throws IllegalArgumentException on bad input; that is caught together
            // with the IO errors and also gives null.
            out.write(Base64.decode(data, Base64.DEFAULT));
            return file;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens a saved file in an app that shows its type. */
    public static void openFile(File file, Context context) {
        Uri uri = Uri.fromFile(file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a Context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app for the type, startActivity throws, and the user gets an alert instead
            // of a crash.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialog(context, "No application can open " + file.getName(), R.drawable.error);
        }
    }

    /**
     * quality goes to Bitmap.compress, which ignores it for lossless PNG.
     */
    public static String encodeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // NO_WRAP yields the whole base64 text on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The whole file is read into memory before encoding; try-with-resources closes the stream
     * even when reading fails.
     */
    public static String encodeFileToBase64(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        }
    }

    /** A readable file path for a picked document: the file itself, or a copy in the cache. */
    public static String getRealPathFromUri(Uri uri, Context context) throws IOException {
        // A file uri already has a readable path. Any other scheme is copied into the cache under
        // its file name, overwriting an earlier copy with the same name.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy is named through getFileName, which always returns a non-null name.
        File copy = new File(context.getCacheDir(), getFileName(uri, context));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            out.write(readAll(in));
        }
        return copy.getPath();
    }

    public static String getFileName(Uri uri, Context context) {
        String name = null;
        // Only content uris have a display name to query.
        if (uri != null && "content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // Falls back to the last path segment, and then to proof_ plus the current milliseconds,
        // so the name is never null.
        if (name == null && uri != null) {
            name = uri.getLastPathSegment();
        }
        return name != null ? name : "proof_" + System.currentTimeMillis();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8 KiB chunks until read returns -1.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // Home menu entries for LoginPage: labels, the MRIGHTS codes that grant them and their icons.
    // 201-214 and 301-314 are the menus two and one levels below the retailer level, 401-421 the
    // retailer's services; the three themes change the services' icons.

    private static final int[] MEMBER_MENU_LABELS = {R.string.txt_topup, R.string.txt_mdebit,
            R.string.txt_Registration, R.string.txt_voucher, R.string.txt_vouchersummary,
            R.string.topuprequestlist, R.string.topuprequest, R.string.txt_reports, R.string.txt_complaint,
            R.string.txt_complaint_status, R.string.trnstatus, R.string.setting, 0, R.string.redeem};

    /**
     * SERVICE_LABELS has 21 entries, one per code from 401 to 421 and one per icon in
     * getServiceIcons and in each theme array. All of these must keep the same length and order.
     */
    private static final int[] SERVICE_LABELS = {R.string.lbl_prepaid, R.string.lbl_postpaid, R.string.lbl_dth,
            R.string.dth_activation, R.string.offlineservices, R.string.txt_reports, R.string.trnstatus,
            R.string.txt_complaint, R.string.txt_complaint_status, R.string.topuprequest, R.string.redeem, 0,
            R.string.setting, R.string.mtransfer, R.string.bus_st, R.string.bus_private, R.string.flightbooking,
            R.string.hotelbooking, R.string.irctc_booking, R.string.movie_booking, R.string.ecommerce};

    /** Labels from resources; 0 stands for the chat entry, labelled with AppConfig.getChatLabel(). */
    private static String[] labels(Context context, int[] ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Index 11 here and index 12 of MEMBER_MENU_LABELS are 0, so the chat label is read
            // from AppConfig on each call.
            names[i] = ids[i] == 0 ? AppConfig.getChatLabel() : context.getResources().getString(ids[i]);
        }
        return names;
    }

    private static String[] codes(int first, int count) {
        // codes(401, 21) gives "401" through "421", one per service label.
        String[] codes = new String[count];
        for (int i = 0; i < count; i++) {
            codes[i] = String.valueOf(first + i);
        }
        return codes;
    }

    /**
     * Both lower-level menus use the same 14 labels, lined up with getMenuIcons, where index 12 is
     * the chat icon.
     */
    public static String[] getNames201To214(Context context) {
        return labels(context, MEMBER_MENU_LABELS);
    }

    public static String[] getNames301To314(Context context) {
        return labels(context, MEMBER_MENU_LABELS);
    }

    public static String[] getServiceNames(Context context) {
        return labels(context, SERVICE_LABELS);
    }

    /**
     * 201 to 214 and 301 to 314 are each 14 codes, one per label of MEMBER_MENU_LABELS.
     */
    public static String[] getCodes201To214() {
        return codes(201, 14);
    }

    public static String[] getCodes301To314() {
        return codes(301, 14);
    }

    /**
     * 21 codes, one per entry of SERVICE_LABELS.
     */
    public static String[] getCodes401To421() {
        return codes(401, 21);
    }

    public static int[] getMenuIcons() {
        // A new array is made on each call, so a caller may change it without affecting other
        // callers.
        return new int[]{R.drawable.topup, R.drawable.memberdebit, R.drawable.registration, R.drawable.voucher,
                R.drawable.voucher_summary, R.drawable.topuprequestlist, R.drawable.wallet, R.drawable.reports,
                R.drawable.complaint_registration, R.drawable.complaint_status, R.drawable.trnstatus,
                R.drawable.setting, R.drawable.chat, R.drawable.refund};
    }

    public static int[] getServiceIcons() {
        // The bus icon appears twice, once for each bus label, and the dth icon lines up with the
        // dth label.
        return new int[]{R.drawable.prepaid, R.drawable.postpaid, R.drawable.dth, R.drawable.dth_activation,
                R.drawable.offlineservices, R.drawable.reports, R.drawable.trnstatus, R.drawable.complaint_registration,
                R.drawable.complaint_status, R.drawable.wallet, R.drawable.refund, R.drawable.chat, R.drawable.setting,
                R.drawable.moneytransfer, R.drawable.bus, R.drawable.bus, R.drawable.flight, R.drawable.hotel,
                R.drawable.irctc, R.drawable.movie_booking, R.drawable.ecommerce};
    }

    public static int[] getMenuIconsTheme1() {
        // Same positions as getServiceIcons. The dth and bus icons each fill two slots, and the
        // last three entries are the default icons in every theme.
        return new int[]{R.drawable.theme1_prepaid_rtlr, R.drawable.theme1_postpaid_rtlr, R.drawable.theme1_dth_rtlr,
                R.drawable.theme1_dth_rtlr, R.drawable.theme1_offlineservices_rtlr, R.drawable.theme1_report_rtlr,
                R.drawable.theme1_trnstatus_rtlr, R.drawable.theme1_complaint_entry_rtlr,
                R.drawable.theme1_complaint_status_rtlr, R.drawable.theme1_topuprequest, R.drawable.theme1_redeem,
                R.drawable.theme1_chat, R.drawable.theme1_setting_rtlr, R.drawable.theme1_moneytransfer_rtlr,
                R.drawable.theme1_bus_rtlr, R.drawable.theme1_bus_rtlr, R.drawable.theme1_flight_rtlr,
                R.drawable.theme1_hotel_rtlr, R.drawable.irctc, R.drawable.movie_booking, R.drawable.ecommerce};
    }

    public static int[] getMenuIconsTheme2() {
        // Second theme, with the same positions as the first.
        return new int[]{R.drawable.theme2_prepaid_rtlr, R.drawable.theme2_postpaid_rtlr, R.drawable.theme2_dth_rtlr,
                R.drawable.theme2_dth_rtlr, R.drawable.theme2_offlineservices_rtlr, R.drawable.theme2_report_rtlr,
                R.drawable.theme2_trnstatus_rtlr, R.drawable.theme2_complaint_entry_rtlr,
                R.drawable.theme2_complaint_status_rtlr, R.drawable.theme2_topuprequest, R.drawable.theme2_redeem,
                R.drawable.theme2_chat, R.drawable.theme2_setting_rtlr, R.drawable.theme2_moneytransfer_rtlr,
                R.drawable.theme2_bus_rtlr, R.drawable.theme2_bus_rtlr, R.drawable.theme2_flight_rtlr,
                R.drawable.theme2_hotel_rtlr, R.drawable.irctc, R.drawable.movie_booking, R.drawable.ecommerce};
    }

    public static int[] getMenuIconsTheme3() {
        // Third theme, with the same positions as the first.
        return new int[]{R.drawable.theme3_prepaid_rtlr, R.drawable.theme3_postpaid_rtlr, R.drawable.theme3_dth_rtlr,
                R.drawable.theme3_dth_rtlr, R.drawable.theme3_offlineservices_rtlr, R.drawable.theme3_report_rtlr,
                R.drawable.theme3_trnstatus_rtlr, R.drawable.theme3_complaint_entry_rtlr,
                R.drawable.theme3_complaint_status_rtlr, R.drawable.theme3_topuprequest, R.drawable.theme3_redeem,
                R.drawable.theme3_chat, R.drawable.theme3_setting_rtlr, R.drawable.theme3_moneytransfer_rtlr,
                R.drawable.theme3_bus_rtlr, R.drawable.theme3_bus_rtlr, R.drawable.theme3_flight_rtlr,
                R.drawable.theme3_hotel_rtlr, R.drawable.irctc, R.drawable.movie_booking, R.drawable.ecommerce};
    }
}
