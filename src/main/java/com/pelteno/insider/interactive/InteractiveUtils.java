/*
 * Helpers for interactive push notifications: they parse the JSON payload into slide maps,
 * download and scale images, store and read them as files, colour views, and build the dismissal
 * intent. The type codes are the values of the payload's "type" field and select both the image
 * size and the layout. Most helpers catch their own exceptions, log them through Insider.Instance,
 * and return null or an empty string, which callers treat as failure.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.models.InteractivePush;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveUtils {

    public static final int DISCOVERY_PUSH = 2;
    private static final int SLIDER_PUSH = 1;
    static final int CAROUSEL_PUSH = 0;

    /**
     * Deletes the files inside the given folder and recurses into subfolders. The folder passed in
     * stays.
     */
    public static void emptyFolder(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    child.delete();
                    emptyFolder(child);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Explicit component plus action, delivered to DeleteInteractiveReceiver, which reads
     * "camp_id".
     */
    public static Intent deleteIntent(Context context, String campId) {
        Intent deleteCarouselBroadcast = new Intent("delete_interactive_broadcast");
        deleteCarouselBroadcast.setClass(context, DeleteInteractiveReceiver.class);
        deleteCarouselBroadcast.putExtra("camp_id", campId);
        return deleteCarouselBroadcast;
    }

    /**
     * Applies a payload colour to a view of the expanded layout through RemoteViews.setInt, where
     * type names the view method, for example "setBackgroundColor". colorType is the details key
     * and colorField the view id name. A missing key leaves the layout's own colour, and a value
     * that Color.parseColor rejects is logged and skipped.
     */
    public static void setInt(Context context, Notification notification, HashMap<String, String> details, String type, String colorField, String colorType) {
        try {
            if (details.containsKey(colorType))
                notification.bigContentView.setInt(StaticUtils.getIdByName(context, colorField), type, Color.parseColor(details.get(colorType)));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public static PendingIntent getInteractiveDeletePendingIntent(Context context, String campId) {
        PendingIntent deletePendingIntent = null;
        try {
            Intent deleteCarouselBroadcast = deleteIntent(context, campId);
            // The request code is the current time cut to an int, so each call normally gets its
            // own PendingIntent.
            deletePendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), deleteCarouselBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return deletePendingIntent;
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Downloads the image and scales it to fit a box chosen by push type, keeping its aspect
     * ratio. Slider uses the screen width, carousel a square of ins_car_im_size, and discovery
     * half the screen width by ins_car_disc_size. Any other type leaves the width at 0 and returns
     * null, as does a failed download.
     */
    public static Bitmap scaleToFill(Context context, String path, int pushType) {
        Bitmap output = null;
        try {
            float futureWidth = 0, futureHeight = StaticUtils.getDimensionByName(context, "ins_car_im_size");
            switch (pushType) {
                case SLIDER_PUSH:
                    futureWidth = getMetrics(context).widthPixels;
                    break;
                case CAROUSEL_PUSH:
                    futureWidth = StaticUtils.getDimensionByName(context, "ins_car_im_size");
                    break;
                case DISCOVERY_PUSH:
                    futureWidth = getMetrics(context).widthPixels / 2.0f;
                    futureHeight = StaticUtils.getDimensionByName(context, "ins_car_disc_size");
                    break;
            }

            Bitmap input = StaticUtils.getBitmapFromURL(path);
            if (input != null && futureWidth != 0) {
                float scaleHeight = futureHeight / input.getHeight();
                float scaleWidth = futureWidth / input.getWidth();
                // The smaller ratio makes both sides fit. Example: a 1000x500 image in a 500x300
                // box gives ratios 0.6 and 0.5, so the factor is 0.5 and the result is 500x250.
                // Images smaller than the box are enlarged the same way.
                float temp = scaleHeight > scaleWidth ? scaleWidth : scaleHeight;

                if (temp != 1.0f) {
                    output = Bitmap.createScaledBitmap(input, (int) (input.getWidth() * temp), (int) (input.getHeight() * temp), true);
                    // The original is recycled only when a new bitmap was made. At factor 1 the
                    // input itself is returned.
                    input.recycle();
                } else {
                    output = input;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return output;
    }

    /**
     * Writes the bitmap as a PNG file named path_suffix and returns its absolute path, or "" if
     * writing or closing fails. Callers check for "" to detect failure.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, File directory, String path_suffix) {
        String localPath = "";
        FileOutputStream fos = null;
        try {
            localPath = directory.getAbsolutePath() + "/" + path_suffix;
            File f = new File(directory, path_suffix);
            fos = new FileOutputStream(f);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            localPath = "";
            Insider.Instance.putErrorLog(e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
                localPath = "";
                Insider.Instance.putErrorLog(e);
            }
        }
        return localPath;
    }

    /**
     * Decodes a stored image. Returns null if the file is missing or cannot be decoded, or if path
     * is null, since the File constructor then throws and the exception is logged.
     */
    public static Bitmap loadImageForCarousel(String path) {
        Bitmap b = null;
        try {
            File f = new File(path);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                b = BitmapFactory.decodeStream(fis);
                StaticUtils.closeSilently(fis);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return b;
    }

    /**
     * Each entry of "slides" becomes one string map, with the entries of its "deep_links" object
     * merged into that same map. A link key that equals a slide key therefore replaces it or is
     * replaced, depending on iteration order. "type" sets the push type, and "details" is
     * optional. Returns null if the body or the slides cannot be parsed.
     */
    public static InteractivePush getInteractivePayload(String stringBody) {
        InteractivePush interactivePush = null;
        try {
            JSONObject jsonObject = new JSONObject(stringBody);
            JSONArray mainArray = jsonObject.getJSONArray("slides");
            int mainArrSize = mainArray.length();
            ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
            for (int i = 0; i < mainArrSize; i++) {
                JSONObject objectInArray = mainArray.getJSONObject(i);
                HashMap<String, String> bundle = new HashMap<>();
                Iterator<String> keys = objectInArray.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("deep_links")) {
                        JSONObject deepLinks = objectInArray.getJSONObject(key);
                        Iterator<String> linkKeys = deepLinks.keys();

                        while (linkKeys.hasNext()) {
                            String linkKey = linkKeys.next();
                            bundle.put(linkKey, deepLinks.getString(linkKey));
                        }
                    } else {
                        bundle.put(key, objectInArray.getString(key));
                    }
                }
                mapList.add(bundle);
            }

            interactivePush = new InteractivePush(mapList);
            interactivePush.setInteractivePushType(jsonObject.getInt("type"));
            if (jsonObject.has("details")) {
                JSONObject details = jsonObject.getJSONObject("details");
                interactivePush.setDetails(details);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return interactivePush;
    }

    public static int getIcon(Context context) {
        int pushNotificationIcon = StaticUtils.getDrawableById(context, "insider_notification_icon");
        // A result of 0 falls back to the application's own icon.
        if (pushNotificationIcon == 0)
            pushNotificationIcon = context.getApplicationInfo().icon;
        return pushNotificationIcon;
    }
}
