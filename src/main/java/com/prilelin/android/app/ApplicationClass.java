/*
 * onCreate fills the static fields that the getters return, so they are null until the application
 * has been created; the news lists start empty and are replaced whole by the setters.
 */
package com.prilelin.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.models.Manset;
import com.squareup.otto.Bus;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds what the whole app shares: preferences, the event bus, Gson, the last news lists and the
 * reader's font size. It starts the Insider SDK and OneSignal.
 */
public class ApplicationClass extends Application {
    public static final int DEFAULT_FONT_SIZE = 8;
    /**
     * One minute in milliseconds, the least gap between two accepted comments.
     */
    private static final long COMMENT_INTERVAL_MS = 60 * 1000;

    public static SharedPreferences mSharedPrefs;
    private static ApplicationClass instance;
    private static Bus eventBus;
    private static Gson gson;
    private static ArrayList<Manset> mainNewsList = new ArrayList<>();
    private static ArrayList<Manset> otherNewsList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        eventBus = new Bus();
        gson = new Gson();

        // Config is filled before Insider init because init reads it: a set landing activity skips
        // the launch-intent lookup, the sender id goes to push registration, and location enables
        // geofencing at session start.
        Config.landingActivity = ActivityMain.class;
        Config.googleAppId = getString(R.string.gcm_sender_id);
        Config.locationEnabled = true;
        Insider.Instance.init(this, getString(R.string.insider_partner_name));

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(JSONObject data) {
                        Intent intent = new Intent(instance, ActivityMain.class);
                        // A null payload or a missing key yields an empty id.
                        intent.putExtra("haberid", data == null ? "" : data.optString("haberid", ""));
                        // NEW_TASK is needed to start from the application context; CLEAR_TASK
                        // drops whatever screens the task held.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .init();
    }

    public static SharedPreferences getmSharedPrefs() {
        return mSharedPrefs;
    }

    public static SharedPreferences.Editor getmPrefsEditor() {
        // Each call returns a new editor; changes persist only after apply or commit.
        return mSharedPrefs.edit();
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    public static Gson getGson() {
        return gson;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpiToPixel(Context context, int dp) {
        // Example: 16 dp at density 2.75 gives 44.0, rounded to 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setMainNewsList(ArrayList<Object> list) {
        mainNewsList = onlyNews(list);
    }

    public static ArrayList<Manset> getMainNewsList() {
        return mainNewsList;
    }

    public static void setOtherNewsList(ArrayList<Object> list) {
        otherNewsList = onlyNews(list);
    }

    public static ArrayList<Manset> getOtherNewsList() {
        return otherNewsList;
    }

    private static ArrayList<Manset> onlyNews(ArrayList<Object> list) {
        // Keeps only Manset items, in their order, in a new list, so the caller's list itself is
        // not kept.
        ArrayList<Manset> news = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof Manset) {
                news.add((Manset) item);
            }
        }
        return news;
    }

    public static int getFontSize(Context context) {
        // 8 is returned until a size has been stored.
        return mSharedPrefs.getInt("fontSize", DEFAULT_FONT_SIZE);
    }

    public static void setFontSize(Context context, int size) {
        getmPrefsEditor().putInt("fontSize", size).apply();
    }

    /**
     * Opens the main screen anew, on top of nothing else.
     */
    public static void restartApp() {
        Intent intent = new Intent(instance, ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    /**
     * True at most once a minute: a true answer counts as the comment being sent now.
     */
    public static boolean canSendComment() {
        // Example: last accepted at 1,000,000 ms; a call at 1,030,000 is 30,000 ms later and
        // returns false, while one at 1,060,000 returns true and stores that time. With nothing
        // stored the last time reads as 0, so the first call passes.
        long now = System.currentTimeMillis();
        if (now - mSharedPrefs.getLong("lastCommentTime", 0) < COMMENT_INTERVAL_MS) {
            return false;
        }
        getmPrefsEditor().putLong("lastCommentTime", now).apply();
        return true;
    }
}
