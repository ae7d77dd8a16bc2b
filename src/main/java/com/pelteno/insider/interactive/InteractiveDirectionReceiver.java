/*
 * Rebuilds and posts an interactive notification from the extras of its intent: the payload,
 * texts, campaign id, type and notification id. InteractiveManager fills the expanded view and
 * reports whether every stored image could be read. Each tap on an arrow or thumbnail sends the
 * same extras back here with a new "insCurrentPage", so the notification is redrawn in place at
 * that page.
 */
package com.pelteno.insider.interactive;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelteno.insider.Insider;

public class InteractiveDirectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            boolean isBitmapFound = false;
            int pushNotificationIcon = InteractiveUtils.getIcon(context);
            mBuilder.setSmallIcon(pushNotificationIcon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setTicker(intent.getStringExtra("message"))
                    .setDeleteIntent(InteractiveUtils.getInteractiveDeletePendingIntent(context, intent.getStringExtra("camp_id")))
                    .setAutoCancel(true);

            Notification notification = mBuilder.build();
            // Type 2 builds the discovery layout. Every other value goes to the carousel or slider
            // path, including a missing extra, which defaults to 0.
            if (intent.getIntExtra("interactiveType", 0) == InteractiveUtils.DISCOVERY_PUSH) {
                isBitmapFound = InteractiveManager.pushDiscovery(context, notification, intent, pushNotificationIcon);
            } else {
                isBitmapFound = InteractiveManager.pushInteractive(context, notification, intent, pushNotificationIcon);
            }


            int notificationId = intent.getIntExtra("notificationId", 0);
            // If any stored image could not be read, the notification is withdrawn rather than
            // shown with gaps. Reusing notificationId replaces the version already shown.
            if (isBitmapFound) {
                mNotificationManager.notify(notificationId, notification);
            } else {
                mNotificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
