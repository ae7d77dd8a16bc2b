/*
 * Shows the static about layout; it overrides no hooks, sets no listeners and makes no requests.
 */
package com.prilelin.android.app.activity;

import android.os.Bundle;

import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;

/**
 * The about page.
 */
public class ActivityAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
