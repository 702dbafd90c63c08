/*
 * Collects the choices for a new DTH connection (operator, box type, connection type, language,
 * offer pack and number of connections) and stores each chosen code in static AppConstants fields,
 * which DTHActivation_customer later reads to place the request. Picking an operator calls
 * getBCLList, and its success fills the box, connection-type and language spinners. Once those
 * three have codes, getOfferList fills the offer spinner. Next opens DTHActivation_customer for a
 * result, and a RESULT_OK reply clears both the shared codes and the spinners so the form starts
 * over. The spinner listeners index the AppConstants lists by position, so each adapter must be
 * built from the same list its listener reads.
 */
package com.JaltaTix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaTix.adapter.AlternateDescriptionAdapter;
import com.JaltaTix.adapter.DescriptionListAdapter;
import com.JaltaTix.adapter.EntryListAdapter;
import com.JaltaTix.adapter.FieldListAdapter;
import com.JaltaTix.adapter.OperatorImageAdapter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;
import com.norvalia.beans.CodedValue;
import com.norvalia.beans.TransactionInfo;
import com.norvalia.callback.ListCallback;
import com.norvalia.callback.OfferCallback;
import com.norvalia.request.DthActivationRequest;
import com.norvalia.request.DthOfferRequest;

import java.util.ArrayList;

public class DTHActivation_connection extends BaseActivity {
    Spinner oprSpinner, connectionTypeSpinner, boxTypeSpinner, languageSpinner, offerPackSpinner;
    TransactionInfo selectedBox;
    CodedValue selectedOffer;
    RadioGroup noOfConnection;
    Button btnNext;
    LinearLayout offerLayout;
    TextView offer, offer_amount, offer_discount;
    String serviceId;
    DescriptionListAdapter adapterBox;
    AlternateDescriptionAdapter adapterConnectionType;
    FieldListAdapter adapterLanguage;
    EntryListAdapter adapterOffer;
    TransactionInfo selectedConnectionType, selectedLanguage;
    /**
     * Request code for the customer screen; onActivityResult resets the form only for a reply
     * carrying this code.
     */
    private final int request = 89;
    BaseActivity ba;
    private OperatorImageAdapter adapterOperator;


    /**
     * Operators for the DTH service, loaded by setSpinnerData; the operator listener reaches them
     * by spinner position through adapterOperator.
     */
    private ArrayList<OperatorService> arrOperator;

    String[] connectionCounts = new String[]{
            "Select", "1", "2", "3", "4", "5"};

    /**
     * Rebuilds the offer spinner from the shared offer list. When the list is null the spinner
     * keeps its current adapter, which is why the failure branch of getOfferList clears the
     * adapter itself.
     */
    private void setValues() {
        if (AppConstants.offerList != null) {
            adapterOffer = new EntryListAdapter(this, R.layout.listview_raw,
                    AppConstants.offerList);
            adapterOffer.notifyDataSetChanged();
            offerPackSpinner.setAdapter(adapterOffer);
        }
    }

    /**
     * Rebuilds the language spinner from the shared list, leaving the spinner untouched when the
     * list is null.
     */
    private void setLanguage() {
        if (AppConstants.languageList != null) {
            adapterLanguage = new FieldListAdapter(this, R.layout.listview_raw,
                    AppConstants.languageList);
            adapterLanguage.notifyDataSetChanged();
            languageSpinner.setAdapter(adapterLanguage);
        }
    }

    /**
     * Requests offer packs for the chosen operator, box type and connection type under the action
     * DA_GetOfferList; nothing is sent while offline. The callback ignores its argument and reads
     * the status from AppConfig: "0" copies DthOfferRequest.offers into AppConstants.offerList and
     * refreshes the spinner, and any other status empties both and clears offerCode. The language
     * code is required before this is called but is not passed.
     */
    private void getOfferList() {

        try {
            if (isNetworkConnected(this)) {
                new DthOfferRequest(DTHActivation_connection.this, new OfferCallback() {
                    @Override
                    public void onOffersReceived(ArrayList<CodedValue> codedValues) {
                        String sStatuscode = AppConfig.getStatusCode();
                        if (sStatuscode.equalsIgnoreCase("0")) {
                            AppConstants.offerList = DthOfferRequest.offers;

                            setValues();

                        } else {

                            AppConstants.offerList = null;
                            AppConstants.offerCode = "";
                            offerPackSpinner.setAdapter(null);

                        }
                    }

                }, AppConstants.operatorCode, AppConstants.boxTypeCode, AppConstants.connectionTypeCode).loadOffers("DA_GetOfferList");
            }
        } catch (Exception e) {
            // Failures to build or start the request are only printed, so the spinners keep their
            // previous contents.
            e.printStackTrace();
        }

    }

