package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

/**
 * A LinearLayoutCompat whose setForeground draws a touch highlight over its children.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {

    public ForegroundLinearLayout(Context context) {
        super(context);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
