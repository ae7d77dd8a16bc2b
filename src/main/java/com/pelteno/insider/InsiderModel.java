package com.pelteno.insider;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelteno.insider.experiments.ExperimentUtils;
import com.pelteno.insider.models.InappLog;
import com.pelteno.insider.models.Sales;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class consists methods procedural handling of data and convert them into JSONObject.
 * <p/>
 * This class tracks all data on run-time via its methods.
 */
public class InsiderModel {
    private Map<String, Object> main = new HashMap<>();
    private Map<String, Object> details = new HashMap<>();
    private Map<String, Object> deepLinkData = new HashMap<>();
    private Map<String, Integer> sales = new HashMap<>();
    private JSONArray salesArray = new JSONArray();
    private Map<String, Integer> events = new HashMap<>();

    private Map<String, String> pushLog = new HashMap<>();
    private Map<String, String> userLocation = new HashMap<>();
    private Map<String, Long> session = new HashMap<>();

    private Map<Integer, Map<String, Integer>> inappLog = new HashMap<>();

    private ArrayList<String> exceptions = new ArrayList<>();
    private long createdAt;

    private Utils mUtils;

    /**
     * Class Constructor
     *
     * @param utils class to hold static methods.
     */
    public InsiderModel(Utils utils) {

        try {

            mUtils = utils;

            main.put("attributes", details);
            main.put("sales", sales);
            main.put("events", events);
            main.put("push_log", pushLog);
            main.put("session", session);
            main.put("user_location", userLocation);
            main.put("partner_name", Config.partnerName);

            initDetails(utils.getContext());
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Initialize device specific details.
     * also detection of SDK version from String file
     *
     * @param context current context for device specific data detection
     */
    public void initDetails(final Context context) {
        try {
            details.put("platform", StaticUtils.getStringById(mUtils.getContext(), "insider_platform"));
            details.put("udid", StaticUtils.getAndroidId(context));
            details.put("carrier", mUtils.getCarrier());
            details.put("model", StaticUtils.getDevice());
            details.put("app_version", mUtils.getAppVersion());
            details.put("os_version", StaticUtils.getOSVersion());
            details.put("screen_width", String.valueOf(mUtils.getDisplayMetrics().widthPixels));
            details.put("screen_height", String.valueOf(mUtils.getDisplayMetrics().heightPixels));
            details.put("device_language", (Locale.getDefault() != null && Locale.getDefault().getLanguage() != null) ? Locale.getDefault().getLanguage() : "");
            details.put("timezone", (TimeZone.getDefault() != null && TimeZone.getDefault().getID() != null) ? TimeZone.getDefault().getID() : "");
            details.put("sdk_version", StaticUtils.getStringById(mUtils.getContext(), "insider_sdk_version"));
            details.put("package_name", mUtils.getPackageName());
            details.put("push_enabled", mUtils.isNotificationEnabled() ? "1" : "0");
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Clear previous session data from memory and reset them to continue new data set.
     * Also clears experiment, inapp, push log data.
     */
    public void clearData() {
        try {
            sales.clear();
            salesArray = new JSONArray();
            events.clear();
            details.clear();
            session.clear();
            pushLog.clear();
            inappLog.clear();
            deepLinkData.clear();
            main.put("inapp_logs", inappLog);
            main.remove("experiment_log");
            main.remove("interactive_log");
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Returns size on userLocation map
     *
     * @return size of user current location map.
     */
    public int getLocationSize() {
        int size = 0;
        try {
            if (userLocation != null) {
                size = userLocation.size();
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
        return size;
    }

    /**
     * Returns application Context via mUtils in this class.
     *
     * @return Context of application.
     */
    public Context getContext() {
        return mUtils.getContext();
    }

    /**
     * Set user current location data into userLocation map.
     *
     * @param lat     Latitude of current location
     * @param lng     Longitude of current location
     * @param city    City of current location
     * @param country Country of current location
     */
    public void putLocation(String lat, String lng, String city, String country) {
        try {
            userLocation.put("latitude", lat);
            userLocation.put("longitude", lng);
            userLocation.put("city", city);
            userLocation.put("country", country);
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Returns Latitude data from userLocation map.
     *
     * @return Latitude data of current location from class map.
     */
    public String getLatitude() {
        String latitude = "";
        try {
            if (userLocation != null && userLocation.containsKey("latitude")) {
                latitude = userLocation.get("latitude");
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
        return latitude;
    }

    /**
     * Returns Longitude data from userLocation map.
     *
     * @return Longitude data of current location from class map.
     */
    public String getLongitude() {
        String longitude = "";
        try {
            if (userLocation != null && userLocation.containsKey("longitude")) {
                longitude = userLocation.get("longitude");
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
        return longitude;
    }

    /**
     * Returns deeplink object if its query value is specified key.
     *
     * @param key query value for checking deeplink data.
     * @return object of deeplink data.
     */
    public Object getDeepLink(String key) {
        Object obj = null;
        try {
            if (deepLinkData != null && deepLinkData.size() > 0) {
                obj = deepLinkData.get(key);
                deepLinkData.remove(key);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
        return obj;
    }

    /**
     * Call this method to set the session start time.
     *
     * @param seconds SystemClock.elapsedRealtime value at session start
     */
    public void setCreatedAt(long seconds) {
        this.createdAt = seconds;
    }

    /**
     * Puts user purchased items data into sales hashMap.
     *
     * @param item key of item for hashMap of sales.
     * @param amt  amount of "item"
     */
    public void putSales(String item, int amt) {
        sales.put(item, amt);
    }

    public void addSales(Sales sales) {
        salesArray.put(sales.getSalesJsonObject());
    }

    /**
     * Puts user details into details hashMap.
     * Puts details into details Map.
     *
     * @param key value of user detail as key.
     * @param value      object which contains user detail.
     */
    public void putDetails(String key, Object value) {
        details.put(key, value);
    }

    /**
     * Puts tagged event into events Map.
     * <br><b>Applies with = {@link Insider#tagEvent} method </b></br>
     *
     * @param eventName name of triggered event.
     */
    public void putEvent(String eventName) {
        try {
            Integer count = events.get(eventName);
            if (count == null) {
                events.put(eventName, 1);
            } else {
                events.put(eventName, count + 1);
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Returns count of how many times the event has triggered.
     *
     * @param eventName name of triggered event.
     */
    public int getEventCount(String eventName){
        int count = 0;

        try {
            if (events.containsKey(eventName)){
                count = events.get(eventName);
            }
        } catch (Exception e){
            putErrorLog(e);
        }

        return count;
    }

    /**
     * Puts push log data into pushLog map.
     *
     * @param key   value of push log.
     * @param value name of triggered push.
     */
    public void putPushLog(String key, String value) {
        pushLog.put(key, value);
    }

    /**
     * Puts interactive log data into interactive log object.
     *
     * @param interactiveIntent push log data.
     * @param keys              extras to copy into the log as integers.
     */
    public void putInteractiveLog(Intent interactiveIntent, String... keys) {
        try {
            String idKey = "";

            if (interactiveIntent.hasExtra("carousel")) {
                idKey = "carousel";
            } else if (interactiveIntent.hasExtra("slider")) {
                idKey = "slider";
            } else if (interactiveIntent.hasExtra("discovery")) {
                idKey = "discovery";
            }

            JSONObject interactiveParams = new JSONObject();

            for (String key : keys){
                interactiveParams.put(key, Integer.parseInt(interactiveIntent.getStringExtra(key)));
            }

            interactiveParams.put("interactive_id", Integer.parseInt(interactiveIntent.getStringExtra(idKey)));
            main.put("interactive_log", interactiveParams);
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Puts deeplink data into deeplinkData map.
     *
     * @param key   value of deeplink data.
     * @param value name of triggered deeplink data.
     */
    public void putDeepLinkingData(String key, Object value) {
        deepLinkData.put(key, value);
    }

    /**
     * Calls StaticUtils method to get duration by calling getSessionDuration method.
     */
    public void sessionStop() {
        try {
            long duration = StaticUtils.getSessionDuration(createdAt, SystemClock.elapsedRealtime());
            session.put("session_duration", duration);
            details.put("device_token", mUtils.getToken());
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Adds experiment logs and purchased items to the main data object and converts it into a JSONObject.
     *
     * @return JSONObject of all collected data.
     */
    public JSONObject getPostPayload() {
        main.put("experiment_log", ExperimentUtils.getLogs());
        main.put("purchased_items", salesArray);
        return StaticUtils.mapToJson(main);
    }

    /**
     * Puts installed applications in device into details map.
     *
     * @param s data string of application info
     */
    public void putApps(String s) {
        if (s.length() > 0) {
            details.put("apps", s);
        }
    }

    /**
     * PayLoad which contains error data which application gives at runtime.
     *
     * @param context context used for device and SDK details
     * @return JSONObject of exception payload.
     */
    public JSONObject getExceptionPayload(Context context) {
        JSONObject getJsonObject = new JSONObject();
        try {
            if (exceptions.size() > 0) {
                getJsonObject.put("udid", StaticUtils.getAndroidId(context));
                getJsonObject.put("error", exceptions.toString());
                getJsonObject.put("sdk_version", StaticUtils.getStringById(context, "insider_sdk_version"));
                getJsonObject.put("platform", "Android");
                getJsonObject.put("app_name", Config.partnerName);
            }
            exceptions.clear();
        } catch (Exception e) {
            putErrorLog(e);
        }
        return getJsonObject;
    }

    /**
     * Sets In-App log data into InappLog class.
     * Sets In-App and Lead logs into JSONArray
     *
     * @param inappLog class that holds In-App and Lead logs.
     */
    public void setInAppLogData(InappLog inappLog) {
        try {
            if (inappLog.getInappLogArray().length() > 0) {
                main.put("inapp_logs", inappLog.getInappLogArray());
            }
            if (inappLog.getLeadLogArray().length() > 0) {
                main.put("lead_logs", inappLog.getLeadLogArray());
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }

    /**
     * Trace stacks of errors and puts error log into a exceptions Array.
     *
     * @param exc stack trace of error exception.
     */
    public void putErrorLog(Exception exc) {
        try {
            if (exceptions.size() < 10) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                exc.printStackTrace(pw);
                exceptions.add(sw.toString());
            }
        } catch (Exception e) {
            putErrorLog(e);
        }
    }
}
