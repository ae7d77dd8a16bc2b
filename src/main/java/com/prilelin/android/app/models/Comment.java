/*
 * Holds one comment's status flag, author name, message and date stamp; the class declares no
 * constructor or setters, so its own code only reads these values.
 */
package com.prilelin.android.app.models;

public class Comment {
    private boolean status;
    private String comment_name;
    private String comment_message;
    private String comment_datestamp;

    public boolean isStatus() {
        return status;
    }

    public String getComment_name() {
        return comment_name;
    }

    public String getComment_message() {
        return comment_message;
    }

    public String getComment_datestamp() {
        return comment_datestamp;
    }
}
