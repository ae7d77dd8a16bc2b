/*
 * Removes the private folder of saved slide images for one campaign when the notification's delete
 * intent arrives. InteractiveUtils.deleteIntent puts the campaign id under "camp_id", and the
 * folder name is built the same way as in InteractiveManager.saveFilesInternally.
 */
package com.pelteno.insider.interactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class DeleteInteractiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("Insider", "DeleteInteractiveReceiver called");
        try {
            if (intent != null) {
                if (intent.hasExtra("camp_id")) {
                    final String campId = intent.getStringExtra("camp_id");

                    // onReceive runs on the main thread, so the file deletion is moved to a new
                    // thread, and any failure there is dropped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ContextWrapper cw = new ContextWrapper(context);
                                File directory = cw.getDir("interactive_push-" + campId, Context.MODE_PRIVATE);
                                if (directory.isDirectory()) {
                                    // The folder is emptied first because File.delete removes a
                                    // directory only when it is empty.
                                    InteractiveUtils.emptyFolder(directory);
                                    directory.delete();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
