/*
 * Plays a GIF inside an expanded notification by redrawing its frames every 50 ms. onStartCommand
 * registers a notification id and decodes the GIF stored for that id on a background thread.
 * createAndUpdateNotification then posts a main-thread runnable that draws each frame into one
 * bitmap and re-posts the same notification. After PLAY_LIMIT plays, or when the user dismisses
 * the notification, the id's state is removed, and the service stops itself once no ids remain.
 * The finished notification shows the last frame and a play button that restarts the cycle through
 * GifPlayReceiver.
 */
package com.pelteno.insider.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class GifPlayService extends Service {

    private android.os.Handler handler;
    /**
     * timeIntervalMap holds each id's playback position in ms and intervalCap its count of
     * finished plays; an id staying in these maps is what keeps its frame loop running.
     */
    private ConcurrentHashMap<Integer, Integer> timeIntervalMap, intervalCap;
    /**
     * Example: a 2000 ms GIF draws positions 0, 50 … 2000 (41 frames) and spends one more tick
     * rewinding, so a play takes 42 ticks, about 2.1 s, and five plays about 10.5 s.
     */
    private final int PLAY_LIMIT = 5; // number of full plays of the gif, frames advanced every 50ms
    private NotificationManager mNotificationManager;
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            context = getApplicationContext();
            timeIntervalMap = new ConcurrentHashMap<>();
            intervalCap = new ConcurrentHashMap<>();
            // Frame runnables run on the main looper, the same thread as onStartCommand and
            // onPostExecute, so their map updates happen one at a time.
            handler = new Handler(getMainLooper());
            // Dismissing the animating notification sends this action and stops its animation; the
            // finished notification uses a different action that this receiver does not get.
            registerReceiver(deleteReceiver, new IntentFilter("delete_gif_broadcast"));
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops every pending frame runnable so none runs after the service is gone.
            handler.removeCallbacksAndMessages(null);
            unregisterReceiver(deleteReceiver);
            intervalCap.clear();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int notificationId = intent.getIntExtra("notification_id", 0);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StaticUtils.deleteGifBitmap(getApplicationContext(), notificationId);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }

                    }
                });
                thread.start();
                mNotificationManager.cancel(notificationId);
                // Once the id leaves the maps, the next pending frame runnable finds it missing
                // and stops re-posting itself.
                clearMap(notificationId);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    };

    /**
     * Removes one id's state and stops the service when it was the last animation.
     */
    private void clearMap(int notificationId) {
        try {
            timeIntervalMap.remove(notificationId);
            intervalCap.remove(notificationId);

            if (timeIntervalMap.size() == 0) stopSelf();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        try {
            if (intent != null && intent.hasExtra("notification_id")) {
                final int notificationId = intent.getIntExtra("notification_id", 0);

                // An id that is already animating, for instance on a second play tap, is ignored;
                // both maps are filled before decoding starts, so repeat starts during decoding
                // are skipped too.
                if (timeIntervalMap.containsKey(notificationId))
                    return super.onStartCommand(intent, flags, startId);
                else {
                    timeIntervalMap.put(notificationId, 0);
                    intervalCap.put(notificationId, 0);
                }

                // Decoding reads the file saved for this id; the Movie is null when the file
                // cannot be read or decoded.
                new AsyncTask<Void, Void, Movie>() {
                    @Override
                    protected Movie doInBackground(Void... params) {
                        Movie movie = null;

                        try {
                            InputStream ip = StaticUtils.getInputStreamFromFile(context, notificationId);
                            movie = Movie.decodeStream(ip);
                            StaticUtils.closeSilently(ip);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }

                        return movie;
                    }

                    @Override
                    protected void onPostExecute(final Movie movie) {
                        super.onPostExecute(movie);
                        try {
                            // Runs on the main thread, so the frame loop is started from there.
                            createAndUpdateNotification(movie, intent);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }

                    }
                }.execute();
            }

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the GIF notification with a custom expanded view. isPlayVisible false gives the
     * animating form, whose dismissal reaches deleteReceiver; true gives the finished form with a
     * play button. Returns null if building fails.
     */
    private Notification createNotification(Intent intent, Bitmap bitmap, boolean isPlayVisible) {
        Notification notification = null;

        try {
            Intent openGif = new Intent(this, InsiderActivity.class);
            openGif.putExtras(intent);
            int notificationId = intent.getIntExtra("notification_id", 0);
            PendingIntent deletePendingIntent = StaticUtils.getGifDeletePendingIntent(context, isPlayVisible ? "delete_seperate_gif_broadcast" : "delete_gif_broadcast", notificationId);
            // A request code taken from the current time keeps this PendingIntent from replacing
            // one made earlier; FLAG_UPDATE_CURRENT only matters when codes repeat.
            PendingIntent landingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), openGif, PendingIntent.FLAG_UPDATE_CURRENT);


            int pushNotificationIcon = StaticUtils.getDrawableById(getApplicationContext(), "insider_notification_icon");
            // Falls back to the application's own icon when no insider_notification_icon drawable
            // exists.
            if (pushNotificationIcon == 0) // set pushNotificationIcon to default
                pushNotificationIcon = getApplicationInfo().icon;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(pushNotificationIcon)
                    .setAutoCancel(true).setContentTitle(
                            intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setTicker(intent.getStringExtra("message"))
                    .setDeleteIntent(deletePendingIntent)
                    .setContentIntent(landingIntent);

            notification = mBuilder.build();

            // The expanded layout is set on the built notification and repeats its title and
            // message.
            notification.bigContentView = new RemoteViews(context.getPackageName(), R.layout.ins_lay_xcv_expanded);
            notification.bigContentView.setImageViewResource(R.id.notify_icon, pushNotificationIcon);
            notification.bigContentView.setTextViewText(R.id.notTitleTv, intent.getStringExtra("title"));
            notification.bigContentView.setTextViewText(R.id.notDescTv, intent.getStringExtra("message"));

            notification.bigContentView.setViewVisibility(R.id.playGifBt, isPlayVisible ? View.VISIBLE : View.GONE);

            // Frames pass no bitmap because the loop sets the image itself; only the finished form
            // gets the last frame and a play button that broadcasts the same extras to
            // GifPlayReceiver, restarting playback.
            if (bitmap != null) {
                notification.bigContentView.setImageViewBitmap(R.id.gifIv, bitmap);

                Intent playIntent = new Intent("gif_play_clicked");
                playIntent.setClass(GifPlayService.this, GifPlayReceiver.class);
                playIntent.putExtras(intent);
                PendingIntent butPendingIntent = PendingIntent.getBroadcast(GifPlayService.this, (int) System.currentTimeMillis(), playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, butPendingIntent);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return notification;
    }

    /**
     * Starts the frame loop for one id from the decoded movie; the original start intent supplies
     * the id, title and message.
     */
    private void createAndUpdateNotification(final Movie movie, final Intent intent) {
        try {
            final int notificationId = intent.getIntExtra("notification_id", 0);

            // Without a decoded movie, or below Jelly Bean, where bigContentView is not available,
            // nothing is posted and the id is cleared.
            if (movie == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                clearMap(notificationId);
                return;
            }

            // One notification and one bitmap are reused for every frame; only the drawn pixels
            // change before each re-notify.
            final Notification notification = createNotification(intent, null, false);
            final Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);

            // Duration is in milliseconds; a duration of 0 still draws one frame per play, since 0
            // >= 0.
            final int movieDuration = movie.duration();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing id means the notification was dismissed or finished, so the
                        // runnable ends without re-posting.
                        if (timeIntervalMap.containsKey(notificationId) && intervalCap.containsKey(notificationId)) {

                            if (intervalCap.get(notificationId) < PLAY_LIMIT) {
                                int timeInterval = (timeIntervalMap.get(notificationId));
                                // Using >= lets the frame at exactly the duration be drawn before
                                // the position wraps.
                                if (movieDuration >= timeInterval) {
                                    Canvas canvas = new Canvas(bitmap);
                                    movie.setTime(timeIntervalMap.get(notificationId));
                                    movie.draw(canvas, 0, 0);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        notification.bigContentView.setImageViewBitmap(R.id.gifIv, bitmap);

                                    timeIntervalMap.put(notificationId, timeInterval + 50);
                                    // Re-notifying under the same id replaces the shown
                                    // notification with the new frame.
                                    mNotificationManager.notify(intent.getIntExtra("notification_id", 0), notification);
                                } else {
                                    // Past the end: rewind to 0 and count one finished play,
                                    // drawing nothing this tick.
                                    timeIntervalMap.put(notificationId, 0);
                                    intervalCap.put(notificationId, intervalCap.get(notificationId) + 1);
                                }

                                // Re-posted after both drawing and rewinding, so each tick is 50
                                // ms whatever it did.
                                handler.postDelayed(this, 50);
                            } else if (intervalCap.get(notificationId) == PLAY_LIMIT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                clearMap(notificationId);
                                mNotificationManager.notify(notificationId, createNotification(intent, bitmap, true));
                            }
                        }
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            });

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Started-only service: binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
