/*
 * Drives the main screen through Robolectric. Each test opens ActivityMain, waits for its news
 * list and headline pager to fill from the data served through StandIns, then taps views or calls
 * activity methods and checks the Intent the screen starts next. The open helper sets the shared
 * controller, activity and list fields, so every test that reads them calls open first. The last
 * test builds the activity itself because it edits the served JSON beforehand and puts it back in
 * a finally block.
 */
package com.prilelin.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.prilelin.android.app.activity.ActivityAbout;
import com.prilelin.android.app.activity.ActivityArticlesList;
import com.prilelin.android.app.activity.ActivityGallery;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.activity.ActivityNewsList;
import com.prilelin.android.app.activity.ActivityNewsPager;
import com.prilelin.android.app.activity.ActivityWebView;
import com.prilelin.android.app.models.Manset;
import com.pelteno.insider.Insider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Set by open for each test; JUnit creates a fresh test instance per method, so these fields
     * carry nothing from one test to the next.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    private RecyclerView list;

    @Rule
    public final TestRule standIns = StandIns.rule();

    /**
     * Builds and fully sets up ActivityMain with the given Intent, null for a plain launch. It
     * then blocks until the main RecyclerView has an adapter with 27 rows, the first page as
     * served. Every test below counts from that figure, so a change in page size or in the rows
     * mixed into the list fails here first.
     */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 27);
    }

    /**
     * Each call takes one entry off the shadow's started-activity queue, so successive calls see
     * successive launches in order.
     */
    private String startedClass() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headlineSliderOpensThePagerOnTheTappedHeadline() throws Exception {
        open(null);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager fills after setup returns, so the test waits for six slides and for a slide
        // view holding llForeground before it clicks.
        StandIns.await(() -> pager.getAdapter().getCount() == 6 && pager.findViewById(R.id.llForeground) != null);

        pager.findViewById(R.id.llForeground).performClick();

        // The tapped slide's Manset travels in the data extra, and its headline must be that of
        // the first served headline.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsPager.class.getName(), started.getComponent().getClassName());
        assertEquals("Manşet 1000: Futbol gündemi", ((Manset) started.getParcelableExtra("data")).getHeadline());
    }

    @Test
    public void newsListPagesWithAdsAndTakesBackWhatThePagerLoaded() throws Exception {
        open(null);
        // Pins the view types the adapter reports at three fixed slots of the first page: -3 at
        // rows 3 and 8, and -2 at row 12.
        assertEquals(-3, list.getAdapter().getItemViewType(3));
        assertEquals(-3, list.getAdapter().getItemViewType(8));
        assertEquals(-2, list.getAdapter().getItemViewType(12));

        // The scroll to the last row, plus a 100-pixel nudge, is what makes the list request its
        // next page; the wait then expects 51 rows.
        list.scrollToPosition(26);
        list.scrollBy(0, 100);
        StandIns.await(() -> list.getAdapter().getItemCount() == 51);
        // getMainNewsList holds news only, so index 24 is the 25th news item, whose newsid is 25.
        assertEquals("25", ApplicationClass.getMainNewsList().get(24).getNewsid());

        // onClicked starts the reader with type main. receiveResult then plays back what the
        // reader returns: the news it fetched and the position it reached.
        activity.onClicked(ApplicationClass.getMainNewsList().get(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("main", started.getStringExtra("type"));
        ArrayList<Manset> fetched = new ArrayList<>();
        fetched.add(new Manset().setPosition(48));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("news", fetched).putExtra("pos", 48));
        // The single fetched item takes the adapter from 51 to 52 rows and the news list to 49
        // entries, so the result is merged into the list rather than replacing it.
        assertEquals(52, list.getAdapter().getItemCount());
        assertEquals(49, ApplicationClass.getMainNewsList().size());
    }

    @Test
    public void refreshReloadsBehindTheProgressDialog() throws Exception {
        open(null);
        // Refresh shows a progress dialog that stays up while reloading. Once it hides, the list
        // is back at the first-page count of 27.
        activity.findViewById(R.id.btnRefresh).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        StandIns.await(() -> !progress.isShowing());
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        open(null);
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // The expected launch target for each of the ten drawer rows, in adapter order: five
        // category news lists, then articles, a web view, two galleries and about.
        String[] expected = {ActivityNewsList.class.getName(), ActivityNewsList.class.getName(), ActivityNewsList.class.getName(),
                ActivityNewsList.class.getName(), ActivityNewsList.class.getName(), ActivityArticlesList.class.getName(),
                ActivityWebView.class.getName(), ActivityGallery.class.getName(), ActivityGallery.class.getName(), ActivityAbout.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            // Each row is scrolled into view and the main looper drained so its ViewHolder is
            // bound; findViewHolderForAdapterPosition returns null for a row that is not laid out.
            drawer.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            drawer.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cvDrawer).performClick();
            assertEquals(expected[i], startedClass());
        }
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        open(null);
        // The first back press shows the confirm dialog tagged EasyDialog. Its positive button
        // leaves the activity running.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EasyDialog")).getDialog();
        dialog.findViewById(com.briteria.easydialog.R.id.btDialogPositive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A second back press brings the dialog back. This time its negative button is the one
        // that closes the screen, and the wait lets finish come after the click returns.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EasyDialog")).getDialog();
        assertEquals("EVET", ((TextView) dialog.findViewById(com.briteria.easydialog.R.id.btDialogNegative)).getText().toString());
        dialog.findViewById(com.briteria.easydialog.R.id.btDialogNegative).performClick();
        StandIns.await(() -> activity.isFinishing());
    }

    @Test
    public void newsIdFromAPushOrADeepLinkOpensThatHeadline() throws Exception {
        // A haberid extra at launch makes the screen start the reader on that news id. The start
        // comes after setup, hence the wait.
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("haberid", "1002"));
        StandIns.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("1002", ((Manset) started.getParcelableExtra("data")).getNewsid());

        // Deep-link data put into Insider.Instance is honoured on a new Intent even when the
        // Intent itself carries nothing, so articleId 1004 is opened.
        Insider.Instance.putDeepLinkingData("articleId", "1004");
        controller.newIntent(new Intent());
        assertEquals("1004", ((Manset) shadowOf(activity).getNextStartedActivity().getParcelableExtra("data")).getNewsid());

        // A haberid extra on a later Intent is handled the same way as at launch.
        controller.newIntent(new Intent().putExtra("haberid", "1003"));
        assertEquals("1003", ((Manset) shadowOf(activity).getNextStartedActivity().getParcelableExtra("data")).getNewsid());
    }

    /**
     * Moves to the slide and idles the main looper so its fragment view exists, then clicks that
     * fragment's llForeground. This relies on getItem returning a fragment whose view has already
     * been created.
     */
    private static void tapSlide(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position))
                .getView().findViewById(R.id.llForeground).performClick();
    }

    @Test
    public void sponsorSlideIsTheThirdPageAndThePopupShows() throws Exception {
        open(null);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StandIns.await(() -> pager.getAdapter().getCount() == 6);
        // The sponsor slide is index 2 of six. Tapping it starts an Intent whose data string is
        // the sponsor link.
        assertEquals("Sponsor: Sezon formaları", pager.getAdapter().getPageTitle(2));
        tapSlide(pager, 2);
        assertEquals("https://shop.example/forma", shadowOf(activity).getNextStartedActivity().getDataString());

        // The sponsor popup shows after the tap, so the wait requires both a dialog and its
        // btKabul button before reading the button label.
        StandIns.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btKabul) != null);
        assertEquals("İNCELE", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btKabul)).getText().toString());
    }

    @Test
    public void aSponsorSlideWithoutLinkFollowsASingleHeadline() throws Exception {
        // Cuts the served headlines down to the first one and removes the sponsor slider's uri,
        // keeping what was taken out so it can be restored. The pager then holds one headline plus
        // the sponsor slide at index 1, two pages in all.
        JsonArray headlines = StandIns.news().list("manset");
        JsonArray laterHeadlines = new JsonArray();
        while (headlines.size() > 1) {
            laterHeadlines.add(headlines.remove(1));
        }
        JsonObject slider = StandIns.sponsor().item("slider");
        JsonElement link = slider.remove("uri");
        // The finally block restores both JSON edits whether or not the asserts pass.
        try {
            controller = Robolectric.buildActivity(ActivityMain.class).setup();
            activity = controller.get();
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            StandIns.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
            assertEquals("Sponsor: Sezon formaları", pager.getAdapter().getPageTitle(1));
            tapSlide(pager, 1);
            // With no uri, tapping the sponsor slide starts no activity.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            headlines.addAll(laterHeadlines);
            slider.add("uri", link);
        }
    }
}
