/*
 * Lets the user order the product held in the OrderItem singleton. onCreate shows the product's
 * image, name and price. Two radio buttons choose the buyer type: retailer fills the customer
 * fields from AppConfig and sets userType "2", while customer clears them and sets userType "1".
 * The buy button checks the fields in a fixed order and stops at the first failure. When all pass,
 * it sends them through TaskRequest as "ECOM_ProductBuy" and reports the result in a dialog.
 */
package com.ecommerce.modulelib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.norvalia.callback.ResponseCallback;
import com.norvalia.request.TaskRequest;
import com.squareup.picasso.Picasso;
import com.ecommerce.modulelib.model.OrderItem;

public class ProductBuy extends AppCompatActivity {

    ImageView productImage;
    TextView productName, productPrice;
    EditText customerName, customerMobile, customerEmail, customerAddress, shippingAddress, quantity;
    RadioButton customerRadio, retailerRadio;
    Button buyButton;

    /**
     * Buyer type sent with the order: "1" for customer, the starting value, and "2" for retailer.
     * Only the radio listeners change it.
     */
    String userType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_buy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tag_bal);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productImage = (ImageView) findViewById(R.id.image_view);
        productName = (TextView) findViewById(R.id.sel_prod_name);
        productPrice = (TextView) findViewById(R.id.sel_prod_price);
        customerName = (EditText) findViewById(R.id.cust_name);
        customerMobile = (EditText) findViewById(R.id.cust_mob_no);
        customerEmail = (EditText) findViewById(R.id.cust_email);
        customerAddress = (EditText) findViewById(R.id.cust_address);
        shippingAddress = (EditText) findViewById(R.id.shipping_address);
        quantity = (EditText) findViewById(R.id.quantity);
        customerRadio = (RadioButton) findViewById(R.id.custRadio);
        retailerRadio = (RadioButton) findViewById(R.id.retailerRadio);
        buyButton = (Button) findViewById(R.id.btn_buy);

        // Loads the stored product image scaled to 200 by 200 pixels, showing the not-available
        // drawable while loading and on failure.
        Picasso.with(ProductBuy.this)
                .load(OrderItem.getInstance().getLocalImageFile())
                .resize(200, 200)
                .placeholder(R.drawable.imagenotavailable)
                .error(R.drawable.imagenotavailable)
                .into(productImage);

        productName.setText(OrderItem.getInstance().getProductName());
        // The price text is the product MRP with "Rs. " in front.
        productPrice.setText("Rs. " + OrderItem.getInstance().getProductMrp());
        // Starts at "0", which the quantity check rejects, so a positive number must be typed
        // before buying.
        quantity.setText("0");

        retailerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the button being checked acts; the button being unchecked also fires its
                // listener, with isChecked false, and is ignored.
                if (isChecked) {
                    userType = "2";
                    customerName.setText(AppConfig.getFirstName() + " " + AppConfig.getLastName());
                    // The mobile field is filled from AppConfig.getSessionKey as it stands.
                    customerMobile.setText(AppConfig.getSessionKey());
                    customerEmail.setText(AppConfig.getEmail());
                    customerAddress.setText(AppConfig.getAddress());
                }
            }
        });

        customerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    userType = "1";
                    // Switching back to customer wipes all four fields, including any values typed
                    // by hand.
                    customerName.setText("");
                    customerMobile.setText("");
                    customerEmail.setText("");
                    customerAddress.setText("");
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first failure, which shows an alert and
                // focuses that field. Later fields such as quantity and email are only looked at
                // once every earlier field passes.
                if (customerName.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Name", R.drawable.error);
                    customerName.requestFocus();
                } else if (customerMobile.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(ProductBuy.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    customerMobile.requestFocus();
                } else if ((customerMobile.getText().toString().length()) != 10) {
                    BasePage.showAlertDialog(ProductBuy.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                    customerMobile.requestFocus();
                } else if (customerAddress.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Address", R.drawable.error);
                    customerAddress.requestFocus();
                } else if (customerAddress.getText().toString().length() < 10) {
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Valid Address", R.drawable.error);
                    customerAddress.requestFocus();
                } else if (shippingAddress.getText().toString().length() == 0) {
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Shipping Address", R.drawable.error);
                    shippingAddress.requestFocus();
                } else if (shippingAddress.getText().toString().length() < 10) {
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Valid Shipping Address", R.drawable.error);
                    shippingAddress.requestFocus();
                } else if (quantity.getText().toString().length() == 0
                        || Integer.parseInt(quantity.getText().toString()) <= 0) {
                    // Reached when the quantity is empty or parses to zero or less. The length
                    // test runs first, so parseInt never sees an empty string; "0" or "-2" land
                    // here.
                    BasePage.showAlertDialog(ProductBuy.this, "Please Enter Quantity", R.drawable.error);
                    quantity.requestFocus();
                } else if ((customerEmail.getText().toString().length()) > 0 && (!BasePage.isValidEmail(customerEmail.getText().toString()))) {
                    BasePage.showAlertDialog(ProductBuy.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                    customerEmail.requestFocus();
                } else {
                    try {
                        // Network availability is checked before the request is built; when
                        // offline, the check-internet alert is shown instead.
                        if (BasePage.isNetworkConnected(ProductBuy.this)) {
                            TaskRequest taskRequest = new TaskRequest(ProductBuy.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // Success is read from AppConfig.getStatusCode, not from the
                                    // response string. The dialog's title comes from
                                    // AppSession.getToken and its message from
                                    // AppConfig.getLoginId.
                                    if (AppConfig.getStatusCode().equals("0")) {
                                        new android.support.v7.app.AlertDialog.Builder(ProductBuy.this)
                                                .setTitle(AppSession.getToken())
                                                .setMessage(AppConfig.getLoginId())
                                                .setIcon(R.drawable.success)
                                                .setNegativeButton(android.R.string.no, null)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Only the positive button closes the purchase
                                                        // screen; the negative button just dismisses the
                                                        // dialog.
                                                        finish();
                                                    }
                                                }).create().show();
                                    } else {
                                        // On a non-zero status, the message kept in
                                        // AppConfig.getLoginId is shown as an error.
                                        BasePage.showAlertDialog(ProductBuy.this, AppConfig.getLoginId(), R.drawable.error);
                                    }
                                }
                            }, "" + OrderItem.getInstance().getProductId(),
                                    "" + userType,
                                    "" + customerName.getText().toString(),
                                    "" + customerMobile.getText().toString(),
                                    "" + customerEmail.getText().toString(),
                                    "" + customerAddress.getText().toString(),
                                    "" + shippingAddress.getText().toString(),
                                    "" + quantity.getText().toString());
                            // Arguments go in this order: product id, user type, name, mobile,
                            // email, address, shipping address, quantity. Each is turned into a
                            // String by the "" prefix.
                            taskRequest.execute("ECOM_ProductBuy");
                        } else {
                            BasePage.showAlertDialog(ProductBuy.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuinflater = getMenuInflater();
        // Level rule shared with the other screens: menu_rt at or above maxLevel, otherwise
        // menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel )
            menuinflater.inflate(R.menu.menu_rt, menu);
        else
            menuinflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_signout) {
            // Sign-out is passed on as a local "drawer_menu" broadcast carrying the logout label,
            // then the screen closes.
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();
            return true;
        }else if (id == R.id.action_recharge_status) {
            BasePage basePage = new BasePage();
            basePage.fetchLastRecharge(ProductBuy.this);
            return true;
        }else if (id == android.R.id.home){
            finish();
        }
        // Up navigation finishes the screen and reaches this return; unmatched ids are also
        // reported as handled.
        return true;
    }
}
