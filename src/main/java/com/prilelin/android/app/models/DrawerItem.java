/*
 * Describes one drawer entry with an id, a title and a drawable resource id, all fixed at
 * construction and only read afterwards.
 */
package com.prilelin.android.app.models;

public class DrawerItem {
    private int id;
    private String title;
    private int drawableId;

    public DrawerItem(int id, String title, int drawableId) {
        this.id = id;
        this.title = title;
        this.drawableId = drawableId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
