package com.pelteno.insider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * class to track ActivityLifecycle Callbacks Ex: when user navigates between different Activities
 */
@SuppressLint("NewApi")
public class InsiderApplicationCallback implements Application.ActivityLifecycleCallbacks {
    private InsiderCore insiderCore;

    /**
     * Default Constructor
     *
     * @param insiderCore    to update activity's lifecycles
     */
    public InsiderApplicationCallback(InsiderCore insiderCore) {
        this.insiderCore = insiderCore;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * @exclude
     *
     * @param activity pause event for activity lifecycle.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        insiderCore.tickStop(activity);
    }

    /**
     * @exclude
     * @param activity resume event for activity lifecycle.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        insiderCore.setCurrentActivity(activity);
        if (!(activity.getClass().getSimpleName().equals("InsiderActivity") || activity.getClass().getSimpleName().equals("InsiderInappActivity"))) {
            Insider.Instance.tagEvent(activity, Constants.PUSH_INAPP);
            final Object getDeepLinkData = Insider.Instance.getDeepLinkData("inapp_test");
            if (getDeepLinkData != null && getDeepLinkData.toString().length() > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        insiderCore.directInapp(getDeepLinkData.toString(), activity);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * @exclude
     *
     * @param activity start event for activity lifecycle.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        insiderCore.tickStart(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
