/*
 * Tests the news reader, ActivityNewsPager, and the screens it leads to: the comments list, the
 * photo pager, the video player and the single-news detail screen. The news helper builds Manset
 * items whose fields depend on their id, and pager opens the reader on a list of them.
 * currentPage, snackbarText and easyDialog read back what the screen is showing. Tests page
 * through news, change the font size, share, read and post comments, and open galleries, checking
 * views, started Intents and stored settings.
 */
package com.prilelin.android.app.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.R;
import com.prilelin.android.app.fragments.FragmentPhotoPager;
import com.prilelin.android.app.models.Manset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Rule
    public final TestRule standIns = StandIns.rule();

    /**
     * Builds a Manset through the app's Gson from JSON that derives its fields from id. Id 4 gets
     * news_comment 0 and every other id gets 1; id 6 gets gallery 101 and video 201, others 0. The
     * headline and link embed the id. Position is not in the JSON, so it is set on the parsed
     * object.
     */
    static Manset news(String id, int position) {
        return ApplicationClass.getGson().fromJson("{\"newsid\":\"" + id + "\",\"headline\":\"Haber " + id
                + "\",\"spot\":\"<p>Metin</p>\",\"link\":\"http://localhost/haber/" + id + "\",\"date\":\"01.12.2026\",\"news_comment\":\"" + (id.equals("4") ? "0" : "1") + "\","
                + "\"comment_count\":\"3\",\"fotogaleriid\":\"" + (id.equals("6") ? "101" : "0") + "\",\"videogaleriid\":\""
                + (id.equals("6") ? "201" : "0") + "\"}", Manset.class).setPosition(position);
    }

    /**
     * Opens the reader on news for the given ids, at positions 0, 1 and so on in order, starting
     * on the first. The type is passed through and newsType is always 3.
     */
    private static ActivityNewsPager pager(String type, String... ids) {
        ArrayList<Manset> list = new ArrayList<>();
        for (String id : ids) {
            list.add(news(id, list.size()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewsPager.class)
                .putExtra("data", list.get(0)).putExtra("dataList", list).putExtra("type", type).putExtra("newsType", 3);
        return Robolectric.buildActivity(ActivityNewsPager.class, intent).setup().get();
    }

    /**
     * Returns the fragment for the current page; the tests rely on instantiateItem handing back
     * the fragment already shown rather than a new one.
     */
    private static Fragment currentPage(ActivityNewsPager activity) {
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    static String snackbarText(android.app.Activity activity) throws Exception {
        // Snackbars attach to the decor view after the triggering call returns, so the helper
        // waits for the text view to appear before reading it.
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static Dialog easyDialog(android.support.v4.app.FragmentActivity activity) throws Exception {
        // The dialog fragment tagged EasyDialog is added after the triggering call returns, so the
        // helper waits for it before taking its Dialog.
        StandIns.await(() -> activity.getSupportFragmentManager().findFragmentByTag("EasyDialog") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EasyDialog")).getDialog();
    }

    @Test
    public void readerShowsThePageAndLoadsMoreAtTheLastPage() throws Exception {
        // With ids 1 and 2, the first page shows the headline and date line, and the body WebView
        // is loaded with the spot HTML.
        ActivityNewsPager activity = pager("main", "1", "2");
        View page = currentPage(activity).getView();
        assertEquals("Haber 1", ((TextView) page.findViewById(R.id.tvNewsHeader)).getText().toString());
        assertEquals("01.12.2026", ((TextView) page.findViewById(R.id.tvNewsAdress)).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webViewContent)).getLastLoadData().data.contains("<p>Metin</p>"));

        // A reader built from the same Intent and then recreated must come back on the same first
        // page.
        ActivityNewsPager recreated = Robolectric.buildActivity(ActivityNewsPager.class, activity.getIntent()).setup().recreate().get();
        assertEquals("Haber 1", ((TextView) currentPage(recreated).getView().findViewById(R.id.tvNewsHeader)).getText().toString());

        final ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Moving to the last page, index 1 of 2, loads more news and raises the page count to 26.
        viewPager.setCurrentItem(1);
        StandIns.await(() -> viewPager.getAdapter().getCount() == 26);
    }

    @Test
    public void categoryReaderLoadsItsCategoryAtTheLastPage() throws Exception {
        // A sidebar reader on one item asks for its category through makeOthersRequest, giving 25
        // pages. Page 1 is the first headline loaded for newsType 3.
        ActivityNewsPager activity = pager("sidebar", "3");
        final ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        viewPager.setCurrentItem(0);
        activity.makeOthersRequest();
        StandIns.await(() -> viewPager.getAdapter().getCount() == 25);
        viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Haber 8: Voleybol gündemi", ((TextView) currentPage(activity).getView().findViewById(R.id.tvNewsHeader)).getText().toString());
    }

    @Test
    public void fontSizeChangesTheBodyLiveAndIsKept() throws Exception {
        ActivityNewsPager activity = pager("main", "1");
        // The typography menu item opens a dialog fragment tagged DIALOG. Setting its seek bar to
        // 13 restyles the current body at once with a 22px font size, and 13 reads back as the
        // stored size after the dialog is dismissed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_typo));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
        ((SeekBar) dialog.getDialog().findViewById(R.id.seekBar)).setProgress(13);

        WebView body = (WebView) currentPage(activity).getView().findViewById(R.id.webViewContent);
        assertTrue(shadowOf(body).getLastLoadedUrl().contains("fontSize = \"22px\""));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, ApplicationClass.getFontSize(activity));
    }

    @Test
    public void shareOffersSevenTargetsAndHandlesMissingApps() throws Exception {
        ActivityNewsPager activity = pager("main", "1");
        // With checkActivities on, starting an Intent that no activity resolves throws, and the
        // screen reports target 0's missing app in a snackbar. With it off, target 6 starts a
        // chooser whose text is the headline and link on two lines.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        LinearLayout targets = (LinearLayout) easyDialog(activity).findViewById(com.briteria.easydialog.R.id.llDialogSelections);
        assertEquals(7, targets.getChildCount());

        targets.getChildAt(0).performClick();
        assertEquals("Cihazınızda Facebook uygulaması kurulu değildir.", snackbarText(activity));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.onShareClick(6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Haber 1\nhttp://localhost/haber/1",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Registers a component with an ACTION_SEND text/plain filter so target 1 resolves. The
        // share then goes through a chooser wrapping an ACTION_SEND Intent bound to that
        // component's package.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        IntentFilter sharesText = new IntentFilter(Intent.ACTION_SEND);
        sharesText.addCategory(Intent.CATEGORY_DEFAULT);
        sharesText.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, sharesText);
        activity.onShareClick(1);
        Intent tweet = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
    }

    @Test
    public void commentPreviewAndTheAllCommentsScreenPage() throws Exception {
        // News 2 has comments enabled, and its page previews 3 comments.
        ActivityNewsPager activity = pager("main", "2");
        final RecyclerView preview = (RecyclerView) currentPage(activity).getView().findViewById(R.id.recyclerView);
        StandIns.await(() -> preview.getAdapter().getItemCount() == 3);

        currentPage(activity).getView().findViewById(R.id.btTumYorumlar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityCommentsList comments = Robolectric.buildActivity(ActivityCommentsList.class, started).setup().get();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
        // The first page of the full list is awaited as at least 21 rows, leaving its exact size
        // open. Scrolling past it waits for a larger count ending in a row of view type 1, and
        // after settling the total must be 24.
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 21);
        int firstPage = list.getAdapter().getItemCount();
        list.scrollToPosition(firstPage - 1);
        list.scrollBy(0, 100);
        StandIns.await(() -> list.getAdapter().getItemCount() > firstPage && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1);
        StandIns.settle();
        assertEquals(24, list.getAdapter().getItemCount());
    }

    @Test
    public void postingACommentChecksTextAndTheMinuteAndComesBack() throws Exception {
        // News 4 has news_comment 0 and its send button is GONE, so the test moves to news 7
        // before sending. Sending an empty text is refused with a snackbar.
        ActivityNewsPager activity = pager("main", "4", "7");
        EditText etComment = (EditText) activity.findViewById(R.id.etComment);
        View send = activity.findViewById(R.id.btYorumGonder);
        assertEquals(View.GONE, send.getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        send.performClick();
        assertEquals("Lütfen göndermek istediğiniz yorumunuzu yazınız.", snackbarText(activity));

        // A first comment is accepted and shows the sent dialog; a second one right after is
        // refused by the one-minute rule.
        etComment.setText("Harika maç");
        send.performClick();
        Dialog sent = easyDialog(activity);
        assertEquals("Yorumunuz Gönderildi!", ((TextView) sent.findViewById(com.briteria.easydialog.R.id.tvDialogTitle)).getText().toString());
        sent.dismiss();

        etComment.setText("Bir yorum daha");
        send.performClick();
        assertEquals("Son yorumunuzun üzerinden en az 1 dakika geçmiş olmalıdır.", snackbarText(activity));

        // After the post, the comments list for news 7 holds exactly one row.
        ActivityCommentsList comments = Robolectric.buildActivity(ActivityCommentsList.class,
                new Intent().putExtra("newsId", "7")).setup().get();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void galleryCardOpensItsPicturesAndVideoCardItsVideo() throws Exception {
        // News 6 carries gallery 101 and video 201. The photo card adds a FragmentPhotoPager,
        // tagged comments, with 4 urls and 4 pages. The video card starts ActivityGalleryVideo,
        // whose WebView loads the address for video 201.
        ActivityNewsPager activity = pager("main", "6");
        View page = currentPage(activity).getView();
        page.findViewById(R.id.llFotoGaleri).performClick();
        StandIns.await(() -> activity.getSupportFragmentManager().findFragmentByTag("comments") != null);
        FragmentPhotoPager photos = (FragmentPhotoPager) activity.getSupportFragmentManager().findFragmentByTag("comments");
        assertEquals(4, photos.getArguments().getStringArrayList("url").size());
        assertEquals(4, ((ViewPager) photos.getView().findViewById(R.id.photoPager)).getAdapter().getCount());

        page.findViewById(R.id.llVideoGaleri).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGalleryVideo.class.getName(), video.getComponent().getClassName());
        ActivityGalleryVideo player = Robolectric.buildActivity(ActivityGalleryVideo.class, video).setup().get();
        assertEquals("http://localhost:18080/video/201", shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void detailScreenShowsANewsItemAndTakesComments() throws Exception {
        // ActivityNewsDetail takes a single Manset in its data extra. It shows the header,
        // previews 3 comments, and posting from its own comment box ends in an EasyDialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewsDetail.class).putExtra("data", news("9", 0));
        ActivityNewsDetail activity = Robolectric.buildActivity(ActivityNewsDetail.class, intent).setup().get();
        assertEquals("Haber 9", ((TextView) activity.findViewById(R.id.tvNewsHeader)).getText().toString());
        final RecyclerView preview = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> preview.getAdapter() != null && preview.getAdapter().getItemCount() == 3);

        ((EditText) activity.findViewById(R.id.etComment)).setText("Detaydan yorum");
        activity.findViewById(R.id.btYorumGonder).performClick();
        assertNotNull(easyDialog(activity));
    }
}
