/*
 * Downloads a receipt file for an order over a SOAP POST, writes it to storage and hands the File
 * to a FileCallback. load picks the request by action name and calls sendRequest; the reply
 * carries a file name, type and Base64 content, which is saved at once when storage write
 * permission is granted. Without that permission, joinScreen adds this object to the screen and
 * asks for it, and onRequestPermissionsResult later saves the file, calls the callback and removes
 * the object again. isAdded() tells the reply handler which of the two paths owns the callback.
 */
package com.norvalia.request;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.callbacks.FileCallback;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a receipt and saves it. Where storage permission must first be asked for, it joins the screen as a
 * fragment without a view, so that the screen hands the answer on to its onRequestPermissionsResult.
 */
public class ReceiptRequest extends android.support.v4.app.Fragment {

    private Context context;
    /**
     * Base64 content of the last received file, kept so onRequestPermissionsResult can save it
     * after the permission answer.
     */
    private String fileData;
    public static String receiptType;
    /**
     * Set from the reply and, like fileType, static and so shared by every instance;
     * onRequestPermissionsResult reads both back.
     */
    public static String fileName;
    public static String fileType;
    public static String requestPayload;
    public static String receiptRequest;
    public static String responseText = "";
    /**
     * Service number shown in logs and error alerts.
     */
    final String serviceCode = "252";
    public static String orderId;

    JSONObject mrResponse;
    JSONObject jsonResponse;
    /**
     * Null until a save succeeds; the callback gets null when the status is not "0" or the file
     * type is neither an image nor a PDF.
     */
    File savedFile = null;

    BasePage page;
    FileCallback listener;

    /**
     * orderId is stored statically and read by sendRequest.
     */
    public ReceiptRequest(Context context, FileCallback callback, String orderId) {
        this.context = context;
        this.listener = callback;
        ReceiptRequest.orderId = orderId;
    }

