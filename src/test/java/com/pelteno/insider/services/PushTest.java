/*
 * Tests push handling by starting InsiderGcmListenerService with message extras and reading what
 * Robolectric's notification manager holds. Plain, picture, interactive slide and GIF
 * notifications are checked, along with the taps, broadcasts and services that follow from them. A
 * tap is replayed by taking a PendingIntent's saved intent and building its target from it.
 * Receivers are driven by sending intents and idling the main looper. Files written for
 * interactive and GIF pushes are checked to exist and then to vanish after the delete broadcasts.
 * The last two tests cover messages without the Insider source, the test in-app message and token
 * registration.
 */
package com.pelteno.insider.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelteno.insider.Config;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.interactive.DeleteInteractiveReceiver;
import com.pelteno.insider.interactive.InteractiveDirectionReceiver;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.activity.ActivityNewsPager;
import com.prilelin.android.app.models.Manset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    /**
     * Shadow of the system notification manager, queried for every posted notification.
     */
    private ShadowNotificationManager notifications;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands a message to the listener service the way the messaging stand-in delivers one. */
    private Notification deliver(Bundle data) throws Exception {
        // The intent's extras are the message data, and startCommand runs the service's handling.
        // The wait matches on title, so data must hold a non-null title, and a notification
        // already posted with that title would be returned at once.
        Robolectric.buildService(InsiderGcmListenerService.class, new Intent().putExtras(data)).create().startCommand(0, 1);
        StandIns.await(() -> titled(data.getString("title")) != null);
        return titled(data.getString("title"));
    }

    /**
     * Linear search over all posted notifications by EXTRA_TITLE, returning the first match or
     * null. title must be non-null because equals is called on it.
     */
    private Notification titled(String title) {
        for (Notification notification : notifications.getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Every bundle starts with source Insider and camp_id 55, and pairs are read as key, value,
     * key, value. A later pair overwrites, so push("camp_id", "56") gives camp_id 56. An odd
     * number of strings throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static Bundle push(String... pairs) {
        Bundle data = new Bundle();
        data.putString("source", "Insider");
        data.putString("camp_id", "55");
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void aPlainPushShowsAndItsTapOpensTheNewsItCarries() throws Exception {
        Notification plain = deliver(push("title", "Derbi", "message", "Maç başladı", "articleId", "1002"));
        assertEquals("Derbi", plain.extras.getString(Notification.EXTRA_TITLE));

        // The tap's saved intent opens InsiderActivity, which finishes at once and starts
        // ActivityMain.
        Intent tap = shadowOf(plain.contentIntent).getSavedIntent();
        InsiderActivity opened = Robolectric.buildActivity(InsiderActivity.class, tap).setup().get();
        assertTrue(opened.isFinishing());
        Intent landing = shadowOf(opened).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), landing.getComponent().getClassName());

        // ActivityMain then opens ActivityNewsPager for the push's articleId 1002, passed as a
        // Manset parcelable under data.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, landing).setup().get();
        StandIns.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityNewsPager.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", ((Manset) reader.getParcelableExtra("data")).getNewsid());

        // An image_url makes the notification use the big-picture template.
        Notification pictured = deliver(push("title", "Gol", "message", "1-0", "image_url", "http://localhost:18080/img/gol.png"));
        assertEquals(Notification.BigPictureStyle.class.getName(), pictured.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    /**
     * Builds the insider_int_push JSON with the given type and three slides. Slide i gets id i+1,
     * image s<i>.png, headline Slayt i+1 and articleId 100i. For example, i = 1 gives id 2, Slayt
     * 2 and articleId 1001.
     */
    private static String slides(int type) {
        StringBuilder json = new StringBuilder("{\"type\":" + type + ",\"details\":{\"button_text\":\"Oku\"},\"slides\":[");
        for (int i = 0; i < 3; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"image_url\":\"http://localhost:18080/img/s")
                    .append(i).append(".png\",\"headline\":\"Slayt ").append(i + 1).append("\",\"description\":\"Açıklama\",")
                    .append("\"deep_links\":{\"articleId\":\"100").append(i).append("\"}}");
        }
        return json.append("]}").toString();
    }

    /**
     * Inflates the expanded RemoteViews into a throwaway FrameLayout parent so views can be found
     * by id.
     */
    private View shown(Notification notification) {
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void interactivePushesShowSlidesMoveAndOpenTheirLinks() throws Exception {
        Notification carousel = deliver(push("title", "Galeri", "message", "Kaydır", "insider_int_push", slides(0)));
        View views = shown(carousel);
        // The first page shows slide 1 in slot 0, and with three slides layout_3 is expected to be
        // gone.
        assertEquals("Slayt 1", ((TextView) views.findViewById(com.pelteno.insider.R.id.title_0)).getText().toString());
        assertEquals(View.GONE, views.findViewById(com.pelteno.insider.R.id.layout_3).getVisibility());

        Intent tap = shadowOf(carousel.contentIntent).getSavedIntent();
        // The direction receiver gets the tap's extras plus insCurrentPage 1. It reposts the
        // notification under the same notificationId, now with slide 2 in slot 0.
        app.sendBroadcast(new Intent("direction_clicked").setClass(app, InteractiveDirectionReceiver.class)
                .putExtras(tap).putExtra("insCurrentPage", 1));
        shadowOf(Looper.getMainLooper()).idle();
        int id = tap.getIntExtra("notificationId", 0);
        View moved = shown(notifications.getNotification(id));
        assertEquals("Slayt 2", ((TextView) moved.findViewById(com.pelteno.insider.R.id.title_0)).getText().toString());

        // Clicking slot 0 on that page opens slide 2's link: i = 1 in slides() gives articleId
        // 1001.
        moved.findViewById(com.pelteno.insider.R.id.layout_0).performClick();
        Intent slide = shadowOf(app).getNextStartedActivity();
        assertEquals(InsiderActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("1001", slide.getStringExtra("articleId"));

        // Types 2 and 1 are sent with camp_ids 56 and 57, unlike the carousel's 55. Each shows its
        // own layout, checked through ins_dis_title and rightBt.
        Notification discovery = deliver(push("title", "Keşfet", "message", "Seç", "camp_id", "56", "insider_int_push", slides(2)));
        assertEquals("Slayt 1", ((TextView) shown(discovery).findViewById(com.pelteno.insider.R.id.ins_dis_title)).getText().toString());
        Notification slider = deliver(push("title", "Kaydırıcı", "message", "Geç", "camp_id", "57", "insider_int_push", slides(1)));
        assertNotNull(shown(slider).findViewById(com.pelteno.insider.R.id.rightBt));

        // The carousel's files sit in a private directory whose name carries the same 55 as its
        // camp_id. The delete broadcast for that id removes the directory itself.
        final File files = app.getDir("interactive_push-55", Context.MODE_PRIVATE);
        assertTrue(files.list().length > 0);
        app.sendBroadcast(new Intent("delete_interactive_broadcast").setClass(app, DeleteInteractiveReceiver.class).putExtra("camp_id", "55"));
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.await(() -> !files.exists());
    }

    /** Robolectric decodes no GIF frames (android.graphics.Movie), so the frames themselves are not checked. */
    @Test
    public void aGifPushIsStoredOffersPlayAndItsFileGoesOnDelete() throws Exception {
        Notification gif = deliver(push("title", "Kısa film", "message", "Oynat", "image_url", "http://localhost:18080/img/an.gif"));
        // This tap intent carries the id under notification_id. The stored GIF file lives in
        // insider_direct, under a name equal to that id.
        Intent tap = shadowOf(gif.contentIntent).getSavedIntent();
        final int id = tap.getIntExtra("notification_id", 0);
        View expanded = shown(gif);
        assertEquals("Kısa film", ((TextView) expanded.findViewById(com.pelteno.insider.R.id.notTitleTv)).getText().toString());
        final File frames = new File(app.getDir("insider_direct", Context.MODE_PRIVATE), String.valueOf(id));
        assertTrue(frames.exists());

        // The play button sends a gif_play_clicked broadcast, taken as the last one the
        // application shadow recorded.
        expanded.findViewById(com.pelteno.insider.R.id.playGifBt).performClick();
        Intent play = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("gif_play_clicked", play.getAction());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = null;
        // Drains the started-service queue and keeps the last GifPlayService intent, since other
        // services may have been started before it.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(GifPlayService.class.getName())) {
                service = started;
            }
        }
        assertEquals(GifPlayService.class.getName(), service.getComponent().getClassName());
        assertEquals(id, service.getIntExtra("notification_id", 0));
        // Running the service with that intent must end with it stopping itself.
        final GifPlayService player = Robolectric.buildService(GifPlayService.class, service).create().startCommand(0, 1).get();
        StandIns.await(() -> shadowOf(player).isStoppedBySelf());

        // The delete broadcast for the same id removes the stored GIF file.
        app.sendBroadcast(new Intent("delete_seperate_gif_broadcast").setClass(app, com.pelteno.insider.receivers.DeleteGifReceiver.class)
                .putExtra("notification_id", id));
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.await(() -> !frames.exists());
    }

    @Test
    public void aPushThatIsNotTheSdksIsHandedOnAndATestInappIsBroadcast() throws Exception {
        Bundle other = new Bundle();
        other.putString("message", "başka servis");
        // A message without the source key is handed on. The wait drains started services until
        // one with the RECEIVE action appears, and that one must carry the original message.
        Robolectric.buildService(InsiderGcmListenerService.class, new Intent().putExtras(other)).create().startCommand(0, 1);
        // One-element array so the lambda can store the intent it finds.
        final Intent[] handedOn = new Intent[1];
        StandIns.await(() -> {
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
                if ("com.google.android.c2dm.intent.RECEIVE".equals(started.getAction())) {
                    handedOn[0] = started;
                }
            }
            return handedOn[0] != null;
        });
        assertEquals("başka servis", handedOn[0].getStringExtra("message"));

        Bundle test = new Bundle();
        test.putString("inapp_test", "{}");
        // With an activity set up, an inapp_test message leads to a TEST_INAPP broadcast; the JSON
        // here is just an empty object.
        Robolectric.buildActivity(com.prilelin.android.app.activity.ActivityAbout.class).setup();
        Robolectric.buildService(InsiderGcmListenerService.class, new Intent().putExtras(test)).create().startCommand(0, 1);
        StandIns.await(() -> {
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if (Constants.TEST_INAPP.equals(broadcast.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theTokenIsRegisteredWithTheSenderIdAndRefreshed() throws Exception {
        Intent registration = null;
        // The registration intent is taken from services already started before the test body, and
        // it must carry Config.googleAppId as SENDER_ID.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(InsiderRegistrationService.class.getName())) {
                registration = started;
            }
        }
        assertEquals(Config.googleAppId, registration.getStringExtra("SENDER_ID"));
        // Handling it stores a token in the deviceToken preferences that begins with the sender id
        // and a colon.
        Robolectric.buildIntentService(InsiderRegistrationService.class, registration).handleIntent();
        String token = app.getSharedPreferences("deviceToken", Context.MODE_PRIVATE).getString("device_token", "");
        assertTrue(token.startsWith(Config.googleAppId + ":"));

        // Starting InsiderIdListenerService leads to a fresh service start carrying the same
        // SENDER_ID.
        Robolectric.buildService(InsiderIdListenerService.class).create().startCommand(0, 1);
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(Config.googleAppId, refresh.getStringExtra("SENDER_ID"));
        assertFalse(Insider.Instance.getDeepLinkData("none") != null);
    }
}
