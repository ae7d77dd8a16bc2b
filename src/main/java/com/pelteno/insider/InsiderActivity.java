/*
 * Runs entirely inside onCreate and finishes right away, so it never shows a screen of its own;
 * any exception along the way goes to the error log, and the finish still happens.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Every push opens here: the open is logged for the session, the push's deep-link keys are kept
 * for the app, the notification goes away and the app's landing screen opens.
 */
public class InsiderActivity extends Activity {
    /**
     * Keys that belong to the push itself; these are never forwarded as deep-link data.
     */
    private static final List<String> PUSH_KEYS = Arrays.asList("source", "title", "message", "sound", "camp_id",
            "insider_int_push", "notificationId", "notification_id", "interactivePush", "interactiveType", "insCurrentPage",
            "carousel", "slider", "discovery");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent push = getIntent();
            // Missing extras become an empty bundle, so the lookups below need no null checks.
            Bundle extras = push.getExtras() == null ? new Bundle() : push.getExtras();
            InsiderCore core = Insider.Instance.core();
            if (core != null && extras.containsKey("camp_id")) {
                // A push with carousel, slider or discovery extras is logged as interactive with
                // the whole intent; any other push logs its campaign id.
                if (push.hasExtra("carousel") || push.hasExtra("slider") || push.hasExtra("discovery")) {
                    core.getInsiderModel().putInteractiveLog(push, "camp_id");
                } else {
                    core.getInsiderModel().putPushLog("camp_id", extras.getString("camp_id"));
                }
            }
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only String values are forwarded; numbers, booleans and nested bundles are
                // skipped.
                if (!PUSH_KEYS.contains(key) && value instanceof String) {
                    Insider.Instance.putDeepLinkingData(key, value);
                }
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // notificationId wins over notification_id; with neither present getInt yields 0.
            notificationManager.cancel(extras.containsKey("notificationId") ? extras.getInt("notificationId")
                    : extras.getInt("notification_id"));

            Intent landing = Config.landingActivity != null ? new Intent(this, Config.landingActivity)
                    : getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (landing != null) {
                landing.putExtras(extras);
                // CLEAR_TOP with SINGLE_TOP reuses a landing screen already in the task and closes
                // the screens above it.
                landing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(landing);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        finish();
    }
}
