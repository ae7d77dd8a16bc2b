/*
 * Callback contract for receiving a loaded inapp view and invalidating it.
 */
package com.pelteno.insider.inapps;

import android.view.View;

/**
 * This class lets users to listens if content loaded
 */

public interface ContentLoadedListener {

    public void loadContent(View inappView);
    public void invalidate();
}
