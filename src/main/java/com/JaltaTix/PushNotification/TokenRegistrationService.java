/*
 * Runs on the IntentService worker thread: saves the current Firebase token through SessionManage,
 * then sends a local "token_send" broadcast with both the success_dialog and progressNeed flags
 * false. Any exception is printed, reported to Crashlytics and records a false token status.
 */
package com.JaltaTix.PushNotification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norvalia.HelperLib.SessionManage;

public class TokenRegistrationService extends IntentService {
    SessionManage sessionManager;
    public TokenRegistrationService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            sessionManager = new SessionManage(this);
            sessionManager.saveToken(FirebaseInstanceId.getInstance().getToken());

            Intent registrationComplete = new Intent("token_send");
            registrationComplete.putExtra("success_dialog",false);
            registrationComplete.putExtra("progressNeed",false);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Records a false token status after any failure in the steps above.
            this.sessionManager.setTokenStatus(false);
        }
    }
}
