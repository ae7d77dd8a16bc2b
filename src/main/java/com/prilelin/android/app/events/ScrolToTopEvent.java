package com.prilelin.android.app.events;

/**
 * Carries no data, so only its type tells it apart from other events.
 */
public class ScrolToTopEvent {
    public ScrolToTopEvent() {
    }
}
