/*
 * Applies a font from XML attributes to a TextView and loosens its line spacing. The font name is
 * read from the first MobilliumTextView styleable attribute and resolved through FontCacheHelper.
 * A view built from a Context alone skips both steps and keeps the default font and spacing.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilelin.android.app.R;
import com.prilelin.android.app.utils.FontCacheHelper;

public class MobilliumTextView extends TextView {
    public MobilliumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public MobilliumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public MobilliumTextView(Context context) {
        super(context);
        init(null, context);
    }

    private void init(AttributeSet attrs, Context context) {
        if (attrs != null) {
            setTypeface(attrs, context);
            // No extra spacing is added, and the multiplier is 1.2, so a 20px line becomes 24px
            // tall.
            setLineSpacing(0, 1.2f);
        }
    }

    private void setTypeface(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MobilliumTextView, 0, 0);

        // This is null if the XML does not set the attribute, and the null is passed on to
        // FontCacheHelper.
        String name = a.getString(0);

        setTypeface(FontCacheHelper.getFontOrGenerateOne(name, context));

        a.recycle();
    }
}
