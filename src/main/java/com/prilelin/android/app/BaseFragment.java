package com.prilelin.android.app;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The frame of a screen part: createViews, setListeners and createCallBacks as its screen calls them.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected void createViews(View view) {
    }

    protected void setListeners() {
    }

    protected void createCallBacks() {
    }

    @Override
    public void onClick(View v) {
    }
}
