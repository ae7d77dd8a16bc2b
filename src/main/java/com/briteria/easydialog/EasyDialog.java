/*
 * Builds an Android dialog fragment from settings collected on its Builder. The Builder setters
 * only store values; build() attaches the Builder to a new EasyDialog and shows it, and
 * onCreateDialog later reads that Builder to inflate the layout, hiding the icon, title, content
 * and each button that has nothing to show. Colour and icon values are resource ids where 0 means
 * unset, and font names go through the base class's font(), which falls back to the default
 * typeface.
 */
package com.briteria.easydialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteria.easydialog.callbacks.DialogButtonCallback;
import com.briteria.easydialog.customviews.CVSelectionItem;
import com.briteria.easydialog.dialogs.BaseDialogFragment;
import com.briteria.easydialog.models.SelectionModel;

import java.util.ArrayList;

/**
 * A dialog with an optional icon, title and text, a selection list (type 4) and up to two buttons,
 * set up through its Builder; build() shows it.
 */
public class EasyDialog extends BaseDialogFragment {
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_SELECTION = 4;

    private Builder builder;

    /**
     * When the fragment exists without a Builder, as after the system recreates it, there is
     * nothing to render: it dismisses itself and returns a bare Dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        if (builder == null) {
            dismissAllowingStateLoss();
            return dialog;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.easy_dialog, null);
        ImageView icon = (ImageView) view.findViewById(R.id.ivDialogIcon);
        if (builder.icon != 0) {
            icon.setImageResource(builder.icon);
            // The background colour is applied only together with an icon; a background set
            // without an icon has no effect.
            if (builder.iconBgColor != 0) {
                icon.setBackgroundColor(ContextCompat.getColor(getActivity(), builder.iconBgColor));
            }
        } else {
            icon.setVisibility(View.GONE);
        }
        setText((TextView) view.findViewById(R.id.tvDialogTitle), builder.title, builder.titleFont);
        setText((TextView) view.findViewById(R.id.tvDialogContent), builder.content, builder.dialogFont);

        LinearLayout selections = (LinearLayout) view.findViewById(R.id.llDialogSelections);
        // Only the exact type 4 renders rows; any other type, or a null list, leaves the selection
        // container empty. Each row gets the content font, this dialog and the shared selection
        // callback.
        if (builder.type == TYPE_SELECTION && builder.selectionList != null) {
            for (SelectionModel model : builder.selectionList) {
                selections.addView(new CVSelectionItem(getActivity(), model, font(builder.dialogFont), this, builder.selectionCallback));
            }
        }
        setButton((Button) view.findViewById(R.id.btDialogPositive), builder.positiveText, builder.positiveCallback);
        setButton((Button) view.findViewById(R.id.btDialogNegative), builder.negativeText, builder.negativeCallback);
        if (builder.positiveColor != 0) {
            ((Button) view.findViewById(R.id.btDialogPositive)).setTextColor(ContextCompat.getColor(getActivity(), builder.positiveColor));
        }

        dialog.setContentView(view);
        // cancelTouchOutside defaults to false, so a tap outside leaves the dialog open unless the
        // Builder asked otherwise.
        dialog.setCanceledOnTouchOutside(builder.cancelTouchOutside);
        return dialog;
    }

    /**
     * Hides the view for null or empty text; otherwise sets the text and the typeface loaded from
     * the font name, which is the default one when the name is empty or loading fails.
     */
    private void setText(TextView view, String text, String font) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setTypeface(font(font));
        }
    }

    private void setButton(Button button, String text, final DialogButtonCallback callback) {
        // Only null hides the button: an empty string still shows it, with no label.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setTypeface(font(builder.dialogFont));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback the dialog stays open and the callback decides what happens;
                // without one a tap just dismisses the dialog.
                if (callback != null) {
                    callback.onClick(EasyDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {
        private final FragmentActivity activity;
        /**
         * Any type other than TYPE_SELECTION behaves as a message dialog.
         */
        private int type = TYPE_MESSAGE;
        private String dialogFont;
        private String titleFont;
        private String title;
        private String content;
        private boolean cancelTouchOutside;
        private ArrayList<SelectionModel> selectionList;
        private int iconBgColor;
        private int icon;
        private int positiveColor;
        private CVSelectionItem.OnItemClickListener selectionCallback;
        private String positiveText;
        private DialogButtonCallback positiveCallback;
        private String negativeText;
        private DialogButtonCallback negativeCallback;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder dialogFont(String dialogFont) {
            this.dialogFont = dialogFont;
            return this;
        }

        public Builder titleFont(String titleFont) {
            this.titleFont = titleFont;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder cancelTouchOutside(boolean cancelTouchOutside) {
            this.cancelTouchOutside = cancelTouchOutside;
            return this;
        }

        public Builder selectionList(ArrayList<SelectionModel> selectionList) {
            this.selectionList = selectionList;
            return this;
        }

        public Builder iconBgColor(int colorRes) {
            this.iconBgColor = colorRes;
            return this;
        }

        public Builder icon(int drawableRes) {
            this.icon = drawableRes;
            return this;
        }

        public Builder positiveColor(int colorRes) {
            this.positiveColor = colorRes;
            return this;
        }

        public Builder addSelectionCallback(CVSelectionItem.OnItemClickListener selectionCallback) {
            this.selectionCallback = selectionCallback;
            return this;
        }

        /**
         * Null text leaves the button hidden; a null callback makes it dismiss on tap.
         */
        public Builder addPositiveButton(String text, DialogButtonCallback callback) {
            this.positiveText = text;
            this.positiveCallback = callback;
            return this;
        }

        public Builder addNegativeButton(String text, DialogButtonCallback callback) {
            this.negativeText = text;
            this.negativeCallback = callback;
            return this;
        }

        /**
         * The Builder is attached before show(), so onCreateDialog finds it when the fragment
         * manager creates the dialog; the fragment is added with the tag "EasyDialog".
         */
        public EasyDialog build() {
            EasyDialog dialog = new EasyDialog();
            dialog.builder = this;
            dialog.show(activity.getSupportFragmentManager(), "EasyDialog");
            return dialog;
        }
    }
}
