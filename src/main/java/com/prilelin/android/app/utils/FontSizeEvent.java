package com.prilelin.android.app.utils;

/**
 * Posted on the event bus while the reader picks a font size.
 */
public class FontSizeEvent {
    private int size;

    public FontSizeEvent(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
