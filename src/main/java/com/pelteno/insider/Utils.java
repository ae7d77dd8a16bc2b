/*
 * Holds only the application context and keeps no other state, so each getter reads its answer
 * when called.
 */
package com.pelteno.insider;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device and app facts that InsiderModel puts into the payload.
 */
public class Utils {
    private final Context context;

    public Utils(Context context) {
        // Keeping the application context rather than an activity lets this object outlive any
        // screen.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string stands for both a missing telephony service and a null operator name.
        return telephonyManager == null || telephonyManager.getNetworkOperatorName() == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public String getAppVersion() {
        return StaticUtils.getAppVersion(context);
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Reflects the app-level notification switch at the time of the call.
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The push token that InsiderRegistrationService stored, or "" before registration.
     */
    public String getToken() {
        return context.getSharedPreferences("deviceToken", Context.MODE_PRIVATE).getString("device_token", "");
    }
}
