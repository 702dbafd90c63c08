/*
 * Shows the products of one category in a list and opens a purchase screen for the row the user
 * taps. onCreateView reads the category id from the fragment arguments and calls fetchProducts,
 * which posts a SOAP envelope through Volley. On status "0" the reply handler cuts the JSON out of
 * the reply, builds OrderItem objects from STMSG and binds them to the list through showProducts.
 * A non-zero status shows the service message, and a parse failure shows a generic alert.
 * setCategoryId lets the host switch to another category and reload.
 */
package com.ecommerce.modulelib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norvalia.AppConstants;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RechargeRequestBuilder;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.AppSession;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.adapter.ProductListAdapter;
import com.ecommerce.modulelib.model.OrderItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {

    ProductListAdapter productAdapter;
    private ListView listView;
    private BasePage basePage;
    /**
     * Sent to the service in the category request; it comes from the "cat_id" argument or from
     * setCategoryId.
     */
    private int categoryId;
    /**
     * Only stored and returned by the accessors below; the click handler's own position parameter
     * shadows it.
     */
    int position = 0;
    /**
     * Replaced by a new list on each successful reply, so the adapter is rebuilt rather than
     * updated in place.
     */
    ArrayList<OrderItem> products;



    public ProductListFragment() {
        super();
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.product_fragment_layout, container, false);
        listView = (ListView)view.findViewById(ResourceIds.ViewIds.product_listview);

        Bundle bundle = this.getArguments();
        // The fragment needs arguments; without them this line throws, and if the "cat_id" key is
        // missing, getInt returns 0.
        this.categoryId = bundle.getInt("cat_id");

        basePage = new BasePage();
        // Running this before the click listener is set causes no problem: Volley delivers the
        // reply later, on the main thread.
        fetchProducts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Passes the tapped item to the next screen through OrderItem's static setInstance
                // rather than through intent extras.
                OrderItem.setInstance(productAdapter.getItemAt(position));
                Intent intent = new Intent(getActivity(), ProductBuy.class);
                // Started from the activity, so the result for request code 6000 goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 6000);

            }
        });

        return view;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Builds a new adapter over the current products each time; listView must already exist, so
     * this works only after onCreateView.
     */
    protected void showProducts() {
        productAdapter=new ProductListAdapter(getActivity(), ResourceIds.LayoutIds.row_products, products);
        listView.setAdapter(productAdapter);

    }

    private void fetchProducts() {
        try {

            String postUrl = AppSession.getMobile() + "service.asmx";

            // The request names the ECGPL operation with the category id, and the envelope wraps
            // it for the ECOM_GetProductList method.
            String plainRequest = RechargeRequestBuilder.buildCategoryRequest("ECGPL",
                    this.categoryId);
            final String soapEnvelope = basePage.buildSoapEnvelope(plainRequest,
                    "ECOM_GetProductList");

            StringRequest jsonArrReq = new StringRequest(Request.Method.POST,
                    postUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("451", response.toString());
                    // Cancels other queued requests with this tag so that an older category fetch
                    // cannot deliver after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("CategoryList_Req");

                    // The JSON is the span from the first "{" to the last "}", e.g.
                    // <r>{"MRRESP":{...}}</r> yields {"MRRESP":{...}}.
                    try {
                        // extract the JSON object embedded in the SOAP response
                        JSONObject jsonObject = new JSONObject(response.substring(response
                                .indexOf("{"), response.lastIndexOf("}") + 1));
                        Log.d("jsonObject", "" + jsonObject.toString());

                        JSONObject mrResponse = jsonObject.getJSONObject("MRRESP");
                        String statuscode = mrResponse.getString("STCODE");
                        AppConfig.setStatusCode(statuscode);

                        // Read back through AppConfig right after it is stored, so the check sees
                        // the value from this reply.
                        if (AppConfig.getStatusCode().equals("0")) {

                            products = new ArrayList<OrderItem>();

                            // STMSG is an array when there are several products and a single
                            // object when there is one; any other type leaves the list empty, and
                            // the empty list is still shown.
                            Object statusMessage = mrResponse.get("STMSG");

                            if (statusMessage instanceof JSONArray) {
                                JSONArray statusMessArray = mrResponse.getJSONArray("STMSG");

                                for (int i = 0; i < statusMessArray.length(); i++) {

                                    JSONObject productJson = statusMessArray.getJSONObject(i);

                                    OrderItem product = new OrderItem();
                                    // org.json's getInt also parses numeric strings, so both "12"
                                    // and 12 are accepted; a non-numeric value throws
                                    // JSONException and no list is shown.
                                    product.setCategoryId(productJson.getInt
                                            ("CATID"));

                                    product.setCategoryName(productJson.getString
                                            ("CATNM"));

                                    product.setProductId(productJson.getInt
                                            ("PROID"));

                                    product.setProductName(productJson.getString
                                            ("PRONM"));

                                    product.setDealerPrice(productJson.getString
                                            ("DLRPRC"));

                                    product.setProductMrp(productJson.getString
                                            ("MRP"));

                                    product.setProductDiscount(productJson.getString
                                            ("DISC"));

                                    product.setShipCharge(productJson.getString
                                            ("SHPCHG"));

                                    product.setImageFileName(productJson.getString
                                            ("TFN"));

                                    product.setFullImageFileName(productJson.getString
                                            ("IFN"));

                                    products.add(product);
                                }
                            }
                            else if (statusMessage instanceof JSONObject) {

                                JSONObject productJson = mrResponse.getJSONObject("STMSG");
                                OrderItem product = new OrderItem();
                                product.setCategoryId(productJson.getInt
                                        ("CATID"));

                                product.setCategoryName(productJson.getString
                                        ("CATNM"));

                                product.setProductId(productJson.getInt
                                        ("PROID"));

                                product.setProductName(productJson.getString
                                        ("PRONM"));

                                product.setDealerPrice(productJson.getString
                                        ("DLRPRC"));

                                product.setProductMrp(productJson.getString
                                        ("MRP"));

                                product.setProductDiscount(productJson.getString
                                        ("DISC"));

                                product.setShipCharge(productJson.getString
                                        ("SHPCHG"));

                                product.setImageFileName(productJson.getString
                                        ("TFN"));

                                product.setFullImageFileName(productJson.getString
                                        ("IFN"));

                                products.add(product);

                            }

                            if (products != null) {
                                showProducts();
                            }


                            // Dismissed only after the list is bound, so the dialog stays up for
                            // the whole load.
                            BasePage.dismissProgressDialog();

                        } else {
                            // On a non-zero code STMSG carries message text; it is stored through
                            // setLoginId and then used as the alert body.
                            AppConfig.setLoginId(mrResponse.getString("STMSG"));
                            BasePage.dismissProgressDialog();
                            BasePage.showAlertDialog(getActivity(), AppConfig.getLoginId(), ResourceIds.DrawableIds.error);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key ends up here; the alert text is the tag
                        // 451 followed by the inconvenience string.
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        BasePage.showAlertDialog(getActivity(), "451" + " " + getResources().getString(ResourceIds.StringIds
                                .inconvinience), ResourceIds.DrawableIds.error);
                        Crashlytics.logException(e);

                    } catch (Exception e) {
                        // Other failures get the same alert, such as a reply with no braces, where
                        // indexOf gives -1 and substring throws.
                        BasePage.dismissProgressDialog();
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showAlertDialog(getActivity(), "451" + " " +
                                getResources().getString(ResourceIds.StringIds.inconvinience), ResourceIds.DrawableIds.error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("451", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    basePage.buildErrorMessage(getActivity(), "451",
                            error);
                }


            }) {
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }

                @Override
                public byte[] getBody() throws com.android.volley.AuthFailureError {
                    // Encoded with the platform default charset, which is UTF-8 on Android.
                    return soapEnvelope.getBytes();
                }
            };
            //set the retry policy, then add the request to the Http request queue
            jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT,
                    1, 1f));

            // Queued after the retry policy is set: one retry, and with a multiplier of 1 the
            // retry's timeout doubles, so a timeout of T ms gives T and then 2T.
            AppController.getInstance().addToRequestQueue(jsonArrReq, "CategoryList_Req");

        } catch (Exception e) {
            // Only exceptions raised while building or queueing the request reach here; no alert
            // is shown on this path.
            e.printStackTrace();
            Crashlytics.logException(e);

        }

    }




    /**
     * Takes the id as text and reloads at once; a non-numeric string throws NumberFormatException
     * before any request is sent. onCreateView must have run first, because basePage and listView
     * are created there.
     */
    public void setCategoryId(String cat){
        this.categoryId = Integer.parseInt(cat);
        fetchProducts();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so that the list view being destroyed no longer holds it.
        listView.setAdapter(null);
        super.onDestroyView();

    }
}
