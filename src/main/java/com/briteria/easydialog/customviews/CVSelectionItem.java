/*
 * Builds one row of a selection list by inflating its layout into itself and filling the icon and
 * title from the model; the click listener it installs reports the model's id together with the
 * dialog that owns the row.
 */
package com.briteria.easydialog.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteria.easydialog.R;
import com.briteria.easydialog.dialogs.BaseDialogFragment;
import com.briteria.easydialog.models.SelectionModel;

/**
 * A row of a selection dialog; a tap hands its id and the dialog to the listener.
 */
public class CVSelectionItem extends LinearLayout {

    public interface OnItemClickListener {
        void onSelectionClick(int id, BaseDialogFragment dialog);
    }

    public CVSelectionItem(Context context, final SelectionModel model, Typeface font,
                           final BaseDialogFragment dialog, final OnItemClickListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.customview_selection_item, this);
        ((ImageView) findViewById(R.id.ivSelectionIcon)).setImageResource(model.getIconRes());
        TextView title = (TextView) findViewById(R.id.tvSelectionTitle);
        title.setText(model.getTitle());
        title.setTypeface(font);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing; the dialog is not dismissed here, so the
                // listener must do that if wanted.
                if (listener != null) {
                    listener.onSelectionClick(model.getId(), dialog);
                }
            }
        });
    }
}
