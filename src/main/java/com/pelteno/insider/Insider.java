package com.pelteno.insider;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelteno.insider.models.Sales;
import com.pelteno.insider.services.InsiderRegistrationService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's facade: the host app starts it once with its partner name and reaches the SDK through
 * Insider.Instance.
 */
public enum Insider {
    Instance;

    public static int activityTheme = android.R.style.Theme_Translucent_NoTitleBar;

    private InsiderCore core;
    private final ArrayList<Exception> earlyErrors = new ArrayList<>();

    /**
     * Starts the SDK: the session engine follows every activity of the application from now on, and
     * the device registers for pushes with the sender id set in Config.googleAppId.
     */
    public synchronized void init(Application application, String partnerName) {
        if (core != null && core.getContext() == application.getApplicationContext()) {
            return;
        }
        Config.partnerName = partnerName;
        core = new InsiderCore(application);
        for (Exception e : earlyErrors) {
            core.getInsiderModel().putErrorLog(e);
        }
        earlyErrors.clear();
        application.registerActivityLifecycleCallbacks(new InsiderApplicationCallback(core));
        if (Config.landingActivity == null) {
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            if (launch != null && launch.getComponent() != null) {
                try {
                    Config.landingActivity = Class.forName(launch.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    putErrorLog(e);
                }
            }
        }
        application.startService(new Intent(application, InsiderRegistrationService.class).putExtra("SENDER_ID", Config.googleAppId));
    }

    synchronized InsiderCore core() {
        return core;
    }

    /**
     * Keeps the error for the session's error report (ten at most a session).
     */
    public synchronized void putErrorLog(Exception e) {
        if (core != null) {
            core.getInsiderModel().putErrorLog(e);
        } else if (earlyErrors.size() < 10) {
            earlyErrors.add(e);
        }
    }

    public void tagEvent(Activity activity, String name) {
        if (core() != null) {
            core().tagEvent(activity, name);
        }
    }

    public void setUserAttributes(HashMap<String, Object> attributes) {
        if (core() != null) {
            core().setUserAttributes(attributes);
        }
    }

    /**
     * A purchase: it goes into the session's sales and purchased items, and into analytics.
     */
    public void trackSales(Sales sales) {
        if (core() != null) {
            core().trackSales(sales);
        }
    }

    public void putDeepLinkingData(String key, Object value) {
        if (core() != null) {
            core().getInsiderModel().putDeepLinkingData(key, value);
        }
    }

    /**
     * The deep-link value under key, handed out once.
     */
    public Object getDeepLinkData(String key) {
        return core() == null ? null : core().getInsiderModel().getDeepLink(key);
    }
}
