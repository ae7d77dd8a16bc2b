/*
 * Tests location reporting with Robolectric's location manager and a geocoder shadow. setUp grants
 * fine location, enables GPS and sets a last known fix, so a session's geofences request and its
 * session/stop body carry coordinates plus the geocoded city and country. Geofences are fetched
 * when an activity starts and end up in LocationDatabaseHelper. Once InsiderPollService is
 * created, simulated fixes lead to geofences/notify requests. These are checked for enter and exit
 * status and for the push flag, which is granted once per geofence and status a day.
 */
package com.pelteno.insider.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.pelteno.insider.Config;
import com.pelteno.insider.services.InsiderPollService;
import com.prilelin.android.app.activity.ActivityAbout;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.InsiderBackendServer;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {
    private InsiderBackendServer backend;
    private ShadowLocationManager device;

    /** The device's geocoder: every place is in İstanbul, Türkiye. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("İstanbul");
            address.setCountryName("Türkiye");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        backend = StandIns.insider();
        // Permission and an enabled GPS provider are set before any activity starts. The last
        // known fix at 41.0, 29.0 is what the first geofences request and the session/stop body
        // report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(41.0, 29.0));
    }

    /**
     * Each fix is stamped with the current wall-clock time and elapsed-realtime nanos rather than
     * left at zero.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Returns the running controller only after its one geofences request is recorded and two
     * geofences are stored in the local database.
     */
    private ActivityController<ActivityAbout> sessionWithGeofences() throws Exception {
        ActivityController<ActivityAbout> session = Robolectric.buildActivity(ActivityAbout.class).setup();
        StandIns.await(() -> backend.received("geofences").size() == 1);
        StandIns.await(() -> new LocationDatabaseHelper(session.get()).getAllLocations().size() == 2);
        return session;
    }

    @Test
    public void theUsersLocationAndCityReachThePayload() throws Exception {
        ActivityController<ActivityAbout> session = sessionWithGeofences();
        // Coordinates are compared as strings, so the latitude must serialize as "41.0".
        assertEquals("41.0", backend.received("geofences").get(0).getAsJsonObject("user_location").get("latitude").getAsString());
        session.pause().stop();
        StandIns.await(() -> backend.received("session/stop").size() == 1);
        JsonObject location = backend.received("session/stop").get(0).getAsJsonObject("user_location");
        assertEquals("İstanbul", location.get("city").getAsString());
        assertEquals("Türkiye", location.get("country").getAsString());
        assertEquals("29.0", location.get("longitude").getAsString());

        // A second activity brings a second geofences request. After the poll service is created
        // and StandIns.settle runs, moving to 41.0746, 28.9978 produces exactly one
        // geofences/notify.
        Robolectric.buildActivity(ActivityAbout.class).setup();
        StandIns.await(() -> backend.received("geofences").size() == 2);
        Robolectric.buildService(InsiderPollService.class).create();
        StandIns.settle();
        device.simulateLocation(at(41.0746, 28.9978));
        StandIns.await(() -> backend.received("geofences/notify").size() == 1);
    }

    @Test
    public void geofenceEntriesAndExitsReachTheBackendOnceADayForPush() throws Exception {
        // Static setting changed before any session starts in this test.
        Config.pollingGeofence = 1;
        sessionWithGeofences();
        Robolectric.buildService(InsiderPollService.class).create();
        StandIns.settle();

        // Enter, leave to 41.2, 28.5, then enter again. The two-second idles let each event's
        // main-looper work finish before the next fix.
        device.simulateLocation(at(41.0746, 28.9978));
        StandIns.await(() -> backend.received("geofences/notify").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        device.simulateLocation(at(41.2, 28.5));
        StandIns.await(() -> backend.received("geofences/notify").size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        device.simulateLocation(at(41.0746, 28.9978));
        StandIns.await(() -> backend.received("geofences/notify").size() == 3);

        List<JsonObject> events = backend.received("geofences/notify");
        // The first entry and the exit are both eligible for push, while the second entry, made on
        // the same day, is not.
        assertEquals("stadium", events.get(0).get("identifier").getAsString());
        assertEquals("enter", events.get(0).get("status").getAsString());
        assertTrue(events.get(0).get("eligible_for_push").getAsBoolean());
        assertEquals("exit", events.get(1).get("status").getAsString());
        assertTrue(events.get(1).get("eligible_for_push").getAsBoolean());
        assertFalse(events.get(2).get("eligible_for_push").getAsBoolean());
    }
}
