package com.prilelin.android.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.activity.ActivityNewsPager;
import com.prilelin.android.app.models.Manset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private ActivityMain activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void headlineSliderOpensThePagerOnTheTappedHeadline() throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StandIns.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        StandIns.await(() -> pager.findViewById(R.id.llForeground) != null);

        pager.findViewById(R.id.llForeground).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNewsPager.class.getName(), started.getComponent().getClassName());
        assertEquals("Manşet 1000: Futbol gündemi", ((Manset) started.getParcelableExtra("data")).getHeadline());
    }

    @Test
    public void newsListLoadsPagesOf24WithAdsAndMoreAtTheEnd() throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StandIns.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 27);
        assertEquals(-3, list.getAdapter().getItemViewType(3));

        list.scrollToPosition(26);
        list.scrollBy(0, 100);
        StandIns.await(() -> list.getAdapter().getItemCount() == 51);
    }
}
