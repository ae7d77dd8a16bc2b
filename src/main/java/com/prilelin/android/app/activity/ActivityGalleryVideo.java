package com.prilelin.android.app.activity;

import android.os.Bundle;

/**
 * Plays the video whose id it gets under "videoID", from the page the setting video_url names.
 */
public class ActivityGalleryVideo extends ActivityWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", String.format(getString(com.prilelin.android.app.R.string.video_url), getIntent().getStringExtra("videoID")));
        super.onCreate(savedInstanceState);
    }
}
