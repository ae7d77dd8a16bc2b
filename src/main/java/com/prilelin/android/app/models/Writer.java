/*
 * Describes one writer category by id, name and image, plus a selected flag; the flag is
 * transient, so serializers that honour the modifier leave it out and only setSelected changes it.
 */
package com.prilelin.android.app.models;

public class Writer {
    private String article_cat_id;
    private String article_cat_name;
    private String article_cat_image;
    private transient boolean selected;

    public String getArticle_cat_id() {
        return article_cat_id;
    }

    public String getArticle_cat_name() {
        return article_cat_name;
    }

    public String getArticle_cat_image() {
        return article_cat_image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
