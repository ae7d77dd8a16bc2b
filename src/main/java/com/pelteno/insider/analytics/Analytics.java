package com.pelteno.insider.analytics;

import android.app.Activity;
import android.content.Context;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.UserData;

import java.util.Map;

/**
 * The SDK's analytics, handed on to the Countly SDK.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();
    public static UserData userData;

    public static Analytics sharedInstance() {
        userData = Countly.userData;
        return instance;
    }

    public void init(Context context, String serverUrl, String appKey) {
        Countly.sharedInstance().init(context, serverUrl, appKey);
    }

    public void enableCrashReporting() {
        Countly.sharedInstance().enableCrashReporting();
    }

    public void onStart(Activity activity) {
        Countly.sharedInstance().onStart(activity);
    }

    public void onStop() {
        Countly.sharedInstance().onStop();
    }

    public void recordEvent(String key) {
        Countly.sharedInstance().recordEvent(key);
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        Countly.sharedInstance().recordEvent(key, segmentation, count, sum);
    }
}
