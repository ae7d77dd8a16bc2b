package com.pelteno.insider.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;
import com.pelteno.insider.Insider;

import java.io.IOException;

public class InsiderRegistrationService extends IntentService {
    public InsiderRegistrationService() {
        super("Insider Registration");
    }

    /**
     * InsiderRegistrationService is used to register InstanceID and
     * retrieve token if successful.
     *
     * @param intent Intent with SENDER_ID getString.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null && intent.hasExtra("SENDER_ID")) {
                //Register instanceID if not available. Set token.
                final InstanceID instanceID = InstanceID.getInstance(this);
                final String token = instanceID.getToken(intent.getStringExtra("SENDER_ID"),
                        "GCM");
                if (token != null && token.length() > 0) {
                    setSharedPreferences(getApplicationContext(), token);
                }
            }
        } catch (IOException e) {
            //Ignore
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Sets token to Shared Preferences.
     *
     * @param context Context of the application
     * @param token   Device token got from server
     */
    private void setSharedPreferences(Context context, String token) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences("deviceToken",
                    Context.MODE_PRIVATE);
            prefs.edit().putString("device_token", token).apply();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
