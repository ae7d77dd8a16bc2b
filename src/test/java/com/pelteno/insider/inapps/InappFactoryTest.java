/*
 * Checks how InappFactory ranks in-apps built from a JSON array for a trigger. It needs no
 * backend. The assertions expect a lower trigger_count to win over a higher priority value, and a
 * lower priority value to decide when no count is set. They also expect a session-type in-app to
 * drop out once shown, and null for a trigger that nothing matches.
 */
package com.pelteno.insider.inapps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InappFactoryTest {

    /**
     * Builds one in-app for trigger news_read. trigger_count is put only when non-null, so passing
     * null leaves the key absent.
     */
    private static JSONObject inapp(int id, int priority, Integer triggerCount, String showType) throws Exception {
        JSONObject inapp = new JSONObject().put("inapp_id", id).put("trigger", "news_read").put("priority", priority)
                .put("show_type", showType).put("content", new JSONObject().put("type", -1));
        return triggerCount == null ? inapp : inapp.put("trigger_count", triggerCount);
    }

    @Test
    public void aTriggersInappsRankByTriggerCountThenPriorityAndAOnceInappIsNotShownTwice() throws Exception {
        InappFactory factory = new InappFactory();
        factory.data(new JSONArray().put(inapp(1, 1, 5, "event")).put(inapp(2, 50, 3, "event")).put(inapp(3, 1, 1, "session")));

        // Id 3 has the lowest count (1), so it comes first. Once it is shown, id 2 (count 3,
        // priority 50) still beats id 1 (count 5, priority 1).
        assertEquals(3, factory.sortAndGetAvailableInapps("news_read").getInappID());
        factory.sortAndGetAvailableInapps("news_read").show(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), true);
        assertEquals(2, factory.sortAndGetAvailableInapps("news_read").getInappID());

        factory.data(new JSONArray().put(inapp(4, 5, null, "event").put("trigger", "video_watched"))
                .put(inapp(5, 2, null, "event").put("trigger", "video_watched")));
        // Neither in-app has a count, so id 5 (priority 2) ranks ahead of id 4 (priority 5).
        assertEquals(5, factory.getInappsByTrigger("video_watched").get(0).getInappID());
        assertNull(factory.sortAndGetAvailableInapps("other_event"));
    }
}
