/*
 * Checked error for web service calls, built from a message or a wrapped cause.
 */
package com.prilelin.android.app.webservice;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
