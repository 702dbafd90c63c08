/*
 * Shows products as rows with name, price, discount, shipping charge and a thumbnail, taking the
 * thumbnail from a local file when one exists and otherwise from a SOAP request. getView fills the
 * text, shows a progress bar in place of the image, then looks for the image under the storage
 * root, the session token and the item's image file name. On a miss it posts a request through the
 * app's Volley queue; the response listener parses the JSON inside the reply, copies the file
 * name, extension and image id into fields, and calls showImage to turn them into a file and load
 * it with Picasso. Every failure path hides the progress bar and shows the not-available drawable.
 */
package com.ecommerce.modulelib.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;
import com.ecommerce.modulelib.ResourceIds;
import com.ecommerce.modulelib.model.OrderItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    /**
     * State for the image lookup; the response listener writes fileName, fileExtension and imageId
     * just before showImage reads them.
     */
    String serviceMethod, plainRequest, requestBody, responseText, fileExtension, imageId, fileName;
    JSONObject rootJson, responseJson;
    BasePage basePage;
    /**
     * Chosen again on each getView from whether external storage is mounted.
     */
    File storageDir;
    ArrayList<OrderItem> items = null;
    /**
     * Tag for the debug logs of request replies and errors.
     */
    String logTag= "461";
    /**
     * Keeps its own reference to the list for getView and getItemAt, and makes one BasePage used
     * for storage checks, SOAP envelopes and saving image files.
     */
    public ProductListAdapter(Context context, int resourceId, ArrayList<OrderItem> items) {

        super(context, resourceId, items);
        this.layoutResId = resourceId;
        this.context = context;
        this.items = items;
        basePage = new BasePage();
    }

    /**
     * Requires imageId, fileName and fileExtension to be set first; it passes them to
     * BasePage.saveImageFile and loads the returned file at 150 by 150 pixels. Any exception
     * during saving or load setup is logged to Crashlytics, the not-available drawable is shown,
     * and the method returns null.
     */
    private File showImage(ProductViewHolder holder) {
        File file = null;
        try {
            file = basePage.saveImageFile(imageId, fileName, fileExtension);

            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            Picasso.with(context)
                    .load(file)
                    .resize(150, 150)
                    .placeholder(ResourceIds.DrawableIds.imagenotavailable)
                    .error(ResourceIds.DrawableIds.imagenotavailable)
                    .into(holder.imageView);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            // getDrawable with a theme argument exists from Lollipop on; older releases need the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
            } else {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
            }
        }


        return file;
    }
    /**
     * Typed access to the adapter's own list; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public OrderItem getItemAt(int position) {
        return items.get(position);
    }
    /**
     * Overrides the raw ArrayAdapter lookup so callers get the OrderItem from this adapter's list.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ProductViewHolder holder;

        if(convertView == null){
            // The context must be an Activity, since its layout inflater is used.
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);

            holder = new ProductViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(ResourceIds.ViewIds.product_img);
            holder.nameView = (TextView)convertView.findViewById(ResourceIds.ViewIds.product_name);
            holder.priceView = (TextView)convertView.findViewById(ResourceIds.ViewIds.product_price);
            holder.discountView = (TextView)convertView.findViewById(ResourceIds.ViewIds.product_discount);
            holder.chargeView = (TextView)convertView.findViewById(ResourceIds.ViewIds.product_charge);

            holder.progressBar = (ProgressBar)convertView.findViewById(ResourceIds.ViewIds.row_progress);
            // The holder travels with the view as its tag, so recycled rows reuse the looked-up
            // views.
            convertView.setTag(holder);

        }else{
            holder = (ProductViewHolder)convertView.getTag();


        }

        final OrderItem item = items.get(position);
        holder.nameView.setText(item.getProductName());
        holder.priceView.setText(item.getProductMrp());
        holder.discountView.setText(item.getProductDiscount());
        holder.chargeView.setText(item.getShipCharge());

        // A recycled row may still show the last item's image, so it is hidden and the progress
        // bar shown until this item's image is known.
        holder.imageView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);

        // Images are looked up on external storage when it is mounted, and under the data
        // directory otherwise.
        if (basePage.isExternalStorageMounted() ) {
            storageDir = Environment.getExternalStorageDirectory();
        } else {
            storageDir = Environment.getDataDirectory();
        }

        // The path is root, session token, then the item's image file name; for example root
        // /sdcard, token abc and name p1.jpg give /sdcard/abc/p1.jpg.
        File imageFile = new File(storageDir.getAbsoluteFile() + "/" + AppSession.getToken() + "/" + item.getImageFileName());

        // Show the stored image if it was downloaded before, otherwise request it
        if (imageFile.exists()) {

                // The found file is also stored on the item, so readers of getLocalImageFile see
                // it.
                item.setLocalImageFile(imageFile);
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                Picasso.with(context)
                        .load(imageFile)
                        .resize(150, 150)
                        .placeholder(ResourceIds.DrawableIds.imagenotavailable)
                        .error(ResourceIds.DrawableIds.imagenotavailable)
                        .into(holder.imageView);
        } else {
            // Service method named in the SOAP envelope for the image lookup.
            serviceMethod = "ECOM_GetProductImage";

            // Builds the plain request from this item's product id; the envelope then wraps it for
            // the named method.
            plainRequest = RechargeRequestBuilder.buildProductRequest("ECGPI", item.getProductId(), 1);

            requestBody = basePage.buildSoapEnvelope(plainRequest, serviceMethod);
            try {

                // The endpoint is AppSession.getMobile() followed by service.asmx, so that value
                // has to end with a separator to form a valid URL.
                String postURL = AppSession.getMobile() + "service.asmx";

                StringRequest sr = new StringRequest(Request.Method.POST, postURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Volley delivers this on the main thread, which lets it change
                                // the row's views directly.
                                Log.d(logTag, response.toString());
                                responseText = response;
                                // A null or empty reply skips parsing and goes straight to the
                                // not-available drawable.
                                if (responseText != null && !responseText.isEmpty()) {
                                    // Parsing takes the text from the first { to the last }
                                    // inclusive, so a reply like <r>{"MRRESP":{...}}</r> yields
                                    // just the object; a reply without braces makes substring
                                    // throw, which the generic catch handles.
                                    try {
                                        // The JSON payload is wrapped inside the SOAP reply
                                        rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                        Log.d("jsonObject  group2", rootJson + "");
                                        responseJson = rootJson.getJSONObject("MRRESP");

                                        // STCODE "0" selects the success branch, where STMSG is an
                                        // object; any other code makes STMSG a plain string. The
                                        // code is stored in AppConfig either way.
                                        String statusCode = responseJson.getString("STCODE");
                                        AppConfig.setStatusCode(statusCode);

                                        if (statusCode.equals("0")) {
                                            JSONObject msg = responseJson.getJSONObject("STMSG");

                                            fileName = msg.getString("TFN");
                                            // The extension starts at the first dot, so
                                            // "shoe.front.jpg" gives ".front.jpg"; a name without
                                            // a dot throws here and falls to the generic catch.
                                            fileExtension = fileName.substring(fileName.indexOf("."));
                                            imageId = msg.getString("TI");
                                            // The three fields must be set before this call, since
                                            // showImage reads them; a failed save stores null on
                                            // the item.
                                            item.setLocalImageFile(showImage(holder));

                                        } else {
                                            // On a non-zero code the message text goes to
                                            // AppConfig.setLoginId and the placeholder is shown.
                                            String msg = responseJson.getString("STMSG");
                                            AppConfig.setLoginId(msg);
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.imageView.setVisibility(View.VISIBLE);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                                            } else {
                                                holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        // Reached when MRRESP, STCODE, STMSG, TFN or TI is missing
                                        // or the extracted text is not valid JSON.
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.imageView.setVisibility(View.VISIBLE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                                        } else {
                                            holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                                        }

                                    } catch (Exception e) {
                                        // Catches the remaining failures, such as the substring
                                        // bounds errors above.
                                        Crashlytics.logException(e);
                                        e.printStackTrace();
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.imageView.setVisibility(View.VISIBLE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                                        } else {
                                            holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                                        }
                                    }

                                } else {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.imageView.setVisibility(View.VISIBLE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                                    } else {
                                        holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                                    }
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors and timeouts after the retry end here, with the
                                // same placeholder.
                                VolleyLog.d(logTag, "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imageView.setVisibility(View.VISIBLE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                                } else {
                                    holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                                }
                            }
                        }

                ) {

                    @Override
                    public byte[] getBody() throws com.android.volley.AuthFailureError {
                        // The body is the SOAP envelope built above, encoded with the platform
                        // default charset.
                        return requestBody.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        // SOAP 1.2 content type, matching the envelope instead of Volley's default
                        // form encoding.
                        return "application/soap+xml";
                    }
                };
                // Times out after AppConstants.REQUEST_TIMEOUT milliseconds and allows one retry;
                // with a backoff multiplier of 1.0 Volley grows the timeout by its own length for
                // that retry.
                sr.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, 1, 1.0f));

                // Adding request to request queue

                AppController.getInstance().addToRequestQueue(sr);

            } catch (Exception e) {
                // Catches failures while building or enqueuing the request, so the row does not
                // stay on the progress bar.
                e.printStackTrace();
                Crashlytics.logException(e);
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable, null));
                } else {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.imagenotavailable));
                }
            }

        }

        // The row is returned at once; the image arrives later through the callbacks.
        return convertView;
    }
    /**
     * Holds one row's views, including the progress bar swapped with the image while it loads.
     */
    public static class ProductViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView discountView;
        TextView chargeView;
        ProgressBar progressBar;
    }

}
