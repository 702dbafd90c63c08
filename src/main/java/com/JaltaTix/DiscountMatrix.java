/*
 * Shows a discount matrix (slab name, discount percent and discount type rows) fetched from a SOAP
 * service and parsed from a JSON payload inside the reply. Users at or above
 * AppConstants.maxLevel get the matrix for pattern 0 directly from onCreate. Lower levels
 * first get a spinner of patterns, read from the local pattern table or requested over the
 * network, and each selection calls loadDiscountMatrix with that pattern's id. The items list is
 * shared by onCreate, populatePatternSpinner and the spinner listener. The progress dialog opened
 * by a load is closed on every response and error path of its listeners.
 */
package com.JaltaTix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaTix.adapter.DiscountAdapter;
import com.JaltaTix.adapter.FlaggedDescriptionAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.beans.AppSession;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.CircleOperator;
import com.norvalia.callback.GroupListCallback;
import com.norvalia.request.PatternRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountMatrix extends BaseActivity {
	
	/**
	 * One row of the matrix, filled from the SN, DP and DT keys of an STMSG object and handed to
	 * DiscountAdapter in a list; all three values stay strings exactly as the server sent them.
	 */
	public class DiscountEntry {
		String slabName;
		String discountPercent;
		String discountType;
		public String getSlabName() {
			return slabName;
		}
		public void setSlabName(String slabName) {
			this.slabName = slabName;
		}
		public String getDiscountPercent() {
			return discountPercent;
		}
		public void setDiscountPercent(String discountPercent) {
			this.discountPercent = discountPercent;
		}
		public String getDiscountType() {
			return discountType;
		}
		public void setDiscountType(String discountType) {
			this.discountType = discountType;
		}
	}


    /**
     * Pattern choices whose getCircle value holds the pattern id; the spinner position indexes
     * straight into this list, so the spinner's adapter must be built from this same list.
     */
    ArrayList<CircleOperator> items;
    PatternRequest patternLoader;

    Spinner patternSpinner;
    TextView patternText;
	ListView listView;
	
	/**
	 * Builds a new spinner adapter from items on every call; a null list leaves the current
	 * adapter in place, and any exception is printed and passed to Crashlytics.logException rather than
	 * rethrown.
	 */
	private void populatePatternSpinner(){
    	try {
			if (items != null) {
	            FlaggedDescriptionAdapter dataAdapter = new  FlaggedDescriptionAdapter(this, R.layout.listview_raw, items, true);
	            dataAdapter.notifyDataSetChanged();
	            patternSpinner.setAdapter(dataAdapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}

    /**
     * Builds a "GDM" request for the given pattern id, wraps it in a SOAP envelope for the
     * GetDiscountMatrix action and queues it under REQUEST_TAG in place of a load still on its
     * way; results arrive later in the two listeners below, which either fill listView or show an
     * alert.
     */
    public void loadDiscountMatrix(int patternId) {
        try {
            showProgressDialog(this);
            final String REQUEST_TAG = "DiscountMatrix_Req";

            String disStr = RechargeRequestBuilder.buildPatternRequest("GDM", patternId);
            String SOAP_ACTION = "GetDiscountMatrix";


            final String soapEnvelope = buildSoapEnvelope(disStr, SOAP_ACTION);

            final StringRequest sr = new StringRequest(Request.Method.POST, AppSession.getMobile() + "service.asmx", new Response.Listener<String>() {
                public void onResponse(String response) {
                    Log.d("DiscountMatrix", response);
                    try {
                        // Keeps the text from the first "{" to the last "}" inclusive, so a reply
                        // such as <r>{"MRRESP":{...}}</r> yields just the JSON object; with no "{"
                        // at all, indexOf gives -1, substring throws, and the generic catch below
                        // shows the error alert.
                        String jsonResp = response.substring(response.indexOf("{"), response.lastIndexOf("}")+1);
                        JSONObject jsonObject = new JSONObject(jsonResp);
                        Log.d("jsonObject",""+jsonObject);
                        JSONObject jsonRoot = jsonObject.getJSONObject("MRRESP");
                        AppConfig.setStatusCode(jsonRoot.getString("STCODE"));
                        // STCODE "0" is the only success code here; any other value takes the else
                        // branch, which stores STMSG through setLoginId and sets RESULT_CANCELED.
                        if (AppConfig.getStatusCode().equals("0")) {
                            ArrayList<DiscountEntry> disList = new ArrayList<DiscountEntry>();

                            // STMSG comes in three shapes: an array gives one entry per element, a
                            // single object gives one entry, and anything else is kept as a
                            // message through setLoginId, leaving disList empty.
                            Object msgObject = jsonRoot.get("STMSG");
                            if (msgObject instanceof  JSONArray) {
                                JSONArray jsonMsgArray = jsonRoot.getJSONArray("STMSG");
                                for (int i = 0; i < jsonMsgArray.length(); i++) {
                                    final JSONObject obj =
                                            jsonMsgArray.getJSONObject(i);
                                    DiscountEntry de = new DiscountEntry();
                                    de.setSlabName(obj.getString("SN"));
                                    de.setDiscountPercent(obj.getString("DP"));
                                    de.setDiscountType(obj.getString("DT"));
                                    disList.add(de);
                                }
                            }
                            else if (msgObject instanceof JSONObject) {
                                JSONObject obj = jsonRoot.getJSONObject("STMSG");
                                DiscountEntry de = new DiscountEntry();
                                de.setSlabName(obj.getString("SN"));
                                de.setDiscountPercent(obj.getString("DP"));
                                de.setDiscountType(obj.getString("DT"));
                                disList.add(de);
                            }
                            else {
                                AppConfig.setLoginId(jsonRoot.getString("STMSG"));
                            }

                            // Runs even when disList is empty, so a plain-text STMSG clears the
                            // rows shown for a previous pattern.
                            DiscountAdapter adapter = new DiscountAdapter(DiscountMatrix.this, R.layout.discount_matrix_row, disList);
                            listView.setAdapter(adapter);
                            dismissProgressDialog();
                        } else {
                            AppConfig.setLoginId(jsonRoot.getString("STMSG"));
                            dismissProgressDialog();
                            // Only sets the result; the activity stays open, and a later back
                            // press replaces this with RESULT_OK.
                            setResult(RESULT_CANCELED);
                        }
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix " + " Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                        Crashlytics.logException(e);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix " + " Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                    }

                }
            }, new Response.ErrorListener() {
                // Closes the progress dialog and picks the alert text by the error's class: TimeoutError gets
                // the timeout string, NoConnectionError checkinternet, AuthFailureError networkAuth, ServerError serverError, NetworkError
                // networkError, and any other class error_occured, each but checkinternet followed
                // by tryAgain.
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("DiscountMatrix", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    dismissProgressDialog();
                    if (error instanceof com.android.volley.TimeoutError) {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof NoConnectionError) {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.checkinternet), R.drawable.error);
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof com.android.volley.ServerError) {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else if (error instanceof NetworkError) {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                    } else {
                        BasePage.showAlertDialog(DiscountMatrix.this, "DiscountMatrix  "
                                + getResources().getString(R.string.error_occured) + " "
                                + getResources().getString(R.string.tryAgain), R.drawable.error);
                    }

                }
            }) {

                // These overrides return the SOAP envelope as bytes in the platform default
                // charset and the content type application/soap+xml.
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    return soapEnvelope.getBytes();
                }

                public String getBodyContentType() {
                    return "application/soap+xml";
                }

            };

            sr.setRetryPolicy(
                    new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                            1, 1.0f));
            // Adding request to request queue
            AppController.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            AppController.getInstance().addToRequestQueue(sr, REQUEST_TAG);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

	 /**
	  * Back always reports RESULT_OK before leaving, whatever an earlier failed load set.
	  */
	 @Override
	 public void onBackPressed() {
        setResult(RESULT_OK);
		super.onBackPressed();
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		// Colours the action bar with statusBarColor and sets its title to the discount_matrix
		// string wrapped in a white font tag.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.discount_matrix) + "</font>"));

		listView = findViewById(R.id.list_report);
		items = new ArrayList<>();
        patternSpinner = findViewById(R.id.patternList);
        patternText = findViewById(R.id.pattern_text);

        // Retailer level and above skip pattern choice and load pattern 0 at once; lower levels
        // see the spinner and its label.
        if
        (AppConstants.memberLevel >= AppConstants.maxLevel) {
			loadDiscountMatrix(0);
		}
		else {
			showProgressDialog(this);
            patternSpinner.setVisibility(View.VISIBLE);
            patternText.setVisibility(View.VISIBLE);
            // Patterns come first from the local patternListTable using the PatternID and
            // PatternName columns; the network is asked only when that table gives nothing, and
            // without a connection the progress dialog closes and the checkinternet alert is shown.
            items = getContactList(this, AppDatabaseHelper.patternListTable, "PatternID","PatternName");
            if  (!(items.isEmpty()) && (items.size() > 0)) {
                populatePatternSpinner();
                dismissProgressDialog();
            }
            else {
                if (isNetworkConnected(this)) {
                    try {
                        // When the pattern list arrives, the callback refills the spinner from
                        // items and closes the progress dialog; "PATTERNID" and "PATTERNNAME" are
                        // passed to the loader along with it.
                        patternLoader = new PatternRequest(this, new GroupListCallback() {
                            @Override
                            public void onListLoaded(ArrayList<CircleOperator> groupItems) {
                                items = groupItems;
                                populatePatternSpinner();
                                dismissProgressDialog();
                            }
                        }, "PATTERNID", "PATTERNNAME");

                        patternLoader.start("GetPatternList");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        dismissProgressDialog();
                        Crashlytics.logException(ex);
                    }
                }
                else {
                    dismissProgressDialog();
                    showAlertDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            }

            // Each selection parses the chosen item's getCircle value as the pattern id and starts
            // a new load; a Spinner normally also reports its first selection once an adapter is
            // set, so the first pattern loads without a tap.
            patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                //	Spinner Item Select Event handler
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                    if (items != null && items.size() > 0) {
                        loadDiscountMatrix(Integer.parseInt(items.get(position).getCircle()));
                    }

                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		// Retailer level and above get menu_rt; everyone else gets menu_signout.
		if (AppConstants.memberLevel >= AppConstants.maxLevel) {
			inflater.inflate(R.menu.menu_rt, menu);
		}
		else {
			inflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 
		// action_recharge_status fetches the last recharge and action_signout logs out; true is
		// returned for every item, including ones not handled here.
		switch (item.getItemId()) {

			case R.id.action_recharge_status: {
				fetchLastRecharge(this);
				break;
			}
			case R.id.action_signout: {
				logout(this);
				break;
			}


		}
		
		return true;
	 }

	
}
