package com.norvalia;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class AppController extends Application {
    /**
     * AppController is subclass of Application.
     * The RequestQueue, the main thread handler and the current instance of Application are shared globally,
     * so that they don't need to be initialised by each component.
     */
    public static final String TAG = AppController.class
            .getSimpleName();

    public static volatile Handler mainHandler = null;
    private RequestQueue requestQueue;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag((Object) TAG);
        getRequestQueue().add(req);
    }

    /**
     * Add to request queue.
     *
     * @param <T>  the generic type
     * @param req  the req
     * @param tag  the tag
     */
    //Add a request to the queue
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? (Object) TAG : (Object) tag);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Gets the request queue.
     *
     * @return the request queue
     */
    //Getting the request queue
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(AppController.getInstance().getMainLooper());

        Fabric.with(this, new Crashlytics());
    }
}
