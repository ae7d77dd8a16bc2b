/*
 * Forwards a broadcast, such as a play button tap, to GifPlayService by starting it with the same
 * extras.
 */
package com.pelteno.insider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteno.insider.services.GifPlayService;

public class GifPlayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent("gif_play_service");
        startIntent.setClass(context, GifPlayService.class);
        // Copying every extra gives the service the notification_id, title and message it needs.
        startIntent.putExtras(intent);
        context.startService(startIntent);
    }
}
