/*
 * Reacts to connectivity broadcasts. When the device has a connected active network and the stored
 * session token is non-empty but its status flag is false, it sends a "token_send" intent with
 * both of its flags set to false. A broadcast that reports no connectivity is only logged, and
 * exceptions inside the handler are printed and passed to Crashlytics.logException.
 */
package com.JaltaTix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norvalia.HelperLib.SessionManage;

public class NetworkStateReceiver extends BroadcastReceiver {
    SessionManage sessionManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored entirely.
        if (intent.getExtras() != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network means no connection, so this check and the no-connectivity
                // branch below cover both cases.
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                    // A fresh SessionManage is built on each matching broadcast, and the field
                    // keeps only the latest one.
                    sessionManager=new SessionManage (context);

                    // If getToken() returns null, calling isEmpty() throws NullPointerException,
                    // which the first catch below handles.
                    if (!sessionManager.getToken().isEmpty() && !sessionManager.getTokenStatus())
                    {
                        Intent intentStartSync = new Intent("token_send");
                        // Data you need to pass to activity
                        intentStartSync.putExtra("success_dialog",false);
                        intentStartSync.putExtra("progressNeed",false);
                        // The intent is handed to LocalBroadcastManager.getInstance(context) for delivery to whatever listens
                        // for the "token_send" action.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentStartSync);
                    }
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d("NetworkStateReceiver", "There's no network connectivity");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }
}
