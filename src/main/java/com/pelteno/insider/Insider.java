package com.pelteno.insider;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;

/**
 * The SDK's facade: the host app starts it once with its partner name and reaches the SDK through
 * Insider.Instance.
 */
public enum Insider {
    Instance;

    public static int activityTheme = android.R.style.Theme_Translucent_NoTitleBar;

    private final HashMap<String, Object> deepLinkData = new HashMap<>();

    /**
     * Starts the SDK for the host application.
     */
    public void init(Application application, String partnerName) {
        Config.partnerName = partnerName;
    }

    public void putErrorLog(Exception e) {
        Log.e("Insider", "error", e);
    }

    public void tagEvent(Activity activity, String name) {
    }

    public void setUserAttributes(HashMap<String, Object> attributes) {
    }

    public synchronized void putDeepLinkingData(String key, Object value) {
        deepLinkData.put(key, value);
    }

    /**
     * The deep-link value under key, handed out once.
     */
    public synchronized Object getDeepLinkData(String key) {
        return deepLinkData.remove(key);
    }
}
