/*
 * Carries one page number, fixed at construction and read back through getPage.
 */
package com.prilelin.android.app.events;

public class PagerMainPageEvent {
    private int page;

    public PagerMainPageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
