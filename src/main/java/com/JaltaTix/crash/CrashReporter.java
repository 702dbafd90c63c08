/*
 * Handles uncaught exceptions by printing the stack trace, calling BaseActivity.handleCrash with
 * the stored context, then passing the same thread and throwable to whichever handler was the
 * default when this reporter was constructed.
 */
package com.JaltaTix.crash;

import android.content.Context;

import com.JaltaTix.BaseActivity;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Context context = null;
    /**
     * Captured in the constructor, so a handler installed later is not the one called here.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    BaseActivity activity ;
    String tag;
    public CrashReporter(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        activity=new BaseActivity();

    }

    public CrashReporter(Context context,String tag) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.tag = tag;
        activity=new BaseActivity();

    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {

            e.printStackTrace();
        activity.handleCrash(context);
            // You can use LOGCAT to view these messages

            defaultHandler.uncaughtException(t, e);

    }
}
