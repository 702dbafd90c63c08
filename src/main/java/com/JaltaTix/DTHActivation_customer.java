/*
 * Collects the customer's name, mobile number, email, pincode, address, city and state, and checks
 * them in order. It then sends them with the connection codes already stored in AppConstants as a
 * DA_TransactionRequest. The state spinner shows names from one string array, and a map built from
 * a parallel array turns the chosen name into the id that is sent. On success a non-cancelable
 * dialog shows the server message, and its OK button returns RESULT_OK, which makes the connection
 * screen reset its choices. Pressing back returns RESULT_CANCELED so those choices are kept.
 */
package com.JaltaTix;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;

import java.util.HashMap;

public class DTHActivation_customer extends BaseActivity {
    EditText fName, lName, mobileNo, emailId, pincode, address, city;
    Spinner stateSpinner;
    Button btnSubmit;
    /**
     * Hold the values read from the form on the latest Submit tap.
     */
    String firstName, lastName, email, mobile, Pincode, Address, City, StateId;

    /**
     * Parallel resource arrays: OPTS holds the state names shown in the spinner, and IDs holds the
     * id at the same index.
     */
    String[] OPTS,IDs;
    /**
     * Maps each state name to its id, so the spinner's displayed text can be turned back into the
     * value sent.
     */
    HashMap<String, String> StateIdMap;

    ArrayAdapter<String> stateAdapter;

