package com.prilelin.android.app.models;

/**
 * The sponsor host's slide: a title, the page it opens and its picture.
 */
public class ResponseSlider {
    private String title;
    private String uri;
    private Image image;

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
