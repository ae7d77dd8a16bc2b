package com.briteria.easydialog.models;

/**
 * One choice of a selection dialog: the id its callback gets, an icon and a title.
 */
public class SelectionModel {
    private int id;
    private int iconRes;
    private String title;

    public SelectionModel(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
