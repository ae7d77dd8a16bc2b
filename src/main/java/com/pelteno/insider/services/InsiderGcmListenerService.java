/*
 * Handles each incoming GCM push in one of three ways. In-app test payloads are rebroadcast while
 * the app is in the foreground. Pushes whose source is "Insider" are turned into a notification.
 * All other pushes are forwarded to a listener service in another package. For an Insider push,
 * the payload is copied as string extras onto an InsiderActivity launch intent, and a builder is
 * set up with style, delete intent, sound, icons and color. The built Notification is then passed
 * to the interactive handlers, and GIF pushes get a custom expanded view, before it is posted. Any
 * exception is logged through Insider.Instance and ends handling.
 */
package com.pelteno.insider.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmReceiver;
import com.pelteno.insider.Config;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.interactive.InteractiveManager;
import com.pelteno.insider.interactive.InteractiveUtils;
import com.pelteno.insider.models.InteractivePush;
import com.pelteno.insider.pushes.PushUtils;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InsiderGcmListenerService extends GcmListenerService {

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For Set of keys use data.keySet()
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        final Context context = this.getApplicationContext();
        // A null bundle is ignored and nothing is posted or forwarded.
        if (data != null) {
            try {
                final NotificationManager mNotificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // A test in-app payload is only rebroadcast while the app is in the foreground. In
                // the background the same push falls through to the source check, and without
                // source "Insider" it is forwarded to the other listener.
                if (data.containsKey("inapp_test") && StaticUtils.isAppOnForeground(context)) {
                    final Intent testInappIntent = new Intent(Constants.TEST_INAPP);
                    testInappIntent.putExtra(Constants.TEST_INAPP, data.getString("inapp_test"));
                    sendBroadcast(testInappIntent);
                } else if (data.containsKey("source") && data.getString("source") != null
                        && data.getString("source").equals("Insider")) {
                    // With push collapse on, every push shares this fixed ID, so a new one takes
                    // the old one's place. Otherwise the ID is the current time in seconds:
                    // 1,500,000,000,123 ms gives 1,500,000,000, which fits in an int. Two pushes
                    // within the same second still share an ID.
                    int notificationID = 9873562;
                    if (!Config.pushCollapse) {
                        notificationID = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    }

                    // Removes any notification already shown under this ID before the new one is
                    // posted under it.
                    mNotificationManager.cancel(notificationID);

                    final Intent intent = new Intent(context, InsiderActivity.class);

                    // These keys are not copied to the activity intent. Every other non-null entry
                    // is copied through String.valueOf, so a numeric 5 arrives as the string "5".
                    List<String> keysToIgnore = Arrays.asList("from", "collapse_key",
                            "image_url", "buttons");

                    for (String dataKey : data.keySet()) {
                        Object dataValue = data.get(dataKey);
                        if (dataValue == null || dataKey == null || keysToIgnore.contains(dataKey)) {
                            continue;
                        }
                        intent.putExtra(dataKey, String.valueOf(dataValue));

                    }


                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    // Non-GIF image URLs get a big-picture style only if the download returns a
                    // bitmap; a failed download leaves no style set. GIFs and pushes without an
                    // image get the message as expanded text, which the GIF step further down
                    // replaces on Jelly Bean and later.
                    if (data.containsKey("image_url") && data.getString("image_url") != null
                            && !data.getString("image_url").contains(".gif")) {
                        final Bitmap remotePicture = StaticUtils.getBitmapFromURL(data.getString("image_url"));

                        if (remotePicture != null) {
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(remotePicture)
                                    .setBigContentTitle(data.getString("title"))
                                    .setSummaryText(data.getString("message")));
                        }
                    } else {
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(
                                data.getString("message")));
                    }

                    final int pushNotificationIcon = InteractiveUtils.getIcon(context);
                    // Interactive pushes are checked before GIF pushes for the delete intent. The
                    // two branches store the ID under different extra keys, notificationId and
                    // notification_id.
                    if (data.containsKey("insider_int_push")) {
                        intent.putExtra("notificationId", notificationID);
                        mBuilder.setDeleteIntent(InteractiveUtils.getInteractiveDeletePendingIntent(this,
                                data.getString("camp_id")));
                    } else if (data.containsKey("image_url") && data.getString("image_url").contains(".gif")) {
                        intent.putExtra("notification_id", notificationID);
                        mBuilder.setDeleteIntent(StaticUtils.getGifDeletePendingIntent(this, "delete_seperate_gif_broadcast",
                                notificationID));
                    }

                    // The request code is the current time truncated to int, so each push gets its
                    // own PendingIntent. With a repeated code, FLAG_UPDATE_CURRENT would overwrite
                    // the extras of the earlier one.
                    final PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // BOTH SOUND AND VIBRATION
                    if (data.containsKey("sound")) {
                        // DEFAULT_SOUND is left out of the flags so the default sound does not
                        // take the place of the custom one.
                        mBuilder.setSound(PushUtils.getSound(context, data.getString("sound")))
                                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    } else {
                        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_SOUND);
                    }

                    mBuilder.setSmallIcon(pushNotificationIcon)
                            .setContentTitle(data.getString("title"))
                            .setContentText(data.getString("message"))
                            .setTicker(data.getString("message"))
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

                    final Bitmap bitmapIcon = PushUtils.getLargeIcon(context);
                    if (bitmapIcon != null) {
                        mBuilder.setLargeIcon(bitmapIcon);
                    }

                    final int pushColor = PushUtils.getColor(context);
                    // A color of 0 is treated as unset and leaves the platform default.
                    if (pushColor != 0) {
                        mBuilder.setColor(pushColor);
                    }

                    // The notification is built here because the interactive and GIF steps below
                    // work on the built object.
                    final Notification notification = mBuilder.build();

                    // Files are saved for the campaign before the payload's map list is checked.
                    // If the list is empty, or the chosen handler returns false, a delete
                    // broadcast for the campaign is sent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && data.containsKey("insider_int_push")) {

                        boolean isImagesSaved = false;
                        final InteractivePush interactivePayload = InteractiveUtils.getInteractivePayload(
                                data.getString("insider_int_push"));
                        InteractiveManager.saveFilesInternally(context, interactivePayload,
                                data.getString("camp_id"));

                        if (interactivePayload.getMapList().size() > 0) {
                            intent.putExtra("interactivePush", interactivePayload);

                            // Discovery pushes also tag the intent with their type. Every other
                            // type goes to the generic interactive handler.
                            switch (interactivePayload.getInteractivePushType()) {
                                case InteractiveUtils.DISCOVERY_PUSH:
                                    intent.putExtra("interactiveType", InteractiveUtils.DISCOVERY_PUSH);
                                    isImagesSaved = InteractiveManager.pushDiscovery(context, notification, intent, pushNotificationIcon);
                                    break;
                                default:

                                    isImagesSaved = InteractiveManager.pushInteractive(context, notification, intent, pushNotificationIcon);
                            }
                        }

                        if (!isImagesSaved) {
                            final Intent deleteCarouselBroadcast = InteractiveUtils.deleteIntent(this,
                                    data.getString("camp_id"));
                            sendBroadcast(deleteCarouselBroadcast);
                        }
                    }

                    // Any bitmap stored under this notification ID is deleted, the download is
                    // saved under the ID, and then it is read back as the image for the expanded
                    // layout.
                    if (data.getString("image_url") != null && data.getString("image_url").contains(".gif")
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        final InputStream inputStream = StaticUtils.getStreamFromURL(data.getString("image_url"));
                        StaticUtils.deleteGifBitmap(context, notificationID);
                        StaticUtils.saveBitmap(context, inputStream, notificationID);
                        final Bitmap gifBitmap = StaticUtils.getBitmapFromStream(context, notificationID);

                        //Set play gif button click listener
                        final Intent i = new Intent("gif_play_clicked");
                        i.setClass(this, GifPlayReceiver.class);
                        i.putExtra("notification_id", notificationID);
                        i.putExtra("title", data.getString("title"));
                        i.putExtra("message", data.getString("message"));
                        // Copying the activity intent's extras gives the play receiver the same
                        // payload that a tap on the notification would deliver.
                        i.putExtras(intent);
                        final PendingIntent buttonIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // Assigning bigContentView on the built Notification overrides the
                        // big-text style set earlier for GIF pushes.
                        notification.bigContentView = new RemoteViews(context.getPackageName(),
                                R.layout.ins_lay_xcv_expanded);
                        notification.bigContentView.setImageViewBitmap(R.id.gifIv, gifBitmap);
                        notification.bigContentView.setImageViewResource(R.id.notify_icon, pushNotificationIcon);
                        notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, buttonIntent);
                        notification.bigContentView.setTextViewText(R.id.notTitleTv, data.getString("title"));
                        notification.bigContentView.setTextViewText(R.id.notDescTv, data.getString("message"));
                    }

                    // The post uses the same ID that the saved GIF bitmap and the delete intents
                    // were keyed with.
                    mNotificationManager.notify(notificationID, notification);
                } else {
                    //Euro gcm listener service
                    final Intent e = new Intent();
                    e.putExtras(data);
                    e.setAction("com.google.android.c2dm.intent.RECEIVE");
                    // The foreign push is addressed by class name with the GCM receive action and
                    // carries all of its original data.
                    e.setComponent(new ComponentName(getPackageName(), "euromsg.com.euromobileandroid.service.EuroGcmListenerService"));
                    // startWakefulService holds a wake lock while the target service starts.
                    GcmReceiver.startWakefulService(this, e);
                }
            } catch (Exception e) {
                // A failure before notify means no notification is shown for this push.
                Insider.Instance.putErrorLog(e);
            }
        }
    }
}
