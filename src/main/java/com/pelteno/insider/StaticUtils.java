/*
 * Static helpers shared by the rest of the package. They resolve app resources by name at run
 * time, turn maps, collections and arrays into org.json values, and post JSON over HTTP, keeping
 * failed payloads in a SharedPreferences queue that popQueue later drains. They also download,
 * decode, store and delete bitmaps in the private "insider_direct" directory, and inspect the view
 * tree and device state. Shared state is limited to the typeface cache, the cached R class name
 * and the view id counter. Most methods catch any exception, pass it to putErrorLog and return a
 * default such as 0, null, "" or false, so callers have to test for those values because no
 * exception reaches them.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelteno.insider.inapps.ViewHelper;
import com.pelteno.insider.receivers.DeleteGifReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticUtils {
    /**
     * Holds the result of findRClassName. It is empty until a lookup succeeds, and after that
     * findRClassName returns it without searching again.
     */
    public static String rClassName = "";
    /**
     * Typefaces keyed by asset path. The table also serves as the lock in getAsset, so the
     * contains-then-create step runs as one unit and each path is created at most once.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    /**
     * Returns the cached typeface for the path and creates it on the first request. If creation
     * throws, the error is logged, null is returned and nothing is cached, so the next call tries
     * again.
     */
    public static Typeface getAsset(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
    /**
     * The extra's key is the given type string and its value is eventName, so the receiving
     * activity has to read the extra under the same type key.
     */
    public static void startInappActivity(Activity activity, String type, String eventName, boolean openActivity) {
        Intent insiderInapp = new Intent(activity, InsiderInappActivity.class);
        insiderInapp.putExtra(type, eventName);
        insiderInapp.putExtra("keepActivity", openActivity);
        activity.startActivity(insiderInapp);
    }
    /**
     * Shallow copy: every top-level key of merge is put into main and replaces any value main
     * already has under that key. Nested objects are replaced, not merged. If a put throws partway
     * through, the keys copied before it stay in main.
     */
    public static void mergeJson(JSONObject main, JSONObject merge) {
        try {
            Iterator iterator = merge.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                main.put(key, merge.get(key));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

    }
    /**
     * first_run is only added when firstRun is true; otherwise the key is left out rather than set
     * to false. A failing put is logged, and the object is returned with the keys added before the
     * failure.
     */
    public static JSONObject setPayloadForGetInApp(Context context, boolean firstRun) {
        JSONObject mainJson = new JSONObject();
        try {
            mainJson.put("udid", getAndroidId(context));
            if (firstRun)
                mainJson.put("first_run", true);
            mainJson.put("partner_name", Config.partnerName);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return mainJson;
    }

    public static void setClipboard(Context context, String text) {
        try {
            // Below API 11 only the older text clipboard exists. From 11 on, the text is set as a
            // plain-text ClipData with an empty label.
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);

            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The top of the visible display frame minus the decor view's own top gives the space taken by
     * the status bar. The result is 0 if anything throws.
     */
    public static int getStatusBarHeight(View decorview) {
        int result = 0;
        try {
            Rect rectangle = new Rect();
            decorview.getWindowVisibleDisplayFrame(rectangle);
            result = rectangle.top - decorview.getTop();

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * Measures the gap between the decor view's bottom and the bottom of the visible frame. That
     * gap also covers a soft keyboard when one is open, so a result above 180dp is replaced by the
     * system navigation bar dimension. For example, at density 3 the limit is 540px, and a
     * measured 900px is replaced by the resource value.
     */
    public static int getNavigationBarHeight(View decorview) {

        int result = 0;
        try {
            Rect rectangle = new Rect();
            decorview.getWindowVisibleDisplayFrame(rectangle);
            result = decorview.getBottom() - rectangle.bottom;
            Context context = decorview.getContext();

            if (result > ViewHelper.dpToPx(context, 180f)) {
                result = getNvHeightFromResources(context);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;

    }

    /**
     * Returns the platform dimension "navigation_bar_height" in pixels. It returns 0 when the
     * dimension is not found (id 0) or when the device reports a permanent menu key, which is only
     * checked above API 14.
     */
    private static int getNvHeightFromResources(Context context) {
        boolean hasMenu = Build.VERSION.SDK_INT > 14 && ViewConfiguration.get(context).hasPermanentMenuKey();
        int navId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return navId > 0 && !hasMenu ? context.getResources().getDimensionPixelSize(navId) : 0;
    }


    /**
     * Divides by scaledDensity, which includes the user's font scale. For example, 48px at a
     * scaledDensity of 3 gives 16sp. The result is 0 if the metrics cannot be read.
     */
    public static float pixelsToSp(Context context, float px) {
        float sp = 0;
        try {
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            sp = px / scaledDensity;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return sp;
    }

    /**
     * Lock-free counter: it reads the current value, computes the next one and commits with
     * compareAndSet, retrying when another thread got there first. It returns the value read
     * before the increment, so the first id handed out is 1. The counter wraps back to 1 after
     * 0x00FFFFFF.
     */
    private static int generateId(AtomicInteger sNextGeneratedId) {
        for (; ; ) {
            try {
                final int result = sNextGeneratedId.get();
                // Generated ids stay at or below 0x00FFFFFF.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 0x00000001; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
                return 0;
            }
        }
    }

    /**
     * Falls back to "1.0" only when the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "1.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return versionName;
    }

    /** Ids given to leaf views without one, counted across calls so that no two views share one. */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Walks the tree breadth first from decorView, using the list as a FIFO queue, and returns
     * only views that are not ViewGroups. Leaves without an id are given one from the shared
     * counter, so the method changes the views it visits. List, grid, recycler and expandable list
     * containers are not descended into. Because the check uses the exact simple class name,
     * subclasses with other names are still walked.
     */
    public static ArrayList<View> getLeafViews(View decorView) {
        ArrayList<View> leafList = new ArrayList<>();
        try {

            List<View> unvisited = new ArrayList<View>();
            unvisited.add(decorView);
            while (!unvisited.isEmpty()) {
                View child = unvisited.remove(0);
                if (!(child instanceof ViewGroup)) {

                    if (child.getId() == View.NO_ID) {
                        child.setId(generateId(sNextGeneratedId));
                    }
                    leafList.add(child);
                    continue;
                }
                ViewGroup group = (ViewGroup) child;
                // Matching on getSimpleName means classes with these names from any package are
                // skipped, such as a support-library RecyclerView.
                String className = group.getClass().getSimpleName();
                if (className != null)
                    if (className.equals("ListView") || className.equals("GridView") || className.equals("RecyclerView") || className.equals("ExpandableListView"))
                        continue;

                for (int i = 0; i < group.getChildCount(); i++) {

                    unvisited.add(group.getChildAt(i));
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return leafList;
    }

    /**
     * Each key is cast to String. A non-String key throws ClassCastException, which ends the loop,
     * and the entries added up to that point are returned. Values go through wrap. Where wrap
     * returns null, org.json's put removes the key, so unsupported values simply do not appear.
     */
    public static JSONObject mapToJson(Map<?, ?> data) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : data.entrySet()) {

                String key = (String) entry.getKey();
                object.put(key, wrap(entry.getValue()));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return object;
    }


    /**
     * A null collection gives an empty array. Elements that wrap turns into null are still
     * appended as null entries, so positions are kept.
     */
    public static JSONArray collectionToJson(Collection data) {
        JSONArray jsonArray = new JSONArray();
        if (data != null) {
            try {

                for (Object aData : data) {
                    jsonArray.put(wrap(aData));
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
        return jsonArray;
    }

    /**
     * Uses java.lang.reflect.Array, so primitive arrays such as int[] work as well as object
     * arrays. Errors are caught and logged here, so the declared JSONException does not come out
     * of this body.
     */
    public static JSONArray arrayToJson(Object data) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        try {

            final int length = Array.getLength(data);
            for (int i = 0; i < length; ++i) {
                jsonArray.put(wrap(Array.get(data, i)));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return jsonArray;
    }

    /**
     * Converts a value into something org.json accepts. JSON objects and arrays pass through
     * unchanged. Collections, arrays and maps are converted recursively through the three helpers
     * above. Boxed primitives and strings pass through unchanged. Any other class in a java.*
     * package becomes its toString, so a java.util.Date becomes its text form. Every other value
     * becomes null. The Collection check comes before the array check, and both come before the
     * Map check.
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return null;
        }
        try {

            if (o instanceof JSONArray || o instanceof JSONObject) {
                return o;
            }
            if (o instanceof Collection) {
                return collectionToJson((Collection) o);
            } else if (o.getClass().isArray()) {
                return arrayToJson(o);
            }
            if (o instanceof Map) {
                return mapToJson((Map) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            // A class with no package makes getPackage() return null. The resulting exception is
            // logged and the method returns null.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return null;
    }

    /**
     * POSTs the JSON as a UTF-8 body and returns the response body when the status is 200;
     * otherwise it returns "". URLs containing "social/view" get a 500 ms connect and read
     * timeout, and all others get 10 s. Unknown host, timeout, refused connection and TLS
     * handshake failures add the payload to the retry queue when saveFailed is true. Other
     * exceptions and non-200 responses are not queued.
     */
    public static String startPosting(String urlString, JSONObject jsonObject, Context context, boolean saveFailed) {

        String response = "";
        try {
            URL url = new URL(urlString);
            final HttpURLConnection conn;
            // openConnection on an https URL returns an HttpsURLConnection, so the cast holds
            // there. Any other scheme only needs the plain HTTP type.
            if (urlString.startsWith("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            int timeOut = urlString.contains("social/view") ? 500 : 10000;
            conn.setReadTimeout(timeOut);
            conn.setConnectTimeout(timeOut);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The body is written and both streams are closed before getResponseCode, because
            // reading the response code completes the request.
            writer.write(jsonObject.toString());
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                String line;
                StringBuilder result = new StringBuilder();
                // readLine drops line breaks, so a multi-line response comes back joined into one
                // line.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                response = result.toString();
            }
            conn.disconnect();
            return response;
        } catch (UnknownHostException | SocketTimeoutException | ConnectException | SSLHandshakeException e) {
            if (saveFailed)
                addToQueue(jsonObject, context);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return response;
    }

    /**
     * True for any non-null string of length at least one, including one made only of spaces.
     */
    static boolean isSet(String stringToCheck) {
        return stringToCheck != null && stringToCheck.length() > 0;
    }

    /**
     * Checks the fine location permission for this process's own pid and uid. The starting value
     * of -1 means that a throwing check reports the permission as not granted.
     */
    static boolean checkForPerms(Context ctx) {
        int perm = -1;
        try {

            perm = ctx.checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    android.os.Process.myPid(),
                    android.os.Process.myUid());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return perm == PackageManager.PERMISSION_GRANTED;

    }

    public static boolean isEmail(String email) {

        Pattern VALID_EMAIL_ADDRESS_REGEX =
                Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();

    }

    /**
     * Accepts 6 to 14 characters, each a digit or '+', with '+' allowed in any position. For
     * example, "+12345678" passes, while spaces, dashes or brackets make the match fail.
     */
    public static boolean isPhone(String phone) {

        Pattern VALID_PHONE_REGEX =
                Pattern.compile("^([0-9]|[+]){6,14}$", Pattern.CASE_INSENSITIVE);
        Matcher matchers = VALID_PHONE_REGEX.matcher(phone);
        return matchers.find();

    }

    /**
     * Resolves the session-stop URL through getSessionUrl, then sends every stored payload to it.
     * Each entry is removed before it is posted with saveFailed set to true, so a post that fails
     * again is stored under a new key instead of staying alongside the old one. An entry that
     * throws while parsing ends the current pass.
     */
    public static void popQueue(Context context) {
        try {
            String sessionEndpoint = StaticUtils.getSessionUrl(context, "insider_custom_endpoint", "insider_session_custom_stop", "insider_session_stop");
            SharedPreferences pref = context.getSharedPreferences("session_queue", Context.MODE_PRIVATE);
            Set<String> sessionQueueKeys = pref.getAll().keySet();
            int sessionQueueSize = sessionQueueKeys.size();
            if (sessionQueueSize > 0) {
                for (String sessionQue : sessionQueueKeys) {
                    String jsonObjectString = pref.getString(sessionQue, "");
                    JSONObject queuedJsonObject = new JSONObject(jsonObjectString);
                    pref.edit().remove(sessionQue).apply();
                    startPosting(sessionEndpoint, queuedJsonObject, context, true);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Keeps a timestamp the payload already has, and otherwise sets the current time in seconds.
     * The key is "sessionQueueSize_N", where N starts at the current entry count and rises until
     * it is unused. For example, with keys _0 and _2 stored, N starts at 2, finds it taken, and
     * stores under _3. A null context skips queueing entirely.
     */
    private static void addToQueue(JSONObject jsonObject, Context context) {

        if (context != null)
            try {
                jsonObject.put("timestamp", jsonObject.optLong("timestamp", System.currentTimeMillis() / 1000));
                SharedPreferences pref = context.getSharedPreferences("session_queue", Context.MODE_PRIVATE);
                Set<String> sessionQueueKeys = pref.getAll().keySet();
                int sessionQueueSize = sessionQueueKeys.size();
                while (sessionQueueKeys.contains("sessionQueueSize_" + sessionQueueSize))
                    sessionQueueSize++;
                pref.edit().putString("sessionQueueSize_" + sessionQueueSize, jsonObject.toString()).apply();
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
    }

    /**
     * True when a raw resource with this name exists in the app package. The starting value of
     * true is what is returned if the lookup itself throws.
     */
    public static boolean getRawById(Context context, String resName) {
        boolean res = true;
        try {
            Resources resources = context.getResources();
            int stringRes = resources.getIdentifier(resName, "raw",
                    context.getPackageName());

            if (stringRes == 0) {
                res = false;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    public static String getDevice() {
        String device = "";
        try {

            device = Build.MODEL;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return device;
    }

    public static String getOSVersion() {
        String os = "";
        try {

            os = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return os;
    }


    /**
     * Splits the elapsed milliseconds into hours, minutes and seconds, then adds them back up into
     * whole seconds. For example, 3,723,500 ms gives 1 h, 2 min and 3 s, which is 3723. The
     * leftover 500 ms is dropped.
     */
    public static int getSessionDuration(long created, long updated) {

        long timeElapsed = updated - created;
        int hours = 0;
        int minute = 0;
        int second = 0;
        try {
            hours = (int) (timeElapsed / 3600000);
            minute = (int) (timeElapsed - hours * 3600000) / 60000;
            second = (int) (timeElapsed - hours * 3600000 - minute * 60000) / 1000;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return second + minute * 60 + hours * 3600;
    }


    /**
     * Returns the layout id, or 0 when no layout of that name exists in the app package.
     */
    public static int getLayoutById(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            res = resources.getIdentifier(resName, "layout", context.getPackageName());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * Returns 0 when no view id of that name is declared in the app package.
     */
    public static int getIdByName(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            res = resources.getIdentifier(resName, "id", context.getPackageName());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }


    /**
     * When the name is not found the id is 0, getDimension throws, and the error is logged with 0
     * returned. The value is in pixels, already scaled for the display.
     */
    public static float getDimensionByName(Context context, String resName) {
        float res = 0;
        try {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(resName, "dimen", context.getPackageName());
            res = resources.getDimension(id);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }


    /**
     * Returns null when no string resource of that name exists or when the lookup throws.
     */
    public static String getStringById(Context context, String resName) {
        String res = null;
        try {
            Resources resources = context.getResources();
            int stringRes = resources.getIdentifier(resName, "string",
                    context.getPackageName());

            if (stringRes == 0) {
                res = null;
            } else {
                res = resources.getString(stringRes);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * Two-step lookup: the string resource named resName holds the name of a color resource, and
     * the id of that color resource is returned, not the color value. For example, a string whose
     * value is "brand_red" yields the id of color brand_red. The method returns 0 if either
     * resource is missing.
     */
    public static int getColorById(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            if (getStringById(context, resName) == null) {
                return 0;
            } else {
                res = resources.getIdentifier(getStringById(context, resName), "color",
                        context.getPackageName());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    public static int getIntegerById(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            int stringRes = resources.getIdentifier(resName, "integer",
                    context.getPackageName());

            if (stringRes == 0) {
                res = 0;
            } else {
                res = resources.getInteger(stringRes);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * The result is a primitive boolean boxed on return, so it is never null. It is false when the
     * resource is missing or the lookup throws.
     */
    public static Boolean getBooleanById(Context context, String resName) {
        boolean res = false;
        try {
            Resources resources = context.getResources();
            int stringRes = resources.getIdentifier(resName, "bool",
                    context.getPackageName());

            if (stringRes == 0) {
                res = false;
            } else {

                res = resources.getBoolean(stringRes);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }


    /**
     * Reports true only for ConnectionResult.SUCCESS. If the availability check throws, the
     * starting value of true is kept.
     */
    public static boolean checkPlayServices(Context context) {
        boolean hasPlayServices = true;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            hasPlayServices = (result == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return hasPlayServices;
    }

    /**
     * Returns the parsed object. Any input that fails to parse is replaced by a default with empty
     * inapps, experiments and apps lists, and with analytics_status and sdk_disabled set to false,
     * so callers can read those keys without a null check.
     */
    public static JSONObject validateJson(String stringJson) {
        JSONObject mainJson = null;
        try {
            mainJson = new JSONObject(stringJson);

        } catch (Exception e) {
            try {
                mainJson = new JSONObject("{\"inapps\":[],\"experiments\":[],\"analytics_status\":false,\"sdk_disabled\":false,\"apps\":[]}");
            } catch (Exception ignored) {
            }

        }
        return mainJson;
    }

    /**
     * A null ANDROID_ID is returned as "", and "" is also returned if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (android_id == null) {
                return "";
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return android_id;
    }

    /**
     * Two-step lookup: the string resource named resName holds a drawable name. That name is
     * looked up as a drawable first and as a mipmap second. The result is 0 when the string is
     * missing or neither resource exists.
     */
    public static int getDrawableById(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            if (getStringById(context, resName) == null) {
                res = 0;
            } else {

                res = resources.getIdentifier(getStringById(context, resName), "drawable",
                        context.getPackageName());

                if (res == 0) {
                    res = resources.getIdentifier(getStringById(context, resName), "mipmap",
                            context.getPackageName());
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * Looks up the name directly, with no string indirection, first as a drawable and then as a
     * mipmap, in the app package.
     */
    public static int getDrawableByString(Context context, String resName) {
        int res = 0;
        try {
            Resources resources = context.getResources();
            res = resources.getIdentifier(resName, "drawable",
                    context.getPackageName());

            if (res == 0) {

                res = resources.getIdentifier(resName, "mipmap",
                        context.getPackageName());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * Looks in the app package first, then among the platform's "android" drawables. A null name
     * gives 0.
     */
    public static int getDrawableById(String drawableName, Activity activity) {
        int res = 0;
        try {
            Resources resources = activity.getResources();
            if (drawableName == null) {
                res = 0;
            } else {
                res = resources.getIdentifier(drawableName, "drawable",
                        activity.getPackageName());
                if (res == 0) {
                    res = resources.getIdentifier(drawableName, "drawable", "android");
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return res;
    }

    /**
     * Expects three resource names: strings[0] is a base URL, strings[1] is a path appended to the
     * base, and strings[2] is a full fallback URL. Config.customEndpoint, when set, takes the
     * place of the base. For example, popQueue with no custom endpoint and an empty
     * "insider_custom_endpoint" string gets the value of "insider_session_stop". Passing fewer
     * than three names throws, and the error is logged.
     */
    public static String getSessionUrl(Context context, String... strings) {
        String url = "";
        try {

            if (TextUtils.isEmpty(Config.customEndpoint)) {
                url = getStringById(context, strings[0]);
            } else {
                url = Config.customEndpoint;
            }

            if (!TextUtils.isEmpty(url)) {
                url += getStringById(context, strings[1]);
            } else {
                url = getStringById(context, strings[2]);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return url;
    }

    /**
     * The intent's action is the broadcast string. Only the "delete_seperate_gif_broadcast" action
     * is made explicit to DeleteGifReceiver. The request code comes from the current time
     * truncated to int, so calls made at different moments get different pending intents rather
     * than overwriting each other's notification_id through FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent getGifDeletePendingIntent(Context context, String broadcast, int id) {

        PendingIntent intentDeleteCarouselProducts = null;
        try {
            Intent deleteCarouselBroadcast = new Intent(broadcast);

            if (broadcast.equals("delete_seperate_gif_broadcast")) {
                deleteCarouselBroadcast.setClass(context, DeleteGifReceiver.class);
            }

            deleteCarouselBroadcast.putExtra("notification_id", id);
            intentDeleteCarouselProducts = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), deleteCarouselBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return intentDeleteCarouselProducts;
    }


    /**
     * When both sizes are positive the image is decoded with sampling to about that size;
     * otherwise it is decoded at full size.
     */
    public static Bitmap loadImageFromStorage(String path, int width, int height) {
        return width > 0 && height > 0 ? decodeSampledBitmapFromResource(path, width, height) : loadImage(path);
    }

    /**
     * Same choice as loadImageFromStorage, but it downloads from the URL. The sampled path
     * downloads the image twice.
     */
    public static Bitmap loadImageFromUrl(String url, int width, int height) {
        return width > 0 && height > 0 ? decodeSampledBitmapFromUrl(url, width, height) : getBitmapFromURL(url);
    }

    /**
     * Deletes files in "insider_direct" whose names end with "_" plus the id. For example, id 12
     * matches "abc_12" but not "abc_112". If the directory cannot be listed, list() returns null,
     * and the resulting exception is logged.
     */
    public static void deleteExperimentFiles(Context context, int experimentId) {

        try {
            File dirFiles = context.getDir("insider_direct", Context.MODE_PRIVATE);
            if (dirFiles != null && dirFiles.exists()) {
                for (String list : dirFiles.list()) {
                    if (list != null && list.endsWith("_" + experimentId)) {
                        File filePath = new File(dirFiles.toString() + "/" + list);
                        filePath.delete();
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Decodes the whole file at full resolution. A missing or unreadable file gives null after
     * logging.
     */
    private static Bitmap loadImage(String path) {
        Bitmap thumbnail = null;
        if (path == null) return null;

        try {
            File filePath = new File(path);

            FileInputStream fi = new FileInputStream(filePath);
            thumbnail = BitmapFactory.decodeStream(fi);
            fi.close();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return thumbnail;
    }


    /**
     * The first decode only fills outWidth and outHeight without allocating pixels. The second
     * decode uses the sample size worked out from them, which keeps memory bounded for large
     * files.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path,
                                                         int reqWidth, int reqHeight) {
        Bitmap result = null;
        if (path == null) {
            return result;
        }
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return result;
    }

    /**
     * The bounds pass consumes the stream, so the URL is opened again for the real decode.
     */
    public static Bitmap decodeSampledBitmapFromUrl(String url,
                                                    int reqWidth, int reqHeight) {
        Bitmap sampledBitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream inputStream = getStreamFromURL(url);
            BitmapFactory.decodeStream(inputStream, null, options);
            closeSilently(inputStream);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            inputStream = getStreamFromURL(url);
            sampledBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            closeSilently(inputStream);

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return sampledBitmap;
    }

    /**
     * Ignores null and swallows any Throwable from close, so cleanup cannot interrupt the caller.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Returns a power of two that keeps the decoded image at least as large as the request. Images
     * already within the request return 1. For example, 4000x3000 with a 500x500 request halves to
     * 2000x1500; 1 becomes 2 and then 4, and stops because 1500/4 = 375 is not above 500. The
     * decode is then about 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        try {
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                final int halfHeight = options.outHeight / 2;
                final int halfWidth = options.outWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as PNG to insider_direct/localPicId and returns that absolute path. An
     * existing file is not overwritten, but its path is still returned. A null bitmap, or any
     * failure while writing or closing, returns "".
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, Context context, String localPicId) {
        String directoryPath = "";
        try {
            ContextWrapper cw = new ContextWrapper(context);
            if (cw != null && bitmapImage != null) {
                File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
                if (directory != null) {
                    directoryPath = directory.getAbsolutePath() + "/" + localPicId;
                    File mypath = new File(directory, localPicId);

                    if (mypath != null && !mypath.exists()) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(mypath);
                            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                            return "";
                        } finally {
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (Exception e) {
                                Insider.Instance.putErrorLog(e);
                                return "";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            return "";
        }
        return directoryPath;
    }


    /**
     * Removes the file named after the notification id, if one exists, from the same directory
     * that saveBitmap writes to.
     */
    public static void deleteGifBitmap(Context context, int notificationId) {
        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
            if (directory != null) {
                File mypath = new File(directory, "" + notificationId);
                if (mypath.exists())
                    mypath.delete();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Opens the stored file for the notification id. The caller owns the stream and must close it.
     * If the file is missing, the error is printed rather than logged and null is returned.
     */
    public static InputStream getInputStreamFromFile(Context context, int notificationId) {
        InputStream is = null;
        try {
            File mypath = returnLocalPath(context, notificationId);
            is = new FileInputStream(mypath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Gives the single place where a notification id maps to a file name, so saveBitmap,
     * getInputStreamFromFile and getBitmapFromStream agree on the path.
     */
    private static File returnLocalPath(Context context, int notificationId) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("insider_direct", Context.MODE_PRIVATE);
        return new File(directory, "" + notificationId);
    }


    /**
     * Copies the raw bytes in 1 KB chunks to the file for this notification id, replacing any
     * earlier file. The method closes the supplied input stream as well as its own output stream,
     * so the caller must not use the input afterwards.
     */
    public static void saveBitmap(Context context, InputStream inputStream, int notificationId) {
        InputStream is = inputStream;
        OutputStream os = null;

        try {
            File mypath = returnLocalPath(context, notificationId);
            os = new FileOutputStream(mypath);

            final byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stored file as a Movie and draws its frame at time 0 into a new ARGB_8888 bitmap
     * of the movie's size. If reading or decoding fails, b stays null and null is returned.
     */
    public static Bitmap getBitmapFromStream(Context context, int notificationId) {

        Bitmap b = null;
        try {
            InputStream is = getInputStreamFromFile(context, notificationId);
            Movie movie = Movie.decodeStream(is);

            b = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            Canvas movieCanvas = new Canvas(b);
            movie.draw(movieCanvas, 0, 0);
            closeSilently(is);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return b;
    }

    /**
     * Context.getColor exists from API 23. Older versions use the Resources method instead. The
     * result is 0 on error.
     */
    public static int getColorWrapper(Context context, int resourceId) {
        int color = 0;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                color = context.getColor(resourceId);
            } else {
                color = context.getResources().getColor(resourceId);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return color;
    }

    /**
     * Scans the notification ringtones and compares each lower-cased title with defaultSoundName
     * exactly as given, so the name must already be lower case to match. When several titles
     * match, the last one wins. The URI is the ringtone's URI column value plus "/" plus its id
     * column value. The cursor is closed in finally on every path.
     */
    public static Uri checkSound(Context context, String defaultSoundName) {
        Uri resourceId = null;
        Cursor cursor = null;
        try {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(RingtoneManager.TYPE_NOTIFICATION);
            cursor = manager.getCursor();

            while (cursor.moveToNext()) {
                String notificationTitle = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                String notificationTitle1 = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                if (notificationTitle1.toLowerCase().equals(defaultSoundName))
                    resourceId = Uri.parse(notificationUri + "/" + notificationTitle);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return resourceId;
    }

    /**
     * Counts as foreground only a process whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND. A separately named process of the app does not count.
     */
    public static boolean isAppOnForeground(Context context) {
        boolean isForegrounded = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        isForegrounded = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return isForegrounded;
    }

    /**
     * Downloads the URL and decodes the full image. Any failure, including a bad URL, gives null
     * after logging.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            InputStream input = null;
            Bitmap myBitmap = null;
            URL url = new URL(src);
            HttpURLConnection connection;
            if (src.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            closeSilently(input);
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            return null;
        }

    }

    /**
     * Returns the open response stream, which the caller must close. The connection is not
     * disconnected here, because the stream is still being read. Failure gives null.
     */
    public static InputStream getStreamFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection;
            if (src.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            return connection.getInputStream();


        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            return null;
        }

    }

    /**
     * The first call returns true and stores false, and every later call returns false until the
     * app's data is cleared.
     */
    public static boolean isFirstRun(Context context) {
        boolean firstRun = false;
        try {
            SharedPreferences prefs = context
                    .getSharedPreferences("com.pelteno.firstrun", Context.MODE_PRIVATE);
            if (prefs.getBoolean("firstrun", true)) {
                firstRun = true;

                prefs.edit().putBoolean("firstrun", false).apply();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return firstRun;
    }

    /**
     * Tries the app package, and also the activity's package when that does not contain the app
     * package name. For each candidate it checks the prefixes from the shortest up. For example,
     * for "com.a.b" it tries "com.R", then "com.a.R", then "com.a.b.R". The first class that loads
     * is cached in rClassName. The candidates sit in a HashSet, so which candidate is tried first
     * is not fixed.
     */
    public static String findRClassName(Activity activity) {
        try {
            if (TextUtils.isEmpty(rClassName)) {
                String fullActivityPackageName = activity.getClass().getPackage().getName();
                String packageName = activity.getPackageName();
                HashSet<String> packageNameList = new HashSet<>();
                packageNameList.add(packageName);
                if (!fullActivityPackageName.contains(packageName)) {
                    packageNameList.add(fullActivityPackageName);
                }

                for (String s : packageNameList) {
                    String[] splittedPackage = s.split("\\.");
                    String plusString = "";
                    for (String packageItem : splittedPackage) {
                        plusString = plusString + (packageItem + ".");
                        try {
                            Class.forName(plusString + "R");
                            rClassName = plusString + "R";
                            return rClassName;
                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return rClassName;
    }

    /**
     * Loads packageName.R through reflection. For each nested class whose name contains
     * "drawable", it reads every static int field as a resource id, loads that drawable, and maps
     * its ConstantState to the id. A StateListDrawable is expanded through the reflected
     * getStateCount and getStateDrawable, so each state's drawable maps to the parent id. A later
     * id overwrites an earlier one with the same state, and fields that fail are logged and
     * skipped.
     */
    public static Map<Drawable.ConstantState, Integer> getDrawablesList(Activity activity) {

        Map<Drawable.ConstantState, Integer> drawables = new HashMap<>();
        try {
            String packageName = activity.getPackageName();
            Class<?> r = Class.forName(packageName + ".R");
            List<Class<?>> classes = new ArrayList<Class<?>>(Arrays.asList(r.getClasses()));
            Method getStateCount = StateListDrawable.class.getMethod("getStateCount");
            Method getStateDrawable = StateListDrawable.class.getMethod("getStateDrawable", int.class);
            for (Class<?> clazz : classes) {
                if (clazz != null && clazz.getName().contains("drawable")) {
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {
                        try {
                            int id = field.getInt(null);
                            Drawable drawable = ContextCompat.getDrawable(activity, id);
                            if (drawable != null) {
                                if (drawable instanceof StateListDrawable) {
                                    int stateCount = (int) getStateCount.invoke(drawable);
                                    for (int i = 0; i < stateCount; i++) {
                                        Drawable actualDrawable = (Drawable) getStateDrawable.invoke(drawable, i);
                                        drawables.put(actualDrawable.getConstantState(), id);

                                    }
                                } else {
                                    drawables.put(drawable.getConstantState(), id);
                                }
                            }
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return drawables;
    }
    /**
     * Multiplies by the display density and truncates. For example, 10dp at density 2.625 gives
     * 26.25, which becomes 26. Unlike most methods here it has no try block, so exceptions reach
     * the caller.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().density));
    }

}
