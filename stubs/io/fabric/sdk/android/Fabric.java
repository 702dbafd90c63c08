// Stand-in for the crash-reporting SDK's start-up: with(Context, kits...) only notes that reporting is on.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        Log.i("CrashReporting", "started with " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
