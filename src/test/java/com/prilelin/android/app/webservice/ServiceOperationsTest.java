/*
 * Checks what ServiceOperations.serviceReq hands its callback when run from a Robolectric-built
 * ActivityAbout. The call helper stores the callback's text and error in the shared answer array
 * and blocks in StandIns.await until the callback sets its flag, so the assertions after each call
 * read only that call's outcome.
 */
package com.prilelin.android.app.webservice;

import com.prilelin.android.app.activity.ActivityAbout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServiceOperationsTest {
    private final Object[] answer = new Object[2];
    private ActivityAbout activity;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
    }

    private void call(String path, Map<String, String> params) throws Exception {
        // Both slots are cleared first so that a value left by the earlier call can't satisfy an
        // assertion about this one.
        answer[0] = answer[1] = null;
        final boolean[] done = new boolean[1];
        ServiceOperations.serviceReq(activity, 0, path, params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                answer[0] = result;
                answer[1] = e;
                done[0] = true;
            }
        });
        StandIns.await(() -> done[0]);
    }

    @Test
    public void aPathWithItsOwnQueryTakesTheMapAsAFormAndAFailureIsAServiceException() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", "2");
        params.put("item_type", "news");
        call("yorumlar?pagination=24", params);
        assertNull(answer[1]);
        // Splitting on comment_name gives one piece more than its occurrences, so four pieces
        // minus one means three comments in the text.
        assertEquals(3, ((String) answer[0]).split("comment_name").length - 1);

        call("no-such-endpoint", new HashMap<String, String>());
        assertNull(answer[0]);
        assertNotNull(answer[1]);
    }
}