    @Override
    public void onBackPressed() {
        if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.START))

            drawerLayout.closeDrawer(Gravity.START);

        else {
            // RESULT_CANCELED is set before finishing, so the connection screen keeps the user's
            // selections.
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
            DTHActivation_customer.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dthactivation_customer);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        String text = "<font color='#FFFFFF'>" + getResources().getString(R.string.dth_activation) + "</font>";
        actionBar.setTitle(Html.fromHtml(text));

        fName = (EditText) findViewById(R.id.fname);
        lName = (EditText) findViewById(R.id.lname);
        emailId = (EditText) findViewById(R.id.email);
        mobileNo = (EditText) findViewById(R.id.mobile);
        pincode = (EditText) findViewById(R.id.pincode);
        address = (EditText) findViewById(R.id.address);
        city = (EditText) findViewById(R.id.city);
        stateSpinner = (Spinner) findViewById(R.id.state);
        btnSubmit = (Button) findViewById(R.id.btn_submit);


        OPTS = getResources().getStringArray(R.array.stateOption);
        IDs = getResources().getStringArray(R.array.stateID);
        StateIdMap = new HashMap<String, String>();
        // The map is built only when both arrays have the same length; otherwise an error is shown
        // and the map stays empty, so every lookup at submit returns null.
        if(OPTS.length == IDs.length) {
            for (int i = 0; i < OPTS.length; i++) {
                StateIdMap.put(OPTS[i], IDs[i]);
            }
        } else {
            BasePage.showAlertDialog(DTHActivation_customer.this, "Error in State List", R.drawable.error);
        }
        // The spinner lists every name in OPTS, including the first entry, which the submit check
        // treats as no state chosen.
        stateAdapter = new ArrayAdapter<String>(
                DTHActivation_customer.this,
                android.R.layout.simple_list_item_1, OPTS);
        stateSpinner.setAdapter(stateAdapter);



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                firstName = fName.getText().toString();
                lastName = lName.getText().toString();
                mobile = mobileNo.getText().toString();
                email = emailId.getText().toString();
                Pincode = pincode.getText().toString();
                Address = address.getText().toString();
                City = city.getText().toString();

                // Checks run top to bottom and stop at the first failure, which shows its message
                // and moves focus to that field. The mobile number must be exactly 10 characters
                // long, and the email must pass BasePage.isValidEmail.
                if (firstName.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenterfname), R.drawable.error);
                    fName.requestFocus();
                    return;
                } else if (lastName.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenterlname), R.drawable.error);
                    lName.requestFocus();
                    return;
                } else if (mobile.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileNo.requestFocus();
                    return;
                } else if (mobile.length() != 10) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.mobilelength), R.drawable.error);
                    mobileNo.requestFocus();
                    return;
                } else if (email.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenteremail), R.drawable.error);
                    emailId.requestFocus();
                    return;
                }
                else if (!BasePage.isValidEmail(email)) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                    emailId.requestFocus();
                    return;
                }
                else if (Pincode.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenterpincode), R.drawable.error);
                    pincode.requestFocus();
                    return;
                } else if (Address.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenteradres), R.drawable.error);
                    address.requestFocus();
                    return;

                } else if (City.length() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsentercity), R.drawable.error);
                    city.requestFocus();
                    return;
                } else if (stateSpinner.getSelectedItemPosition() <= 0) {
                    BasePage.showAlertDialog(DTHActivation_customer.this, getResources().getString(R.string.plsselectstate), R.drawable.error);
                    stateSpinner.requestFocus();
                    return;
                }
                String stateName = stateSpinner.getSelectedItem().toString();
                // The displayed name is mapped back to its id. For example, if OPTS[3] is a name
                // and IDs[3] is "7", picking that name gives StateId "7".
                StateId =StateIdMap.get(stateName);
               // Only a positive id is sent; zero, a negative id, or a missing or non-numeric one
               // shows "State ID not Found" instead.
               int stateNumber;
               try {
                   stateNumber = Integer.parseInt(StateId);
               } catch (NumberFormatException e) {
                   stateNumber = 0;
               }
               if (stateNumber > 0) {
                   try {
                       // While offline nothing is sent and this handler shows no message.
                       if (BasePage.isNetworkConnected(DTHActivation_customer.this)) {
                           // The arguments are the six connection codes from AppConstants followed
                           // by the customer fields and the mapped state id, in the order
                           // TaskRequest takes them.
                           new TaskRequest(DTHActivation_customer.this, new ResponseCallback() {
                               @Override
                               public void onResponse(String response) {
                                   // The outcome comes from AppConfig's status code, and
                                   // AppConfig.getLoginId supplies the message shown in both
                                   // branches.
                                   String sStatuscode = AppConfig.getStatusCode();
                                   if (sStatuscode.equals("0")) {
                                       AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivation_customer.this);
                                       builder.setTitle(R.string.app_name);
                                       builder.setMessage(AppConfig.getLoginId());
                                       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                           /**
                                            * This overridden method is for setting event for
                                            * OK button
                                            */
                                           @Override
                                           public void onClick(DialogInterface dialog,
                                                               int which) {
                                               dialog.dismiss();
                                               // RESULT_OK is set only after the user acknowledges
                                               // success; the dialog can't be cancelled, so this
                                               // button is the only way to close it.
                                               setResult(Activity.RESULT_OK);
                                               DTHActivation_customer.this.finish();
                                           }
                                       });
                                       builder.setCancelable(false);
                                       builder.show();
                                   } else {
                                       BasePage.showAlertDialog(DTHActivation_customer.this, AppConfig.getLoginId(), R.drawable.error);
                                   }
                               }

                           }, AppConstants.operatorCode, AppConstants.boxTypeCode, AppConstants.connectionTypeCode, AppConstants.offerCode, AppConstants.languageCode, AppConstants.connectionCount, firstName, lastName, Address, Pincode, City, StateId, mobile, email)
                                   .execute("DA_TransactionRequest");

                       }
                   } catch (Exception e) {
                       // Errors from building or starting the request are only printed; the form
                       // stays as filled so the user can tap Submit again.
                       e.printStackTrace();
                   }
               } else {
                   BasePage.showAlertDialog(DTHActivation_customer.this, "State ID not Found", R.drawable.error);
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
                fetchLastRecharge(DTHActivation_customer.this);
                break;
            case R.id.action_signout:
                logout(DTHActivation_customer.this);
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
        // Closes any progress dialog still showing from the submit request when the screen leaves
        // the foreground.
        dismissProgressDialog();
    }
}
