/*
 * Exercises the list screens: category news lists, articles with a writer filter, photo and video
 * galleries, the web view and about. Each test builds one activity with Robolectric and waits
 * through StandIns.await until its RecyclerView reaches an expected row count. It pages by
 * scrolling to the end, then taps rows and checks the Intent started or the screen that Intent
 * opens. Two tests edit the served JSON first and undo the edit in a finally block.
 */
package com.prilelin.android.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVNewsItem;
import com.prilelin.android.app.fragments.FragmentPhotoPager;
import com.prilelin.android.app.models.Article;
import com.prilelin.android.app.models.Manset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Rule
    public final TestRule standIns = StandIns.rule();

    /**
     * Scrolls to the last row and 100 pixels further, the gesture that makes these lists page;
     * callers then wait for the larger count.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 100);
    }

    /**
     * Scrolls the row into view and drains the main looper so the row is laid out and bound before
     * lookup; without the idle, the ViewHolder lookup can return null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoryNewsListsPageAndOpenTheReaderOnTheirList() throws Exception {
        // Headline keywords for types 1 to 5 in type order, so sports[type - 1] must appear in the
        // first headline loaded for that type.
        String[] sports = {"Futbol", "Basketbol", "Voleybol", "Hentbol", "Diğer"};
        for (int type = 1; type <= 5; type++) {
            ActivityNewsList activity = Robolectric.buildActivity(ActivityNewsList.class,
                    new Intent().putExtra("type", type)).setup().get();
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            // Each category's first page holds 24 rows.
            StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
            assertTrue(ApplicationClass.getOtherNewsList().get(0).getHeadline().contains(sports[type - 1]));
            // Only type 2 is paged. One more page brings 26 rows, and row 25 opens the reader with
            // type sidebar, newsType 2 and position 25, by which time the other-news list also has
            // 26 entries.
            if (type == 2) {
                scrollToEnd(list);
                StandIns.await(() -> list.getAdapter().getItemCount() == 26);
                ((CVNewsItem) row(list, 25).findViewById(R.id.cvNews)).llForeground.performClick();
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals("sidebar", started.getStringExtra("type"));
                assertEquals(2, started.getIntExtra("newsType", 0));
                assertEquals(25, ((Manset) started.getParcelableExtra("data")).getPosition());
                assertEquals(26, ApplicationClass.getOtherNewsList().size());
            }
        }
    }

    @Test
    public void articlesFilterByWriterAndOpenTheirDetail() throws Exception {
        ActivityArticlesList activity = Robolectric.buildActivity(ActivityArticlesList.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 27);

        // The click is retried on each check until a dialog shows, so a click made before the
        // filter is ready does not stall the test.
        StandIns.await(() -> {
            activity.findViewById(R.id.btnFilter).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView writers = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // There are four writer rows. Picking row 1 narrows the list from 27 rows to 12, and the
        // first title shown is that writer's name.
        assertEquals(4, writers.getAdapter().getItemCount());
        row(writers, 1).findViewById(R.id.llForeground).performClick();
        StandIns.await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Mehmet Kaya", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());

        // Reopening the filter shows the picked writer marked by ivChecked. Removing the filter
        // brings the list back to 27 rows.
        activity.findViewById(R.id.btnFilter).performClick();
        writers = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, row(writers, 1).findViewById(R.id.ivChecked).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btnRemoveFilter).performClick();
        StandIns.await(() -> list.getAdapter().getItemCount() == 27);

        // Picks a writer and removes the filter straight away. It then settles and checks the
        // count again, so a late filtered response must not replace the unfiltered list of 27.
        activity.findViewById(R.id.btnFilter).performClick();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1).findViewById(R.id.llForeground).performClick();
        activity.findViewById(R.id.btnRemoveFilter).performClick();
        StandIns.await(() -> list.getAdapter().getItemCount() == 27);
        StandIns.settle();
        assertEquals(27, list.getAdapter().getItemCount());

        // The first row's Article goes in the data extra to ActivityArticleDetail. A detail screen
        // built from that Intent shows the article's header.
        row(list, 0).findViewById(R.id.llForeground).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityArticleDetail.class.getName(), started.getComponent().getClassName());
        ActivityArticleDetail detail = Robolectric.buildActivity(ActivityArticleDetail.class, started).setup().get();
        assertEquals("Makale 1", ((TextView) detail.findViewById(R.id.tvNewsHeader)).getText().toString());
        assertEquals("Ayşe Yılmaz", ((Article) started.getParcelableExtra("data")).getAuthor());
    }

    @Test
    public void aWriterCanBePickedAfterTheFirstArticlePageFailed() throws Exception {
        // Appends a JsonNull to the served articles list so the first article page fails. The
        // screen is built and settled while it is there, and the list is restored before the
        // filter is used.
        JsonArray articles = StandIns.news().list("articles");
        articles.add(JsonNull.INSTANCE);
        ActivityArticlesList activity;
        try {
            activity = Robolectric.buildActivity(ActivityArticlesList.class).setup().get();
            StandIns.await(() -> activity.isWritersDone);
            StandIns.settle();
        } finally {
            articles.remove(articles.size() - 1);
        }
        // The filter must still work after that failure: picking writer 1 fills the list with 12
        // rows.
        activity.findViewById(R.id.btnFilter).performClick();
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1).findViewById(R.id.llForeground).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void photoGalleriesPageAndOpenTheirPictures() throws Exception {
        // Type 8 lists photo galleries: 25 rows at first, with the span lookup giving position 6 a
        // span size of 2.
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class, new Intent().putExtra("type", 8)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(6));
        scrollToEnd(list);
        // One more page brings the list to 31 rows.
        StandIns.await(() -> list.getAdapter().getItemCount() == 31);

        // Row 0 opens ActivityGalleryFoto, which shows its 3 pictures in a 3-column grid. Tapping
        // picture 2 adds a FragmentPhotoPager whose pager starts at item 2.
        row(list, 0).findViewById(R.id.cvGalleryItem).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityGalleryFoto photos = Robolectric.buildActivity(ActivityGalleryFoto.class, started).setup().get();
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());

        row(grid, 2).findViewById(R.id.cvGallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPhotoPager pager = null;
        // Scans every attached fragment and keeps the last FragmentPhotoPager found.
        for (android.support.v4.app.Fragment fragment : photos.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentPhotoPager) {
                pager = (FragmentPhotoPager) fragment;
            }
        }
        assertEquals(2, ((ViewPager) pager.getView().findViewById(R.id.photoPager)).getCurrentItem());
    }

    @Test
    public void videoGalleriesOpenTheirVideo() throws Exception {
        // Type 9 lists videos, and row 0 starts ActivityGalleryVideo with videoID 200.
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class, new Intent().putExtra("type", 9)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25);
        row(list, 0).findViewById(R.id.cvGalleryItem).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGalleryVideo.class.getName(), started.getComponent().getClassName());
        assertEquals("200", started.getStringExtra("videoID"));

        // Cuts the served galleries list to its first 32 entries, after which the video list shows
        // only 3 rows: item 1 has view type 1 and item 2 has view type -2. The removed entries are
        // appended back in finally.
        JsonArray galleries = StandIns.news().list("galleries");
        JsonArray laterVideos = new JsonArray();
        while (galleries.size() > 32) {
            laterVideos.add(galleries.remove(32));
        }
        try {
            ActivityGallery few = Robolectric.buildActivity(ActivityGallery.class, new Intent().putExtra("type", 9)).setup().get();
            final RecyclerView shortList = (RecyclerView) few.findViewById(R.id.recyclerView);
            StandIns.await(() -> shortList.getAdapter() != null && shortList.getAdapter().getItemCount() == 3);
            assertEquals(1, shortList.getAdapter().getItemViewType(1));
            assertEquals(-2, shortList.getAdapter().getItemViewType(2));
        } finally {
            galleries.addAll(laterVideos);
        }
    }

    @Test
    public void standingsAndAboutOpen() {
        // The web view screen loads the url extra exactly as given. The about screen only has to
        // show its window.
        ActivityWebView standings = Robolectric.buildActivity(ActivityWebView.class,
                new Intent().putExtra("url", "http://news-portal.example/page/puandurumu")).setup().get();
        assertEquals("http://news-portal.example/page/puandurumu",
                shadowOf((WebView) standings.findViewById(R.id.webView)).getLastLoadedUrl());
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertTrue(about.getWindow().getDecorView().isShown());
    }
}
