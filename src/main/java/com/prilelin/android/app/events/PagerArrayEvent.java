/*
 * Carries a list of Manset items between components. It holds the list reference it is given
 * rather than a copy.
 */
package com.prilelin.android.app.events;

import com.prilelin.android.app.models.Manset;

import java.util.ArrayList;

public class PagerArrayEvent{
    /**
     * The empty list here is always replaced by the constructor argument, so the getter returns
     * whatever was passed in, including null.
     */
    private ArrayList<Manset> mansetNewArrayList = new ArrayList<Manset>();

    public PagerArrayEvent(ArrayList<Manset> mansetNewArrayList) {
        this.mansetNewArrayList = mansetNewArrayList;
    }

    public ArrayList<Manset> getMansetNewArrayList() {
        return mansetNewArrayList;
    }

    public void setMansetNewArrayList(ArrayList<Manset> mansetNewArrayList) {
        this.mansetNewArrayList = mansetNewArrayList;
    }
}
