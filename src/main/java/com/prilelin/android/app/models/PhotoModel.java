package com.prilelin.android.app.models;

/**
 * One picture of a gallery and its index among the gallery's pictures.
 */
public class PhotoModel {
    private String image;
    private int position;

    public PhotoModel(String image, int position) {
        this.image = image;
        this.position = position;
    }

    public String getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }
}
