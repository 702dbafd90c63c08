package com.norvalia;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import b.a.a.a.c;

import com.norvalia.net.j;
import com.a.a.k;
import com.a.a.l;

public class AppController extends Application {
    /**
     * AppController is subclass of Application.
     * The RequestQueue, the main thread handler and the current instance of Application are shared globally,
     * so that they don't need to be initialised by each component.
     */
    public static final String TAG = AppController.class
            .getSimpleName();

    public static volatile Handler mainHandler = null;
    private l requestQueue;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(k<T> req) {
        req.a((Object) TAG);
        getRequestQueue().a(req);
    }

    /**
     * Add to request queue.
     *
     * @param <T>  the generic type
     * @param req  the req
     * @param tag  the tag
     */
    //Add a request to the queue
    public <T> void addToRequestQueue(k<T> req, String tag) {
        // set the default tag if tag is empty
        req.a(TextUtils.isEmpty(tag) ? (Object) TAG : (Object) tag);
        getRequestQueue().a(req);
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
    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(AppController.getInstance().getMainLooper());

        c.a(this, new com.b.a.a_2());
    }
}
