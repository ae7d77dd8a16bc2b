/*
 * Backs a FragmentStatePagerAdapter with one FragmentNewsDetail page per Manset in a list. The
 * page count is the list size, and each page is built from the Manset at its position each time
 * getItem is called.
 */
package com.prilelin.android.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.prilelin.android.app.fragments.FragmentNewsDetail;
import com.prilelin.android.app.models.Manset;

import java.util.ArrayList;

/**
 * Çoklu haberlerde pageviewi besler
 */
public class AdapterNewsPager extends FragmentStatePagerAdapter {

    private ArrayList<Manset> mansetArrayList = new ArrayList<>();

    public AdapterNewsPager(FragmentManager fm, ArrayList<Manset> mansetArrayList) {
        super(fm);
        this.mansetArrayList = mansetArrayList;
    }

    /**
     * With this constructor the list stays the empty one created at the field, so the pager
     * reports zero pages.
     */
    public AdapterNewsPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentNewsDetail.newInstance(mansetArrayList.get(position));
    }

    @Override
    public int getCount() {
        return mansetArrayList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
