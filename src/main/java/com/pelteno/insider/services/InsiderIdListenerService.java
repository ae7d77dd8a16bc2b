/*
 * On instance ID token refresh, starts InsiderRegistrationService with the configured sender ID,
 * which fetches a new token and stores it in preferences.
 */
package com.pelteno.insider.services;

import android.content.Intent;

import com.pelteno.insider.Config;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InsiderIdListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID is updated. Calls the registration service.
     */
    @Override
    public void onTokenRefresh() {
        final Intent intent = new Intent(this, InsiderRegistrationService.class).putExtra("SENDER_ID", Config.googleAppId);
        startService(intent);
    }
}
