/*
 * Deletes the stored GIF bitmap for a notification when a broadcast carrying its id arrives. The
 * deletion runs on a new thread, and broadcasts without a notification_id extra do nothing.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelteno.insider.StaticUtils;

public class DeleteGifReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
            try {
                Log.e("Insider","DeleteGifReceiver called");
                if (intent != null && intent.hasExtra("notification_id")) {
                    final int notificationId = intent.getIntExtra("notification_id", 0);

                    // File work is kept off the main thread, where onReceive runs; the id is
                    // copied into a final local for the runnable.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StaticUtils.deleteGifBitmap(context, notificationId);
                        }
                    });
                    thread.start();

                }
            } catch (Exception e) {
            }
        }


}
