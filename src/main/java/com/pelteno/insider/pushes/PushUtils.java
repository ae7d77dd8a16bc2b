/*
 * Resolves notification appearance from app resources by name: the sound URI, the large icon
 * bitmap and the accent color. Each method looks up a resource name through StaticUtils, falls
 * back to a default when it is absent, and logs any exception instead of throwing it.
 */
package com.pelteno.insider.pushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

public class PushUtils {

    /**
     * Custom sound support for push notifications
     * @param context The Context in which to play the ringtone.
     * @param sound Custom sound file name, looked up in res/raw
     * @return the {@link Uri} of the resource or the fallback {@link Uri}
     */
    public static Uri getSound(Context context, String sound) {
        Uri soundUri = null;

        try {
            // A null name selects the system default notification sound; otherwise a file found in
            // res/raw is used, and StaticUtils.checkSound supplies the result when it is not
            // found.
            if (sound != null) {
                boolean soundExits = StaticUtils.getRawById(context, sound);
                if (soundExits)
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                else soundUri = StaticUtils.checkSound(context, sound);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        // Null when an exception was logged.
        return soundUri;
    }

    /**
     * For the large icon support, the image should be added to res/drawable-* as "insider_notification_large_icon"
     * @param context The Context in which to get notification large icon
     * @return Default and fallback {@link Bitmap} is null
     */
    public static Bitmap getLargeIcon(Context context){
        int icon;
        Bitmap bitmapIcon = null;
        try {
            icon = StaticUtils.getDrawableById(context, "insider_notification_large_icon");
            // A resource id of 0 means the drawable was not found, so nothing is decoded and null
            // is returned.
            if (icon != 0)
                bitmapIcon = BitmapFactory.decodeResource(context.getResources(), icon);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return bitmapIcon;
    }

    /**
     * For the circle color support, the color should be added as "insider_notification_circle_color"
     * @param context The Context in which to get notification circle color
     * @return The default and fallback is 0
     */
    public static int getColor(Context context){
        int color = 0;
        try {
            color = StaticUtils.getColorById(context, "insider_notification_circle_color");
            // 0 also serves as the not-found id, so the id is turned into an actual color value
            // only when the resource exists; a found color whose value is 0 looks the same as a
            // missing one.
            if(color != 0) {
                color = StaticUtils.getColorWrapper(context, color);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return color;
    }
}
