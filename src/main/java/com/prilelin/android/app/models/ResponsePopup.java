package com.prilelin.android.app.models;

/**
 * The sponsor host's popup: a slide with a text and a button label.
 */
public class ResponsePopup extends ResponseSlider {
    private String content;
    private String button;

    public String getContent() {
        return content;
    }

    public String getButton() {
        return button;
    }
}
