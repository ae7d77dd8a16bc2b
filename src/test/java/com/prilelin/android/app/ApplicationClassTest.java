/*
 * Checks app-wide behaviour tied to ApplicationClass and the push handler. A OneSignal
 * notification carrying haberid launches ActivityMain with that id, and the screen it reaches then
 * opens the reader on that news. Comments are limited to one a minute, the stored news list keeps
 * only Manset entries in order, and the font size reads back as set.
 */
package com.prilelin.android.app;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.models.Manset;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Test
    public void anOpenedNotificationOpensTheMainScreenOnItsNews() throws Exception {
        OneSignal.openNotification(new JSONObject().put("haberid", "1003"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertEquals("1003", started.getStringExtra("haberid"));

        // With the main screen up, Android hands a singleTop activity the intent in onNewIntent,
        // unless the intent clears the task and so creates the screen afresh.
        ActivityController<ActivityMain> up = Robolectric.buildActivity(ActivityMain.class).setup();
        // Lets the freshly set up screen finish its own startup work before the second
        // notification arrives.
        StandIns.settle();
        OneSignal.openNotification(new JSONObject().put("haberid", "1003"));
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ActivityMain shown;
        // Covers both ways the Intent can be delivered. A clearing launch replaces the running
        // screen with one built from the Intent; otherwise the same screen gets the Intent through
        // newIntent. Either way, the screen shown must start the reader on news 1003.
        if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            up.pause().stop().destroy();
            shown = Robolectric.buildActivity(ActivityMain.class, started).setup().get();
        } else {
            shown = up.newIntent(started).get();
        }
        StandIns.await(() -> shadowOf(shown).peekNextStartedActivity() != null);
        assertEquals("1003", ((Manset) shadowOf(shown).getNextStartedActivity().getParcelableExtra("data")).getNewsid());
    }

    @Test
    public void oneCommentAMinute() {
        // The first call is allowed and an immediate second call is refused. Writing
        // lastCommentTime as 61 seconds ago, one second past the minute, allows the next call.
        assertTrue(ApplicationClass.canSendComment());
        assertFalse(ApplicationClass.canSendComment());
        ApplicationClass.getmPrefsEditor().putLong("lastCommentTime", System.currentTimeMillis() - 61000).commit();
        assertTrue(ApplicationClass.canSendComment());
    }

    @Test
    public void newsListsKeepOnlyNewsInOrderAndFontSizeIsKept() {
        // Of the three entries news, string, news, setMainNewsList keeps the two Manset entries in
        // their order, so the second has position 1.
        ArrayList<Object> mixed = new ArrayList<>();
        mixed.add(new Manset().setPosition(0));
        mixed.add("banner");
        mixed.add(new Manset().setPosition(1));
        ApplicationClass.setMainNewsList(mixed);
        assertEquals(2, ApplicationClass.getMainNewsList().size());
        assertEquals(1, ApplicationClass.getMainNewsList().get(1).getPosition());

        // The font size is 8 when nothing has been stored, and a stored 12 reads back as 12.
        assertEquals(8, ApplicationClass.getFontSize(RuntimeEnvironment.getApplication()));
        ApplicationClass.setFontSize(RuntimeEnvironment.getApplication(), 12);
        assertEquals(12, ApplicationClass.getFontSize(RuntimeEnvironment.getApplication()));
    }
}
