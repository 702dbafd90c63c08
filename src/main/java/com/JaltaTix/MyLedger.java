/*
 * Lets the user pick a from/to date range, asks a SOAP web service for the member ledger over that
 * range, and opens MyLedgerReport with the rows it gets back. The two date-picker callbacks update
 * the static date parts. The submit handler then reads them, checks the range, and either asks for
 * a wallet or calls loadLedger directly. loadLedger sends a SOAP envelope through the app-wide
 * request queue, and its response callback pulls the JSON out of the reply, stores the rows in
 * LedgerEntry's shared cache and only then starts the report screen, which reads that cache.
 * BaseActivity.selectedWallet is shared state: it is set to 1 on create, may change during wallet
 * selection and is reset to 1 after each parsed response.
 */
package com.JaltaTix;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.beans.AppSession;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.LedgerEntry;
import com.JaltaTix.crash.CrashReporter;
import com.JaltaTix.listener.PaymentCallback;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLedger extends  BaseActivity implements PaymentCallback{

    /**
     * The date parts are static, so every MyLedger instance shares them and they survive into a
     * recreated activity. Months are stored 1-based (January is 1), unlike Calendar and
     * DatePicker, which count from 0.
     */
    private static int fromDay = 0;
    private static int fromMonth = 0;
    private static int fromYear = 0;
    /**
     * Static view references that are reassigned in every onCreate, so the picker callbacks always
     * write to the views found most recently.
     */
    static TextView fromDateView = null;
    private static int toDay = 0;
    private static int toMonth = 0;
    private static int toYear = 0;
    static TextView toDateView = null;
    Button submitButton;
    Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    /**
     * fromDate and toDate hold the trimmed view texts taken at submit time and are the values
     * loadLedger sends. todayDate is the starting text of both views.
     */
    String fromDate, toDate,todayDate;
    Boolean isActive = true;


    /**
     * Closes any progress dialog still open from loadLedger when the screen leaves the foreground.
     */
    protected void onPause() {

        super.onPause();
        BasePage.dismissProgressDialog();
    }


    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.myledger);

        // Installs CrashReporter only when it is not already the default handler, so recreating
        // the screen does not wrap or replace an existing one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        android.support.v7.app.ActionBar mactionbar = getSupportActionBar();

        assert mactionbar != null;
        mactionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        mactionbar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_myledger) + "</font>"));

        // Each visit starts on wallet 1, so a wallet chosen earlier does not carry over.
        BaseActivity.selectedWallet=1;

        fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
        toDateView = (TextView) findViewById(R.id.setLedgerTodate);
        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);

        calendar = Calendar.getInstance();

        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the calendar month. For example, day 5
        // of March yields 2 + 1 = 3 and the text "5/3/" followed by the year.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Both ends default to today, so submitting without changes asks for a one-day range.
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        todayDate = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(todayDate);
        toDateView.setText(todayDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap and seeded with the last chosen date. The -1
                // at the end of the call turns the stored 1-based month back into DatePicker's
                // 0-based month.
                fromDatePicker = new DatePickerDialog(com.JaltaTix.MyLedger.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;

                        // The trailing space is removed by trim() at submit, so it never reaches
                        // the request.
                        fromDateView.setText(new StringBuilder().append(fromDay).append("/").append(fromMonth).append("/").append(fromYear)
                                .append(" "));

                    }
                }, fromYear, fromMonth-1, fromDay);
                fromDatePicker.show();
            }

        });

        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Works the same way as the from-date picker, but for the end of the range.
                toDatePicker = new DatePickerDialog(com.JaltaTix.MyLedger.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;

                        toDateView.setText(new StringBuilder().append(toDay).append("/").append(toMonth).append("/").append(toYear)
                                .append(" "));

                    }
                }, toYear, toMonth-1, toDay);
                toDatePicker.show();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCreate fills both views with today's date, so these empty checks only catch
                // text that has been cleared.
                if (fromDateView.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, getResources().getString(R.string.plsenterdate), R.drawable.error);



                } else if (toDateView.getText().toString().length() == 0) {

                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, getResources().getString(R.string.plsenterdate), R.drawable.error);



                } else {
                    fromDate = fromDateView.getText().toString().trim();
                    toDate = toDateView.getText().toString().trim();

                    // For each end the arguments go month, year, day, not the day-first order of
                    // the displayed text. Nothing is loaded unless the check returns true.
                    if (validateDateRange(com.JaltaTix.MyLedger.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate") == true) {
                        try {
                            // When getWalletCount() returns 2, the user chooses between two wallets
                            // through showWalletSelection instead of loading at once. Otherwise
                            // wallet 1 is forced and loaded directly.
                            if(AppConfig.getWalletCount()==2)
                            {
                                final CharSequence[] items = {"Regular Wallet", "DMR Wallet"};
                                showWalletSelection(com.JaltaTix.MyLedger.this, items);


                            }
                            else {
                                BaseActivity.selectedWallet=1;
                                loadLedger(BaseActivity.selectedWallet);
                            }

                        } catch (Exception e) {
                            // Exceptions from the wallet choice or from starting the load are only
                            // printed, and the screen stays as it was.
                            e.printStackTrace();
                        }
                    }

                }
            }
        });


    }

    /**
     * Sends the ledger request for fromDate, toDate and walletId, so the submit handler must have
     * set both dates first. The progress dialog shown here is closed by the response handlers or
     * by onPause.
     */
    private void loadLedger(final int walletId) {

        try {
            final String TAG = "MyLedger";
            showProgressDialog(com.JaltaTix.MyLedger.this);

            // RechargeRequestBuilder builds the request body with an empty third argument. The
            // body is then wrapped in a SOAP envelope for the GetMemberLedger operation.
            String ledgerRequest = RechargeRequestBuilder.buildLedgerRequest(fromDate, toDate,"",walletId);
            final String requestString = buildSoapEnvelope(ledgerRequest, "GetMemberLedger");

            // The request is created with two anonymous callbacks: the first receives the response
            // text and the second receives a failure.
            StringRequest strRequest = new StringRequest(Request.Method.POST, AppSession.getMobile() + "service.asmx",

                        new Response.Listener<String>()

                        {
                            @Override
                            public void onResponse(String response){
                                Log.d(TAG, response);
                                AppController.getInstance().getRequestQueue().cancelAll("MyLedger_Req");

                                JSONObject jsonObject;
                                try {
                                    // The reply is SOAP text with JSON inside, and cutting from
                                    // the first '{' to the last '}' isolates that JSON. For
                                    // example, <x>{"MRRESP":{...}}</x> gives {"MRRESP":{...}}. If
                                    // there is no brace, indexOf returns -1 and substring throws,
                                    // which is handled by the general catch below.
                                    String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    jsonObject = new JSONObject(json);

                                    Log.d("jsonObject", "" + jsonObject);

                                    jsonObject = jsonObject.getJSONObject("MRRESP");

                                    AppConfig.setStatusCode(jsonObject.getString("STCODE"));

                                    // A status of "0" leads to parsing STMSG and opening the
                                    // report. Any other code shows STMSG as an error alert.
                                    if (AppConfig.getStatusCode().equals("0")) {

                                        ArrayList<LedgerEntry> itemList = new ArrayList<>();

                                        JSONArray jsonArray;
                                        LedgerEntry obj;


                                        // STMSG holds a list of entries, a single entry or a plain message
                                        Object statusMessage = jsonObject.get("STMSG");
                                        // A JSONArray (several entries) and a JSONObject (one
                                        // entry) are both turned into the same list shape.
                                        if (statusMessage instanceof JSONArray) {
                                            jsonArray = jsonObject.getJSONArray("STMSG");


                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // jsonObject is reused for each entry, because the
                                                // outer MRRESP object is no longer needed once STMSG
                                                // has been read.
                                                jsonObject = jsonArray.getJSONObject(i);

                                                obj = new LedgerEntry();

                                                // LedgerEntry fields carry the ledger columns: date
                                                // holds TRNDATE, particulars PARTICULARS, credit CRAMT,
                                                // debit DRAMT and balance BALANCE. Whatever
                                                // displays these rows must read them back through
                                                // the matching getters.
                                                obj.setDate(jsonObject.getString("TRNDATE"));
                                                obj.setParticulars(jsonObject.getString("PARTICULARS"));
                                                obj.setCredit(jsonObject.getString("CRAMT"));
                                                obj.setDebit(jsonObject.getString("DRAMT"));
                                                obj.setBalance(jsonObject.getString("BALANCE"));

                                                itemList.add(obj);
                                            }
                                        } else if (statusMessage instanceof JSONObject) {
                                            jsonObject = jsonObject.getJSONObject("STMSG");
                                            obj = new LedgerEntry();

                                            obj.setDate(jsonObject.getString("TRNDATE"));
                                            obj.setParticulars(jsonObject.getString("PARTICULARS"));
                                            obj.setCredit(jsonObject.getString("CRAMT"));
                                            obj.setDebit(jsonObject.getString("DRAMT"));
                                            obj.setBalance(jsonObject.getString("BALANCE"));

                                            itemList.add(obj);
                                        } else {
                                            // A plain string is stored through setLoginId and no
                                            // rows are added, so the report opens with an empty
                                            // list.
                                            AppConfig.setLoginId(jsonObject.getString("STMSG"));
                                        }

                                        // The cache must be set before MyLedgerReport starts,
                                        // because that screen reads LedgerEntry.getCache() in its
                                        // onCreate.
                                        LedgerEntry.setCache(itemList);

                                        BasePage.dismissProgressDialog();

                                        Intent myIntent = new Intent(com.JaltaTix.MyLedger.this, com.JaltaTix.MyLedgerReport.class);
                                        overridePendingTransition(R.anim.pull_in_right,
                                                R.anim.push_out_left);

                                        // Request code 23; MyLedgerReport sets RESULT_OK when it
                                        // is left with back.
                                        startActivityForResult(myIntent, 23);
                                    } else {
                                        BasePage.dismissProgressDialog();
                                        AppConfig.setLoginId(jsonObject.getString("STMSG"));
                                        BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, AppConfig.getLoginId(), R.drawable.error);
                                    }

                                    // Reset after every response that parses, whether the status
                                    // code was success or error, so later loads default to wallet
                                    // 1.
                                    BaseActivity.selectedWallet=1;
                                } catch (JSONException e) {
                                    BasePage.dismissProgressDialog();
                                    e.printStackTrace();
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                    Crashlytics.logException(e);
                                } catch (Exception e) {
                                    BasePage.dismissProgressDialog();
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                }
                            }

                        }, new Response.ErrorListener()

                        {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                BasePage.dismissProgressDialog();
                                if (error instanceof TimeoutError) {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NoConnectionError) {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                                } else if (error instanceof com.android.volley.AuthFailureError) {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof com.android.volley.ServerError) {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else if (error instanceof NetworkError) {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                } else {
                                    BasePage.showAlertDialog(com.JaltaTix.MyLedger.this, TAG+"  " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                                }

                            }

                        }

                ) {

                // The body sent is the SOAP envelope, encoded with the platform default charset
                // because getBytes() is called without one.
                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {

                        return requestString.getBytes();

                }

                @Override
                public String getBodyContentType() {
                    // The content type matches the SOAP envelope built in loadLedger.
                    return "application/soap+xml";
                }

                };

                strRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0F));
                // Queued under the tag "MyLedger_Req", the same tag the response callback passes
                // back to the request queue.
                AppController.getInstance().addToRequestQueue(strRequest, "MyLedger_Req");


        } catch (Exception e) {

            // Exceptions while building or queuing the request are printed and passed to
            // Crashlytics.logException, and no alert is shown.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Members whose level is at least maxLevel get menu_rt; everyone else gets
        // menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            inflater.inflate(R.menu.menu_rt, menu);
        else
            inflater.inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both ids are handled whichever menu was inflated. Any other item does nothing but is
        // still reported as handled by returning true.
        switch (item.getItemId()) {

            case R.id.action_recharge_status:
                openRechargeStatus(com.JaltaTix.MyLedger.this);
                break;

            case R.id.action_signout:
                logout(com.JaltaTix.MyLedger.this);
                break;
        }
        return true;
    }

    /**
     * onSuccess and onCancel are empty; of the PaymentCallback methods, only onFailure acts.
     */
    @Override
    public void onSuccess(PayUmoneySdkInitilizer.PaymentParam.Builder payUmoneySdkResponse) {
    }

    @Override
    public void onFailure(int code) {
        try {
            // Reloads using whatever wallet BaseActivity.selectedWallet holds now and the
            // fromDate/toDate kept from the last submit.
            loadLedger(BaseActivity.selectedWallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }


    public void onBackPressed() {

        // An open start-side drawer is closed first. Otherwise the screen finishes and opens
        // ReportList, and CLEAR_TOP removes any activities stacked above an existing ReportList.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent i = new Intent(com.JaltaTix.MyLedger.this, com.JaltaTix.ReportList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
