/*
 * Robolectric tests for the Insider experiments feature, checked against recorded backend requests
 * and a designer WebSocket server. startSession waits until a session has started and experiment 1
 * is stored in the local database, so screens built afterwards get the variant. The tests cover a
 * variant that changes the news list title and a tracked button, logging clicks in the stop
 * payload, clearing stored experiments by app version, and a designer preview that receives screen
 * data and pushes edits.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderCore;
import com.prilelin.android.app.R;
import com.prilelin.android.app.activity.ActivityAbout;
import com.prilelin.android.app.activity.ActivityNewsList;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.DesignerServer;
import stubs.InsiderBackendServer;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExperimentTest {
    /**
     * Static, so the designer server on port 18083 starts once and is reused by later runs of the
     * preview test in the same JVM.
     */
    private static DesignerServer designer;
    private InsiderBackendServer backend;

    /** A screen with a button, as the experiment data's tracked button expects. */
    public static class TrackedScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            Button button = new Button(this);
            // The button is the root layout's only child; the test later expects the layout to
            // reach two children once the variant adds its overlay.
            button.setId(R.id.btKabul);
            button.setText("Kabul");
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(root);
        }
    }

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        backend = StandIns.insider();
    }

    private ActivityController<ActivityAbout> startSession() throws Exception {
        ActivityController<ActivityAbout> session = Robolectric.buildActivity(ActivityAbout.class).setup();
        StandIns.await(() -> backend.received("session/start").size() == 1);
        StandIns.settle();
        // Waits for experiment 1 to be stored; screens built before that could open without any
        // variant applied.
        StandIns.await(() -> new ExperimentDatabaseHelper(session.get()).doesExperimentExist(1));
        StandIns.settle();
        return session;
    }

    @Test
    public void anExperimentChangesItsViewAndTrackedClicksReachThePayload() throws Exception {
        ActivityController<ActivityAbout> session = startSession();
        // Type 1 selects the list whose tvCategory the stored variant is expected to retitle and
        // recolour to #D32F2F.
        ActivityController<ActivityNewsList> listScreen = Robolectric.buildActivity(ActivityNewsList.class, new Intent().putExtra("type", 1)).setup();
        final TextView category = (TextView) listScreen.get().findViewById(R.id.tvCategory);
        StandIns.await(() -> "Deneme başlığı".equals(category.getText().toString()));
        assertEquals(Color.parseColor("#D32F2F"), category.getCurrentTextColor());

        ActivityController<TrackedScreen> tracked = Robolectric.buildActivity(TrackedScreen.class).setup();
        final Button button = (Button) tracked.get().findViewById(R.id.btKabul);
        // The variant is expected to relabel the button and add a second view to its parent, which
        // the test then touches as the click overlay.
        StandIns.await(() -> "Kabul et".equals(button.getText().toString()) && ((ViewGroup) button.getParent()).getChildCount() == 2);
        View overlay = ((ViewGroup) button.getParent()).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // One ACTION_UP at (1, 1) on the overlay is meant to count as a single click.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        // Stopping the tracked screen, the list and the session in turn ends the session and sends
        // the stop payload with the experiment log.
        tracked.pause().stop();
        listScreen.pause().stop();
        session.pause().stop();
        StandIns.await(() -> backend.received("session/stop").size() == 1);
        // The log is expected to name experiment 1, variant 2 and a click count of 1 from the
        // single ACTION_UP.
        JsonObject log = backend.received("session/stop").get(0).getAsJsonArray("experiment_log").get(0).getAsJsonObject();
        assertEquals(1, log.get("experiment_id").getAsInt());
        assertEquals(2, log.get("variant_id").getAsInt());
        assertEquals(1, log.getAsJsonArray("clicks").get(0).getAsJsonObject().get("click_count").getAsInt());

        // A screen built after the session ended is still expected to show the variant's title, so
        // the applied variant outlives that session.
        ActivityController<ActivityNewsList> firstScreen = Robolectric.buildActivity(ActivityNewsList.class, new Intent().putExtra("type", 1)).setup();
        final TextView again = (TextView) firstScreen.get().findViewById(R.id.tvCategory);
        StandIns.await(() -> "Deneme başlığı".equals(again.getText().toString()));
    }

    @Test
    public void rowsOfAnOlderAppVersionAreClearedByNumber() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ExperimentDatabaseHelper experiments = new ExperimentDatabaseHelper(app);
        // Experiment 7 is tied to version 9.4 and experiment 8 to 10.2.
        experiments.addExperiment(ExperimentUtils.experimentModelConverterForBulk("9.4", 7, 1, true, new JSONObject()), 0);
        experiments.addExperiment(ExperimentUtils.experimentModelConverterForBulk("10.2", 8, 1, true, new JSONObject()), 0);
        // With the installed version at 10.1, a numeric comparison removes 9.4 and keeps 10.2; a
        // text comparison would rank "9.4" above "10.1" and keep experiment 7.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.1";
        experiments.clearLowerVersions();
        assertFalse(experiments.doesExperimentExist(7));
        assertTrue(experiments.doesExperimentExist(8));
    }

    @Test
    public void aPreviewSendsScreenshotsAndAppliesTheDesignersEdits() throws Exception {
        if (designer == null) {
            designer = new DesignerServer(18083);
            designer.start();
        }
        ActivityController<ActivityAbout> session = startSession();
        // Putting the preview key into the deep-link data starts a preview session against the
        // local designer server.
        Insider.Instance.putDeepLinkingData(InsiderCore.EXPERIMENT_PREVIEW_KEY, "ws://localhost:18083/");
        ActivityController<ActivityNewsList> list = Robolectric.buildActivity(ActivityNewsList.class, new Intent().putExtra("type", 2)).setup();
        final TextView category = (TextView) list.get().findViewById(R.id.tvCategory);
        // The designer is expected to push an edit that retitles the type 2 list, and to receive a
        // message containing drawables and naming ActivityNewsList as the controller.
        StandIns.await(() -> "Tasarımcıdan başlık".equals(category.getText().toString()));
        StandIns.await(() -> designer.received().toString().contains("\"drawables\""));
        assertTrue(designer.received().toString().contains("\"controller\":\"ActivityNewsList\""));

        list.pause().stop();
        session.pause().stop();
        for (int i = 0; i < 5; i++) {
            StandIns.settle();
        }
    }
}
