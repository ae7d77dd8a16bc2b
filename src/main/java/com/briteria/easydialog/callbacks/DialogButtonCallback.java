/*
 * Single-method callback that receives the dialog whose button was clicked.
 */
package com.briteria.easydialog.callbacks;

import com.briteria.easydialog.dialogs.BaseDialogFragment;

public interface DialogButtonCallback {
    void onClick(BaseDialogFragment dialog);
}
