/*
 * Robolectric tests for the Insider session flow as the backend sees it: setting up and then
 * stopping ActivityAbout drives session/start and session/stop requests, whose JSON bodies the
 * backend records per path. The helpers start or stop a session and then poll with StandIns.await
 * until the expected cumulative request count arrives, so later calls in one test pass higher
 * counts. Other tests cover queueing a payload that could not be sent, one-time deep-link data,
 * the ten-entry error report, sales tracking, the OpenUDID service and session duration.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.pelteno.insider.models.Sales;
import com.prilelin.android.app.activity.ActivityAbout;

import ly.count.android.sdk.OpenUDIDAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

import stubs.InsiderBackendServer;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private InsiderBackendServer backend;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        backend = StandIns.insider();
    }

    /**
     * Waits until exactly starts session/start requests are recorded; the count covers the whole
     * test, so a second session passes 2.
     */
    private ActivityController<ActivityAbout> startSession(int starts) throws Exception {
        ActivityController<ActivityAbout> controller = Robolectric.buildActivity(ActivityAbout.class).setup();
        StandIns.await(() -> backend.received("session/start").size() == starts);
        StandIns.settle();
        return controller;
    }

    /**
     * Pausing then stopping the activity ends the session; returns the stops-th recorded stop
     * body, so stops counts from 1.
     */
    private JsonObject stopSession(ActivityController<ActivityAbout> controller, int stops) throws Exception {
        controller.pause().stop();
        StandIns.await(() -> backend.received("session/stop").size() == stops);
        return backend.received("session/stop").get(stops - 1);
    }

    /**
     * Matches against each analytics/i request's whole JSON text, so a hit can come from any key
     * or value.
     */
    private boolean analyticsGot(String text) {
        for (JsonObject request : backend.received("analytics/i")) {
            if (request.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSessionPostsItsStartAndItsPayloadWithEventsAndAttributes() throws Exception {
        ActivityController<ActivityAbout> controller = startSession(1);
        JsonObject start = backend.received("session/start").get(0);
        // The first session of a fresh install is expected to carry first_run true and the partner
        // name.
        assertTrue(start.get("first_run").getAsBoolean());
        assertEquals("prilelin", start.get("partner_name").getAsString());

        // Two tags of the same event are expected to arrive as a single counter of 2 in the stop
        // payload.
        Insider.Instance.tagEvent(controller.get(), "read_news");
        Insider.Instance.tagEvent(controller.get(), "read_news");
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("favourite_team", "Kartallar");
        Insider.Instance.setUserAttributes(attributes);
        JsonObject payload = stopSession(controller, 1);

        assertEquals(2, payload.getAsJsonObject("events").get("read_news").getAsInt());
        // The session start is itself counted once as an event, under Constants.SESSION_START.
        assertEquals(1, payload.getAsJsonObject("events").get(Constants.SESSION_START).getAsInt());
        assertEquals("Kartallar", payload.getAsJsonObject("attributes").get("favourite_team").getAsString());
        // The apps attribute is expected to hold the app's package name next to the custom
        // attribute.
        assertEquals("com.prilelin.android.app", payload.getAsJsonObject("attributes").get("apps").getAsString());
        assertTrue(payload.getAsJsonObject("session").has("session_duration"));
        assertEquals("prilelin", payload.get("partner_name").getAsString());
        // Events and attributes are also expected at the analytics endpoint, checked by text
        // match.
        StandIns.await(() -> analyticsGot("read_news") && analyticsGot("Kartallar"));

        startSession(2);
        // A later session on the same install is expected to leave first_run out entirely rather
        // than send false.
        assertFalse(backend.received("session/start").get(1).has("first_run"));
    }

    @Test
    public void aPayloadThatCannotBeSentIsQueuedForTheNextSession() throws Exception {
        ActivityController<ActivityAbout> controller = startSession(1);
        Insider.Instance.tagEvent(controller.get(), "offline_event");
        // Points the SDK at an address the test expects to be unreachable, so the stop payload
        // cannot be delivered.
        Config.customEndpoint = "http://localhost:1/";
        controller.pause().stop();
        Thread.sleep(500);
        // The undelivered payload is expected to be kept in the session_queue preferences file.
        StandIns.await(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("session_queue", Context.MODE_PRIVATE).getAll().isEmpty());
        // A second session stopped while the endpoint still fails adds a second queued entry; its
        // start was not recorded either.
        Robolectric.buildActivity(ActivityAbout.class).setup().pause().stop();
        StandIns.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("session_queue", Context.MODE_PRIVATE).getAll().size() == 2);
        Config.customEndpoint = "";

        // With the endpoint reset, this start becomes the second recorded one, and both queued
        // payloads are expected to be sent, bringing session/stop to 2 without any further stop.
        startSession(2);
        StandIns.await(() -> backend.received("session/stop").size() == 2);
        JsonObject queued = null;
        // Keeps the last recorded stop that mentions offline_event; it must carry that event once
        // and a timestamp field.
        for (JsonObject stop : backend.received("session/stop")) {
            if (stop.toString().contains("offline_event")) {
                queued = stop;
            }
        }
        assertEquals(1, queued.getAsJsonObject("events").get("offline_event").getAsInt());
        assertTrue(queued.has("timestamp"));
    }

    @Test
    public void deepLinkDataIsHandedOutOnce() {
        // The first read returns the stored value and the second returns null, so a deep-link
        // value is consumed when read.
        Insider.Instance.putDeepLinkingData("articleId", "1002");
        assertEquals("1002", Insider.Instance.getDeepLinkData("articleId"));
        assertNull(Insider.Instance.getDeepLinkData("articleId"));
    }

    @Test
    public void tenErrorsASessionReachTheErrorReport() throws Exception {
        ActivityController<ActivityAbout> controller = startSession(1);
        // Twelve errors are logged, but the report is expected to contain broken 9 and not broken
        // 10, so it holds ten entries per session.
        for (int i = 0; i < 12; i++) {
            Insider.Instance.putErrorLog(new IllegalStateException("broken " + i));
        }
        stopSession(controller, 1);
        StandIns.await(() -> backend.received("error").size() == 1);
        String errors = backend.received("error").get(0).get("error").getAsString();
        assertTrue(errors.contains("broken 9"));
        assertFalse(errors.contains("broken 10"));
    }

    @Test
    public void aPurchaseReachesSalesAndAnalytics() throws Exception {
        ActivityController<ActivityAbout> controller = startSession(1);
        StandIns.await(() -> analyticsGot("begin_session"));
        Insider.Instance.trackSales(new Sales("sale-1", "shirt-7", "Forma", "Spor", "Futbol", 199.5, "TRY"));
        Insider.Instance.trackSales(new Sales("sale-2", "shirt-7", "Forma", "Spor", "Futbol", 199.5, "TRY"));
        JsonObject payload = stopSession(controller, 1);
        // Two sales of one product id count 2 under sales, while purchased_items keeps each sale
        // in order, so index 1 is sale-2.
        assertEquals(2, payload.getAsJsonObject("sales").get("shirt-7").getAsInt());
        assertEquals("sale-2", payload.getAsJsonArray("purchased_items").get(1).getAsJsonObject().get("sale_id").getAsString());
        StandIns.await(() -> analyticsGot("purchase"));
    }

    @Test
    public void openUdidServiceAnswersTheIdAnalyticsStored() throws Exception {
        // Clearing the cached id makes sync produce one and store it, and the stored preference
        // must equal the adapter's value.
        OpenUDIDAdapter.OpenUDID = null;
        OpenUDIDAdapter.sync(RuntimeEnvironment.getApplication());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        assertTrue(stored != null && stored.equals(OpenUDIDAdapter.OpenUDID));

        // Binds the service and sends transaction code 1 carrying an int; the reply is expected to
        // echo that int and then carry the stored id.
        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(3);
        // Rewinds the parcel so reading starts at its beginning after the write; the reply is
        // rewound the same way.
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(3, reply.readInt());
        assertEquals(stored, reply.readString());
    }

    @Test
    public void sessionDurationCountsHours() {
        // Inputs are milliseconds and the result is seconds: 0 to 3,905,000 ms gives 3905, which
        // is 1 h 5 min 5 s.
        assertEquals(3905, StaticUtils.getSessionDuration(0, 3905000));
    }
}