    /**
     * Writes the decoded content into a folder named by AppSession.getToken(), under external
     * storage when it is mounted and else under the data directory, replacing any file of the same
     * name.
     */
    private File saveFile(String fileData) throws IOException {
        long timestamp = System.currentTimeMillis();

        byte[] tmpBuffer = null;
        // Flag 0 is Base64.DEFAULT.
        if (fileData != null)
            tmpBuffer =  Base64.decode(fileData, 0);


        File sdDataFolder = null;

        if (page.isExternalStorageMounted()) {
            sdDataFolder = Environment.getExternalStorageDirectory();
        } else {
            sdDataFolder = Environment.getDataDirectory();
        }

        File dir = new File(sdDataFolder.getAbsoluteFile() + "/" +
                AppSession.getToken());

        // Have the object build the directory structure, if needed.
        if (!dir.exists()) {
            // mkdirs is tried a second time if the first call fails; if both fail, opening the
            // stream below throws FileNotFoundException, an IOException.
            if (!dir.mkdirs()) {
                dir.mkdirs();
            }
        }

        // Delete a previous copy of the file
        File saveFile = new File(dir, fileName);
        // The name comes from the reply, so the target must resolve inside dir: "receipt.pdf"
        // passes, while "../x.pdf" resolves to the parent folder and throws.
        if (!isInsideFolder(dir, saveFile)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        if(saveFile.exists()) {
            saveFile.delete();
        }

        // Writes all bytes, then flushes and closes; an IOException goes to the caller's catch,
        // which shows the 252 alert.
        FileOutputStream fOut = new FileOutputStream(saveFile);
        fOut.write(tmpBuffer);
        fOut.flush();
        fOut.close();

        return saveFile;
    }

    /**
     * True only when file's canonical path starts with folder's canonical path plus a separator.
     * With folder /d/tok, file /d/tok/a.pdf passes; /d/tok2/a.pdf fails thanks to the separator,
     * and so does the folder itself, as for an empty name.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Adds this object to the screen as a fragment with no view; the context must be a
     * FragmentActivity. commitNow adds it before returning, so requestPermissions, which needs the
     * fragment attached, can follow at once, and isAdded() is already true at the check after the
     * save.
     */
    private void joinScreen() {
        setRetainInstance(true); // kept, not rebuilt, if the screen turns while the permission is asked
        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(this, null).commitNow();
    }

    /**
     * Entry point: action is both the receipt kind and the SOAP method name, and the BasePage made
     * here owns the progress dialog closed in the reply paths.
     */
    public void load(String action) {
        receiptType = action;

        page = new BasePage();

        page.showProgressDialog(context);

        sendRequest();
    }

    protected void sendRequest() {


        // Only these two action names set receiptRequest, sending GTRR or OFFTRNREC with the
        // static orderId.
        switch (receiptType) {
            case "GetTopupRequestReceipt":
                receiptRequest = RechargeRequestBuilder.buildOrderStatusRequest("GTRR", orderId);
                break;
            case "GetOfflineTransactionReceipt":
                receiptRequest = RechargeRequestBuilder.buildOrderStatusRequest("OFFTRNREC", orderId);
                break;
        }

        requestPayload = page.buildSoapEnvelope(receiptRequest, receiptType);

        try {
            String URL = AppSession.getMobile() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(serviceCode, response.toString());
                            // Cancels pending requests queued under TrnStatus_Req, this request's
                            // own tag.
                            AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");


                            responseText = response;

                            String subresponse = "";
                            String messageStr;

                            if (responseText != null && !responseText.isEmpty()) {

                                try {

                                    // The JSON is cut from the first { to the last }, and
                                    // subresponse is then reused for STCODE; with no brace,
                                    // substring throws and the general catch shows the 252 alert.
                                    subresponse = responseText.substring(responseText.indexOf("{"), (responseText.lastIndexOf("}") + 1));
                                    jsonResponse = new JSONObject(subresponse);
                                    Log.d("jsonObject  group2", "" + jsonResponse);

                                    mrResponse = jsonResponse.getJSONObject("MRRESP");
                                    subresponse = mrResponse.getString("STCODE");
                                    AppConfig.setStatusCode(subresponse);

                                    if (subresponse.equals("0")) {
                                        // On "0", STMSG holds FN (file name), FT (the type, dot
                                        // included) and FI (Base64 content).
                                        JSONObject actDetails = mrResponse.getJSONObject("STMSG");

                                        fileName = actDetails.getString("FN");
                                        fileType = actDetails.getString("FT");
                                        fileData = actDetails.getString("FI");

                                        // Image types are compared without regard to case and
                                        // saved through BasePage.saveImageFile; .pdf goes to
                                        // saveFile; any other type saves nothing.
                                        if(fileType.equalsIgnoreCase(".jpeg") || fileType.equalsIgnoreCase(".jpg")
                                                || fileType.equalsIgnoreCase(".png")) {

                                            try {
                                                // Without write permission the save waits: request
                                                // code 1 marks an image and 2 a PDF, and
                                                // onRequestPermissionsResult chooses the save by
                                                // that code.
                                                boolean hasPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                                                if (!hasPermission) {
                                                    // joinScreen must come first, because
                                                    // requestPermissions is the fragment's own method
                                                    // and needs it attached.
                                                    joinScreen();
                                                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        requestPermissions(
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                1);
                                                    } else {

                                                        requestPermissions(
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                1);
                                                    }
                                                } else {
                                                    savedFile = page.saveImageFile(fileData, fileName, fileType);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                // A failed image save shows the alert; the dialog is
                                                // still closed and the callback still runs below
                                                // with savedFile as it was.
                                                page.showAlertDialog(context, serviceCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                            }

                                        } else if(fileType.equalsIgnoreCase(".pdf")) {
                                            try {
                                                boolean hasPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                                                if (!hasPermission) {
                                                    joinScreen();
                                                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        requestPermissions(
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                2);
                                                    } else {

                                                        requestPermissions(
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                2);
                                                    }
                                                } else {
                                                    // saveFile may throw on a name outside the folder or
                                                    // a failed write, which lands in the catch just
                                                    // below.
                                                    savedFile = saveFile(fileData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                BasePage.showAlertDialog(context, serviceCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                            }
                                        }

                                    } else {
                                        // A non-zero status carries a message text in STMSG, kept
                                        // through AppConfig.setLoginId.
                                        messageStr = mrResponse.getString("STMSG");
                                        AppConfig.setLoginId(messageStr);
                                    }

                                    // The dialog closes here even while a permission request is
                                    // still pending.
                                    page.dismissProgressDialog();


                                    // joinScreen is the only place this object is added, and
                                    // commitNow makes that visible here at once.
                                    if (!isAdded()) { // else onRequestPermissionsResult hands the file on
                                        listener.onFileReady(savedFile);
                                    }

                                } catch (JSONException e) {
                                    // JSON errors and any other exception end the same way: dialog
                                    // closed, 252 alert, no callback.
                                    e.printStackTrace(); Crashlytics.logException(e);
                                    page.dismissProgressDialog();
                                    BasePage.showAlertDialog(
                                                    context,
                                                    serviceCode + "  "
                                                            + context.getResources().getString(
                                                            R.string.error_occured),
                                                    R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);e.printStackTrace();
                                    page.dismissProgressDialog();
                                    BasePage.showAlertDialog(
                                            context,
                                            serviceCode + "  "
                                                    + context.getResources().getString(
                                                    R.string.error_occured),
                                            R.drawable.error);
                                }

                            } else {
                                // A null or empty body gets the same alert, with no callback.
                                page.dismissProgressDialog();
                                BasePage.showAlertDialog(context, serviceCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            com.android.volley.VolleyLog.d(serviceCode, "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            page.dismissProgressDialog();
                            // buildErrorMessage turns the VolleyError into the alert text under
                            // service 252.
                            String errorMessage = page.buildErrorMessage(context, serviceCode, error);
                            BasePage.showAlertDialog(context,
                                    errorMessage, R.drawable.error);

                        }
                    }
            ) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends the envelope built in sendRequest, in the default charset.
                    return requestPayload.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // Waits REQUEST_TIMEOUT milliseconds, retries once, and keeps the same timeout for the
            // retry.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                    AppConstants.REQUEST_TIMEOUT,
                    1,
                    1.0f));
            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, "TrnStatus_Req");
        } catch (Exception e) {
            e.printStackTrace(); Crashlytics.logException(e);
        }
    }


    /**
     * Reached through the screen for the request made in sendRequest. Only the first grant result
     * is checked, as one permission is asked for. On grant the file is saved from the fields kept
     * from the reply and the callback runs; on denial only an alert is shown and the callback is
     * not called.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: { // Image file
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Uses fileData, fileName and fileType stored by the reply handler;
                        // BasePage writes the image.
                        savedFile = page.saveImageFile(fileData, fileName, fileType);

                        page.dismissProgressDialog();
                        listener.onFileReady(savedFile);
                    } catch (Exception e) {
                        // A failed save shows the 252 alert without calling the callback.
                        BasePage.showAlertDialog(context, serviceCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showAlertDialog(context, "Permission Compulsary for Image Save", R.drawable.error);
                }
                break;
            }


            case 2: { // PDF Save
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Goes through saveFile, with the same folder and name check as the direct
                        // path.
                        savedFile = saveFile(fileData);

                        page.dismissProgressDialog();
                        listener.onFileReady(savedFile);
                    } catch (Exception e) {
                        BasePage.showAlertDialog(context, serviceCode + "  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showAlertDialog(context, "Permission Compulsary for PDF Save", R.drawable.error);
                }
                break;
            }

        }
        // Runs for every request code, so the object leaves the screen and a later reply's
        // isAdded() check is false again; commitAllowingStateLoss lets the removal go through even
        // after the screen's state is saved.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
