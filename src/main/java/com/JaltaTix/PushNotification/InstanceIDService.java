/*
 * Reacts to a refreshed Firebase instance ID token by starting TokenRegistrationService; the token
 * itself is neither read nor passed here.
 */
package com.JaltaTix.PushNotification;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDService extends FirebaseInstanceIdService {
    public InstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        Intent mIntent = new Intent(this, TokenRegistrationService.class);
        startService(mIntent);
    }
}
