/*
 * Shows product categories as swipeable tabs, each backed by a ProductListFragment. onCreate wires
 * the views and starts the storage permission chain. Once both write and read storage are granted,
 * loadCategories posts a SOAP request, pulls the JSON out of the reply and builds
 * CategoryPagerAdapter from the parsed categories. The adapter records each fragment it creates in
 * the fragments map, keyed by page position. The page listener and a delayed runnable look
 * fragments up there to hand them the selected category id. The options menu offers sign-out, last
 * recharge status and up navigation.
 */
package com.ecommerce.modulelib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.ecommerce.modulelib.model.FilterOption;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommHomePage extends AppCompatActivity {

    private ViewPager viewPager;
    TabLayout tabLayout;
    private BasePage basePage;
    CategoryPagerAdapter pagerAdapter;
    private ArrayList<FilterOption> categories;
    /**
     * Filled by CategoryPagerAdapter.getItem and emptied per position by destroyItem, so it holds
     * only the fragments the pager currently keeps alive.
     */
    HashMap<Integer, ProductListFragment> fragments = new HashMap<Integer, ProductListFragment>();
    Handler handler;
    Runnable slideRunnable;

    /**
     * Returns null when the pager has not created, or has destroyed, the fragment at that
     * position.
     */
    public ProductListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basePage = new BasePage();
        setContentView(R.layout.ecomm_home_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.viewpagertab);

        // Created before the permission chain runs because loadCategories, reached from that
        // chain, posts slideRunnable to this handler.
        handler = new Handler();

        // Category loading starts only at the end of this permission chain, so nothing is fetched
        // until both storage permissions are granted.
        requestStoragePermission();

    }

    /**
     * Requesting permission
     */
    public void requestStoragePermission() {
        // Permissions are asked one at a time with request code 1. After each grant,
        // onRequestPermissionsResult calls this method again, so it walks write, then read, then
        // loadCategories. A denial ends the chain and the tabs stay empty.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(EcommHomePage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(EcommHomePage.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return;
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(EcommHomePage.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            android.support.v4.app.ActivityCompat.requestPermissions(EcommHomePage.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            return;
        }

        loadCategories();
    }


    /**
     * Load available categories
     */
    public void loadCategories() {
        try {
            // The service endpoint is the value from AppSession.getMobile() with "service.asmx"
            // appended.
            String url = AppSession.getMobile() + "service.asmx";

            String reqType = RechargeRequestBuilder.buildTypedRequest("ECGCL");

            final String soapEnvelope = basePage.buildSoapEnvelope(reqType, "ECOM_GetCategoryList");

            // Shown before the request is queued; each branch of both listeners below dismisses
            // it.
            BasePage.showProgressDialog(EcommHomePage.this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String resp = response.toString();
                            Log.d("351", resp.toString());
                            // Once a reply arrives, this cancels any other request still queued
                            // under the same tag.
                            AppController.getInstance().getRequestQueue().cancelAll("CategoryList_Req");

                            try {
                                // The JSON sits inside the SOAP reply, so everything before the
                                // first '{' and after the last '}' is cut off. For
                                // "<r>{"MRRESP":{}}</r>" this leaves {"MRRESP":{}}. With no '{' at
                                // all, substring(-1) throws, and the generic catch below shows the
                                // error alert.
                                int splitindex = response.indexOf("{");
                                resp = response.substring(splitindex);
                                splitindex = resp.lastIndexOf("}");
                                resp = resp.substring(0, splitindex + 1);

                                JSONObject jsonObject = new JSONObject(resp);
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject jsonMRRESP = jsonObject.getJSONObject("MRRESP");
                                AppConfig.setStatusCode(jsonMRRESP.getString("STCODE"));

                                // Status code "0" means success; any other code comes with a
                                // message in STMSG.
                                if (AppConfig.getStatusCode().equals("0")) {
                                    categories = new ArrayList<>();

                                    // STMSG is a JSONArray when several categories come back and a
                                    // single JSONObject when there is one. Any other type leaves
                                    // categories empty, so the pager is never set up.
                                    Object msgObject = jsonMRRESP.get("STMSG");

                                    if (msgObject instanceof JSONArray) {
                                        JSONArray jsonArray = jsonMRRESP.getJSONArray("STMSG");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject category = jsonArray.getJSONObject(i);

                                            FilterOption categoryOption = new FilterOption();
                                            categoryOption.setValue(category.getInt("CATID"));
                                            categoryOption.setLabel(category.getString("CATNM"));
                                            categories.add(categoryOption);
                                        }
                                    } else if (msgObject instanceof JSONObject) {

                                        JSONObject category = jsonMRRESP.getJSONObject("STMSG");

                                        FilterOption categoryOption = new FilterOption();
                                        categoryOption.setValue(category.getInt("CATID"));
                                        categoryOption.setLabel(category.getString("CATNM"));
                                        categories.add(categoryOption);
                                    }

                                    if (categories != null) {
                                        // With an empty list the adapter is not created and the
                                        // screen shows no tabs.
                                        if (!categories.isEmpty()) {

                                            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);
                                            viewPager.setAdapter(pagerAdapter);
                                            tabLayout.setupWithViewPager(viewPager);
                                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int state) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                   // Tells the newly shown fragment which category to
                                                   // list, passing its CATID as a string.
                                                   getFragment(viewPager.getCurrentItem()).setCategoryId(""+categories.get(viewPager.getCurrentItem()).getValue());
                                                }
                                            });

                                            // ViewPager does not call onPageSelected for the page
                                            // shown first. This runnable gives that first fragment
                                            // its category id after a 2000 ms delay, leaving the
                                            // pager time to create it.
                                            slideRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    getFragment(viewPager.getCurrentItem()).setCategoryId(""+categories.get(viewPager.getCurrentItem()).getValue());
                                                }
                                            };

                                            handler.postDelayed(slideRunnable, 2000);
                                        }
                                    }
                                    BasePage.dismissProgressDialog();
                                } else {
                                    // On a non-zero status, the STMSG text is stored through
                                    // AppConfig.setLoginId and then shown in the error alert.
                                    AppConfig.setLoginId(jsonMRRESP.getString("STMSG"));

                                    BasePage.dismissProgressDialog();

                                    BasePage.showAlertDialog(EcommHomePage.this, AppConfig.getLoginId(), R.drawable.error);
                                }

                            } catch (JSONException e) {

                                BasePage.dismissProgressDialog();

                                e.printStackTrace();

                                // JSON errors and any other exception end the same way: the dialog
                                // is dismissed, the exception is logged to Crashlytics, and a
                                // generic inconvenience alert is shown.
                                BasePage.showAlertDialog(EcommHomePage.this, "351 " + getResources().getString(R.string.inconvinience), R.drawable.error);

                                Crashlytics.logException(e);
                            }catch (Exception e){
                                BasePage.dismissProgressDialog();
                                e.printStackTrace();
                                Crashlytics.logException(e);

                                BasePage.showAlertDialog(EcommHomePage.this, "351 " + getResources().getString(R.string.inconvinience), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server failures are logged and the dialog is dismissed.
                            // BasePage.buildErrorMessage then builds the message shown to the user
                            // from the VolleyError.
                            VolleyLog.d("351", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            basePage.buildErrorMessage(EcommHomePage.this, "351", error);
                        }

                    }) {

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Sends the SOAP envelope as the POST body, encoded with the platform default
                    // charset because getBytes is called without a charset.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };
            // DefaultRetryPolicy with one retry and a backoff multiplier of 1.0, so the retry
            // waits the same REQUEST_TIMEOUT as the first attempt.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1,
                    1.0F));
            // The tag lets onResponse cancel other pending requests of the same kind.
            AppController.getInstance().addToRequestQueue(stringRequest, "CategoryList_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Tab adapter to load the list respected to categories
     */
    public class CategoryPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        /**
         * Replaced by the list passed to the constructor, which here is the same list object the
         * activity parsed.
         */
        ArrayList<FilterOption> categories = new ArrayList<>();

        public CategoryPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<FilterOption> categories) {
            super(fm);
            this.categories = categories;
        }

        /**
         * Uses the position stored on the fragment in getItem. A negative stored position makes
         * the pager drop the page through POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            int fragPos = ((ProductListFragment) object).getPosition();

            if (fragPos < 0) {
                // no longer present in the adapter
                return POSITION_NONE;
            }
            return fragPos;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a fresh fragment, gives it its CATID under "cat_id" and its page
            // position, and registers it in the outer fragments map so getFragment can find it.
            ProductListFragment fragment = new ProductListFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("cat_id", categories.get(position).getValue());
            fragment.setArguments(arguments);
            fragment.setPosition(position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps the fragments map in step with the pages the state adapter has torn down.
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout.setupWithViewPager uses these titles as tab labels, so each tab shows its
            // category's CATNM.
            return categories.get(position).getLabel();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Matches the code 1 used for both storage requests. A grant re-runs
            // requestStoragePermission, which asks for the next permission or loads categories; a
            // denial or an empty result stops here.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        requestStoragePermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        // Members at or above maxLevel get menu_rt; everyone else gets menu_signout.
        if (AppConstants.memberLevel >= AppConstants.maxLevel)
            menuinflater.inflate(R.menu.menu_rt, menu);
        else
            menuinflater.inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_signout) {

            // Sign-out is handed off through a local "drawer_menu" broadcast carrying the logout
            // label in "menu_name", so a receiver elsewhere handles it, and this screen closes.
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();

        } else if (id == R.id.action_recharge_status) {

            basePage.fetchLastRecharge(EcommHomePage.this);

        } else if (id == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

}
