package com.prilelin.android.app;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.models.Manset;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClassTest {

    @Test
    public void anOpenedNotificationOpensTheMainScreenOnItsNews() throws Exception {
        OneSignal.openNotification(new JSONObject().put("haberid", "1003"));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertEquals("1003", started.getStringExtra("haberid"));
    }

    @Test
    public void oneCommentAMinute() {
        assertTrue(ApplicationClass.canSendComment());
        assertFalse(ApplicationClass.canSendComment());
        ApplicationClass.getmPrefsEditor().putLong("lastCommentTime", System.currentTimeMillis() - 61000).commit();
        assertTrue(ApplicationClass.canSendComment());
    }

    @Test
    public void newsListsKeepOnlyNewsInOrderAndFontSizeIsKept() {
        ArrayList<Object> mixed = new ArrayList<>();
        mixed.add(new Manset().setPosition(0));
        mixed.add("banner");
        mixed.add(new Manset().setPosition(1));
        ApplicationClass.setMainNewsList(mixed);
        assertEquals(2, ApplicationClass.getMainNewsList().size());
        assertEquals(1, ApplicationClass.getMainNewsList().get(1).getPosition());

        assertEquals(8, ApplicationClass.getFontSize(RuntimeEnvironment.getApplication()));
        ApplicationClass.setFontSize(RuntimeEnvironment.getApplication(), 12);
        assertEquals(12, ApplicationClass.getFontSize(RuntimeEnvironment.getApplication()));
    }
}
