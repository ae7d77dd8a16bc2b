package com.prilelin.android.app.webservice;

/**
 * Gets a web service's answer on the main thread; e is null when the call succeeded.
 */
public interface ServiceCallback {
    void done(String result, ServiceException e);
}
