/*
 * Drives in-app messages end to end on a Robolectric activity. Each test tags an event through
 * Insider.Instance, waits for the in-app layout to appear in the window's decor view and interacts
 * with it. It then ends the session, so the JSON posted to session/stop can be checked for
 * impression, lead, event and attribute entries. The backend object keeps each request body by
 * path, and StandIns.await waits until a condition holds. Tests therefore wait on those records
 * and on view state rather than on fixed delays. Reflection into private fields is used only where
 * an HTML in-app is not yet on screen.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderInappActivity;
import com.pelteno.insider.R;
import com.prilelin.android.app.activity.ActivityAbout;
import com.prilelin.android.app.activity.ActivityMain;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.InsiderBackendServer;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InappTest {
    /**
     * received(path) returns the request bodies kept for that path as a list of JSON objects.
     */
    private InsiderBackendServer backend;
    /**
     * Kept so endSession can pause and stop the same activity the in-apps were shown on.
     */
    private ActivityController<ActivityAbout> controller;
    private Activity activity;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        backend = StandIns.insider();
        controller = Robolectric.buildActivity(ActivityAbout.class).setup();
        activity = controller.get();
        // Each test starts only after the begin_session analytics request, so a session is open
        // before any event is tagged.
        StandIns.await(() -> backend.received("analytics/i").toString().contains("begin_session"));
    }

    /**
     * Tags the trigger and waits until the in-app root (insiderLayout) is both attached to the
     * decor view and shown, then returns that root for child lookups. An in-app still on screen
     * already meets the condition, so the previous one must be closed first.
     */
    private View show(String trigger) throws Exception {
        Insider.Instance.tagEvent(activity, trigger);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        StandIns.await(() -> decor.findViewById(R.id.insiderLayout) != null && decor.findViewById(R.id.insiderLayout).isShown());
        return decor.findViewById(R.id.insiderLayout);
    }

    /**
     * The wait expects exactly one session/stop body once the activity is paused and stopped, so
     * this is meant to be called once per test.
     */
    private JsonObject endSession() throws Exception {
        controller.pause().stop();
        StandIns.await(() -> backend.received("session/stop").size() == 1);
        return backend.received("session/stop").get(0);
    }

    /**
     * Returns the entry in the array under key whose inapp_id matches. When none does, it throws
     * an AssertionError naming the whole array, so a missing log fails with its contents shown. A
     * missing key gives a null array and a NullPointerException in the loop.
     */
    private static JsonObject log(JsonObject payload, String key, int inappId) {
        for (com.google.gson.JsonElement entry : payload.getAsJsonArray(key)) {
            if (entry.getAsJsonObject().get("inapp_id").getAsInt() == inappId) {
                return entry.getAsJsonObject();
            }
        }
        throw new AssertionError("no log of " + inappId + " in " + payload.get(key));
    }

    @Test
    public void eachPlacementShowsOnItsTriggerClosesAndIsLogged() throws Exception {
        View top = show("top_banner");
        assertEquals("Son dakika", ((TextView) top.findViewById(R.id.headerTv)).getText().toString());
        // Close must remove the layout from the decor view, not just hide it; the wait checks for
        // null.
        top.findViewById(R.id.closeBt).performClick();
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.insiderLayout) == null);

        show("middle_offer").findViewById(R.id.closeBt).performClick();
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.insiderLayout) == null);

        // The first bottom_note tag shows nothing even after two seconds of main-looper time. The
        // show call below tags it a second time, and only then is the layout found.
        Insider.Instance.tagEvent(activity, "bottom_note");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, activity.getWindow().getDecorView().findViewById(R.id.insiderLayout));
        show("bottom_note").findViewById(R.id.closeBt).performClick();

        JsonObject payload = endSession();
        // In-app 101 is logged with one impression and dismiss_type 5, and 103 with one
        // impression.
        assertEquals(1, log(payload, "inapp_logs", 101).get("impression_count").getAsInt());
        assertEquals(5, log(payload, "inapp_logs", 101).get("dismiss_type").getAsInt());
        assertEquals(1, log(payload, "inapp_logs", 103).get("impression_count").getAsInt());
    }

    @Test
    public void buttonsCopyOpenDeepLinksAndTagTheirEventAndAttribute() throws Exception {
        View offer = show("middle_offer");
        LinearLayout buttons = (LinearLayout) ((Button) findButton(offer, "Kopyala")).getParent();
        // Kopyala copies BULTEN to the clipboard and then closes the in-app. The one-second idle
        // lets posted main-looper work run before the wait for removal.
        findButton(offer, "Kopyala").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BULTEN", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.insiderLayout) == null);

        View again = show("middle_offer");
        assertNotNull(buttons);
        // The reshown offer's second button starts ActivityMain and stores articleId 1002 as
        // deep-link data readable through Insider.Instance.
        findButton(again, "Haberi aç").performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), landing.getComponent().getClassName());
        assertEquals("1002", Insider.Instance.getDeepLinkData("articleId"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // The buttons clicked above account for offer_copied being counted once and the interest
        // attribute being football.
        JsonObject payload = endSession();
        assertEquals(1, payload.getAsJsonObject("events").get("offer_copied").getAsInt());
        assertEquals("football", payload.getAsJsonObject("attributes").get("interest").getAsString());
    }

    /**
     * Depth-first, pre-order search for the first Button whose text equals text. Returns null when
     * none matches, so a caller that clicks the result needs the button to exist.
     */
    private static Button findButton(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void leadCaptureValidatesAsksForTheTermsAndKeepsTheValue() throws Exception {
        View lead = show("newsletter");
        EditText input = (EditText) lead.findViewById(R.id.insider_lead_content);
        Button send = findButton(lead, "Kaydol");
        CheckBox terms = (CheckBox) lead.findViewById(R.id.isTermsOkCb);

        // A valid address sent while the terms box is unchecked only raises the terms toast.
        input.setText("okur@example.com");
        send.performClick();
        assertEquals("Koşulları kabul edin.", ShadowToast.getTextOfLatestToast());

        // Tapping the terms text starts InsiderInappActivity. Building it from that intent puts a
        // web view first in its content view, with the terms page as the last loaded URL. The page
        // is then torn down before the test goes back to the in-app.
        lead.findViewById(R.id.isTermsOkTv).performClick();
        Intent termsPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsiderInappActivity.class.getName(), termsPage.getComponent().getClassName());
        ActivityController<InsiderInappActivity> page = Robolectric.buildActivity(InsiderInappActivity.class, termsPage).setup();
        WebView shownPage = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:18080/kosullar", shadowOf(shownPage).getLastLoadedUrl());
        page.pause().stop().destroy();

        // With the terms accepted, a malformed address gets the e-mail toast instead.
        terms.setChecked(true);
        input.setText("not-an-address");
        send.performClick();
        assertEquals("Geçerli bir e-posta yazın.", ShadowToast.getTextOfLatestToast());

        input.setText("okur@example.com");
        send.performClick();
        // The accepted address reaches the session both as the email attribute and as the input of
        // lead log 105.
        JsonObject payload = endSession();
        assertEquals("okur@example.com", payload.getAsJsonObject("attributes").get("email").getAsString());
        assertEquals("okur@example.com", log(payload, "lead_logs", 105).get("input").getAsString());
    }

    @Test
    public void couponShowsItsCodeAndCopiesIt() throws Exception {
        View coupon = show("coupon");
        assertEquals("HABER10", ((TextView) coupon.findViewById(R.id.insider_coupon_content)).getText().toString());
        findButton(coupon, "Kodu kopyala").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HABER10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The in-app's own layout, before the page of its web view has finished loading. */
    private View inflatedLayoutOfShownInapp() throws Exception {
        // Follows private fields step by step: Insider.Instance.core, then its inappFactory, then
        // the factory's inappActivityMap keyed by the activity's simple class name, then that
        // Inapp's mInflatedLayout.
        Object core = field(Insider.Instance, Insider.class, "core");
        Object factory = field(core, core.getClass(), "inappFactory");
        java.util.Map<?, ?> shown = (java.util.Map<?, ?>) field(factory, InappFactory.class, "inappActivityMap");
        return (View) field(shown.get(activity.getClass().getSimpleName()), Inapp.class, "mInflatedLayout");
    }

    /**
     * getDeclaredField only sees fields declared by the class it is called on, so the declaring
     * type is passed apart from owner. For the core object, that type is core.getClass().
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void htmlInappLoadsItsMarkupAndJoinsTheScreenWhenLoaded() throws Exception {
        Insider.Instance.tagEvent(activity, "fullscreen_html");
        // After the main looper runs, the web view in the inflated layout already holds the markup
        // given to loadDataWithBaseURL, before it is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        WebView html = (WebView) inflatedLayoutOfShownInapp().findViewById(R.id.htmlView);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("<h1>Sezon başlıyor</h1>"));

        // The test calls the client's onPageFinished itself. Only after that is the web view
        // expected in the decor view.
        shadowOf(html).getWebViewClient().onPageFinished(html, null);
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.htmlView));
    }

    @Test
    public void anHtmlInappWithStackedButtonsSetsUpEachButton() throws Exception {
        // Template for one button, with String.format filling buttonPosition and buttonText. For
        // example, (1, "Birinci") gives a button at position 1 with that text.
        String button = "{\"buttonPosition\":%d,\"borderRadius\":2,\"textSize\":4,\"backgroundColor\":\"#D32F2F\",\"buttonText\":\"%s\",\"textColor\":\"#FFFFFF\"}";
        // A TEST_INAPP broadcast carrying the in-app JSON shows it without tagging any event.
        // buttonLayout 1 with buttons at positions 1 and 2 is the stacked case.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.TEST_INAPP).putExtra(Constants.TEST_INAPP,
                "{\"type\":0,\"inappType\":0,\"layoutStyle\":4,\"html\":\"<p>Kampanya</p>\",\"backgroundColor\":\"#FFFFFF\",\"buttonLayout\":1,\"buttons\":["
                        + String.format(button, 1, "Birinci") + "," + String.format(button, 2, "İkinci") + "]}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Read through reflection because an HTML in-app is not in the decor view until its page
        // has loaded.
        View inapp = inflatedLayoutOfShownInapp();
        assertNotNull(findButton(inapp, "Birinci"));
        assertNotNull(findButton(inapp, "İkinci"));
    }

    @Test
    public void testInappComesFromADeepLinkAndFromThePushBroadcast() throws Exception {
        String content = "{\"type\":0,\"inappType\":0,\"layoutStyle\":0,\"headerText\":\"Test mesajı\",\"headerColor\":\"#000000\","
                + "\"headerSize\":5,\"bodyText\":\"\",\"backgroundColor\":\"#FFFFFF\"}";
        // The JSON is stored as inapp_test deep-link data, and the pause and resume is what leads
        // to it being shown.
        Insider.Instance.putDeepLinkingData("inapp_test", content);
        controller.pause().resume();
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.headerTv) != null);
        assertEquals("Test mesajı", ((TextView) activity.getWindow().getDecorView().findViewById(R.id.headerTv)).getText().toString());
        // Closed before the broadcast, because the next wait only checks that a headerTv exists
        // and would otherwise find this one.
        activity.getWindow().getDecorView().findViewById(R.id.closeBt).performClick();
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.insiderLayout) == null);

        // The same JSON with a changed header, this time delivered as a TEST_INAPP broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.TEST_INAPP)
                .putExtra(Constants.TEST_INAPP, content.replace("Test mesajı", "Yayından test")));
        StandIns.await(() -> activity.getWindow().getDecorView().findViewById(R.id.headerTv) != null);
        assertEquals("Yayından test", ((TextView) activity.getWindow().getDecorView().findViewById(R.id.headerTv)).getText().toString());
    }

    @Test
    public void socialProofTakesItsTextFromTheProofEndpoint() throws Exception {
        View proof = show(Constants.SOCIAL_PROOF);
        assertEquals("1 kişi bu içeriği görüntüledi", ((TextView) proof.findViewById(R.id.bodyTv)).getText().toString());
        // Showing the social-proof in-app also sends a social/view request, carrying the in-app's
        // id 107.
        JsonObject view = backend.received("social/view").get(0);
        assertEquals(107, view.get("inapp_id").getAsInt());
    }
}