    /**
     * One call for the selected operator returns three lists: box types, connection types and
     * languages. They are published into AppConstants before the three spinners are rebuilt from
     * them. On any non-zero status every shared code and list is wiped and the spinners are reset,
     * which also moves the operator spinner back to its first entry.
     */
    private void getBCLList() {
        try {
            if (isNetworkConnected(this)) {
                new DthActivationRequest(DTHActivation_connection.this, new ListCallback() {
                    @Override
                    public void onListReceived(ArrayList<TransactionInfo> transactionInfoArrayList) {
                        String sStatuscode = AppConfig.getStatusCode();
                        if (sStatuscode.equalsIgnoreCase("0")) {
                            AppConstants.boxTypeList = DthActivationRequest.categoryList;
                            AppConstants.connectionTypeList = DthActivationRequest.circleList;
                            AppConstants.languageList = DthActivationRequest.languageList;

                            setData();
                            setDataConnectionType();
                            setLanguage();

                        } else {
                            clearDetils();
                            clearSpinner();

                        }
                    }

                }, AppConstants.operatorCode).load("DA_GetBCLList");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every shared selection: lists become null and codes become the empty literal that the
     * listeners and the Next button test against. The spinners are reset separately by
     * clearSpinner.
     */
    private void clearDetils() {
        AppConstants.boxTypeList = null;
        AppConstants.languageList = null;
        AppConstants.connectionTypeList = null;
        AppConstants.offerList = null;

        // clearCheck fires the radio listener with no checked id, which matches no case there, so
        // connectionCount is reset explicitly below.
        noOfConnection.clearCheck();
        AppConstants.operatorCode = "";
        AppConstants.boxTypeCode = "";
        AppConstants.connectionTypeCode = "";
        AppConstants.languageCode = "";
        AppConstants.offerCode = "";
        AppConstants.connectionCount = "";
        // The offer summary is hidden until a real offer is picked again.
        offerLayout.setVisibility(View.GONE);
    }

    /**
     * Drops the dependent spinners' adapters so stale entries can't be picked against the emptied
     * lists; the operator spinner keeps its adapter and only returns to position 0.
     */
    private void clearSpinner() {
        oprSpinner.setSelection(0);
        boxTypeSpinner.setAdapter(null);
        connectionTypeSpinner.setAdapter(null);
        languageSpinner.setAdapter(null);
        offerPackSpinner.setAdapter(null);


    }

    private void setSpinnerData() {
        // Operators are fetched for the DTH service id with the "d" argument; a null or empty
        // result leaves the operator spinner without an adapter, so its listener never runs.
        arrOperator = getOperatorList(this, serviceId, "d");

        if (arrOperator != null) {
            if (arrOperator.size() > 0) {
                adapterOperator = new OperatorImageAdapter(
                        this, R.layout.spinner_item_row, arrOperator);
                oprSpinner.setAdapter(adapterOperator);
            }
        }
    }

    /**
     * Rebuilds the box-type spinner from the shared list when that list exists.
     */
    private void setData() {
        if (AppConstants.boxTypeList != null) {
            adapterBox = new DescriptionListAdapter(
                    this, R.layout.listview_raw, AppConstants.boxTypeList);

            adapterBox.notifyDataSetChanged();
            boxTypeSpinner.setAdapter(adapterBox);
        }
    }

    /**
     * Rebuilds the connection-type spinner from the shared list when that list exists.
     */
    private void setDataConnectionType() {
        if (AppConstants.connectionTypeList != null) {
            adapterConnectionType = new AlternateDescriptionAdapter(
                    this, R.layout.listview_raw, AppConstants.connectionTypeList);

            adapterConnectionType.notifyDataSetChanged();
            connectionTypeSpinner.setAdapter(adapterConnectionType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {


        if (requestCode == request) {
            // RESULT_OK from the customer screen means the activation request succeeded, so all
            // choices are reset. A cancel keeps them, letting the user return and resubmit.
            if (resultCode == RESULT_OK) {

                clearDetils();
                clearSpinner();

            }
        }
    }

    @Override
    public void onBackPressed() {
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START))

            drawerLayout.closeDrawer(Gravity.START);

        else {
            // Leaving this flow clears the shared selections, then HomePage is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing HomePage, before
            // this screen finishes.
            clearDetils();

            Intent intent = new Intent(DTHActivation_connection.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dthactivation_connection);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a white font tag and parsed by Html.fromHtml so it shows white
        // on the coloured action bar.
        String text = "<font color='#FFFFFF'>" + getResources().getString(R.string.dth_activation) + "</font>";
        actionBar.setTitle(Html.fromHtml(text));


        boxTypeSpinner = (Spinner) findViewById(R.id.boxType);
        connectionTypeSpinner = (Spinner) findViewById(R.id.connectionType);
        offerPackSpinner = (Spinner) findViewById(R.id.offerPack);
        languageSpinner = (Spinner) findViewById(R.id.languange);
        noOfConnection = (RadioGroup) findViewById(R.id.noofconnection);

        btnNext = (Button) findViewById(R.id.btn_next);

        offerLayout = (LinearLayout) findViewById(R.id.offer_layout);
        offer = (TextView) findViewById(R.id.offer);
        offer_amount = (TextView) findViewById(R.id.oamount);
        offer_discount = (TextView) findViewById(R.id.odisc);
        oprSpinner = (Spinner) findViewById(R.id.oprList);
        ba = new BaseActivity();
        offerLayout.setVisibility(View.GONE);
        serviceId = getResources().getString(
                R.string.dthserviceid);

        // The operator adapter is set here; the listener attached below also receives the
        // spinner's initial selection, so getBCLList can start without a user tap.
        setSpinnerData();

        oprSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                OperatorService operator = adapterOperator.getItemAt(position);
                // getSmsCode goes into operatorCode, and
                // getServiceId becomes AppConstants.operatorCode, which every later request sends.
                operatorCode = operator.getSmsCode();
                AppConstants.operatorCode = operator.getServiceId();

                // A null or empty operator code skips the list request, leaving the dependent
                // spinners as they are.
                if (!TextUtils.isEmpty(AppConstants.operatorCode))
                    getBCLList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        boxTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The item is looked up by spinner position in the shared list, so that list and
                // the adapter must hold the same entries.
                selectedBox = AppConstants.boxTypeList.get(position);

                if (selectedBox != null)
                    AppConstants.boxTypeCode = AppConstants.boxTypeList.get(position).getOrderId();
                // Offers depend on all three choices, so the request is made only when none of the
                // three codes is empty, as clearDetils and the Select entries leave them; whichever
                // of the three listeners fires last triggers it.
                if (!TextUtils.isEmpty(AppConstants.boxTypeCode) && !TextUtils.isEmpty(AppConstants.connectionTypeCode) && !TextUtils.isEmpty(AppConstants.languageCode))

                    getOfferList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        connectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                selectedConnectionType = AppConstants.connectionTypeList.get(position);
                if (selectedConnectionType != null)
                    AppConstants.connectionTypeCode = AppConstants.connectionTypeList.get(position).getAmount();

                if (!TextUtils.isEmpty(AppConstants.boxTypeCode) && !TextUtils.isEmpty(AppConstants.connectionTypeCode) && !TextUtils.isEmpty(AppConstants.languageCode))
                    getOfferList();


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                selectedLanguage = AppConstants.languageList.get(position);
                if (selectedLanguage != null)
                    AppConstants.languageCode = AppConstants.languageList.get(position).getRemarks();


                if (!TextUtils.isEmpty(AppConstants.boxTypeCode) && !TextUtils.isEmpty(AppConstants.connectionTypeCode) && !TextUtils.isEmpty(AppConstants.languageCode))
                    getOfferList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        offerPackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedOffer = AppConstants.offerList.get(position);
                // An entry labelled Select, in any letter case, hides the summary and clears
                // offerCode, so an offer of an earlier list is not sent.
                if (selectedOffer != null && !selectedOffer.getLabel().equalsIgnoreCase("Select")) {
                    AppConstants.offerCode = selectedOffer.getCode();
                    offer.setText(selectedOffer.getLabel());
                    offer_amount.setText(selectedOffer.getAmount());
                    offer_discount.setText(selectedOffer.getDiscount());
                    // The summary shows the offer's label, its value as the amount and its unit as
                    // the discount.
                    offerLayout.setVisibility(View.VISIBLE);
                } else {
                    AppConstants.offerCode = "";
                    offerLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        noOfConnection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to its count as a string, "1" to "5"; an unchecked group, as
                // after clearCheck, matches no case.
                switch (checkedId) {
                    case R.id.one:
                        AppConstants.connectionCount = "1";
                        break;
                    case R.id.two:
                        AppConstants.connectionCount = "2";
                        break;
                    case R.id.three:
                        AppConstants.connectionCount = "3";
                        break;
                    case R.id.four:
                        AppConstants.connectionCount = "4";
                        break;
                    case R.id.five:
                        AppConstants.connectionCount = "5";
                        break;
                }
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The operator, offer, box type, connection type, language and count codes must
                // each be non-empty before the customer screen opens; that screen sends these
                // AppConstants values.
                if (!TextUtils.isEmpty(AppConstants.operatorCode) && !TextUtils.isEmpty(AppConstants.offerCode) && !TextUtils.isEmpty(AppConstants.boxTypeCode) && !TextUtils.isEmpty(AppConstants.connectionTypeCode) && !TextUtils.isEmpty(AppConstants.languageCode) && !TextUtils.isEmpty(AppConstants.connectionCount)) {
                    Intent intent = new Intent(DTHActivation_connection.this, DTHActivation_customer.class);

                    // Opened for a result under the request code, so onActivityResult can reset
                    // the form after a successful submission.
                    startActivityForResult(intent, request);
                } else {
                    BasePage.showAlertDialog(DTHActivation_connection.this, "Please Select All Details", R.drawable.error);
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // Members at or above the retailer level get the menu with the recharge status action;
        // others get only the sign-out menu.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            menuInflater.inflate(R.menu.menu_rt, menu);
        else
            menuInflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                fetchLastRecharge(DTHActivation_connection.this);
                break;
            case R.id.action_signout:
                logout(DTHActivation_connection.this);
                break;
            default:
                break;
        }
        // Every item is reported as handled, unknown ids included.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by a pending request when the screen leaves the
        // foreground.
        dismissProgressDialog();
    }

}
