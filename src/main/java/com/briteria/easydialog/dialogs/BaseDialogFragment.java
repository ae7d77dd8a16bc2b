package com.briteria.easydialog.dialogs;

import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * The dialogs' base: a support DialogFragment that loads the fonts its texts ask for from the assets.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Typeface font(String name) {
        if (TextUtils.isEmpty(name) || getContext() == null) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(getContext().getAssets(), name);
        } catch (Exception ex) {
            return Typeface.DEFAULT;
        }
    }
}
