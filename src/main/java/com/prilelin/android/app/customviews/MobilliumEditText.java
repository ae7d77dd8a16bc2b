/*
 * Sets an EditText's typeface from a font name, read as the first attribute of the
 * MobilliumTextView styleable and resolved through FontCacheHelper.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilelin.android.app.R;
import com.prilelin.android.app.utils.FontCacheHelper;

public class MobilliumEditText extends EditText {
    public MobilliumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MobilliumTextView, 0, 0);
        setTypeface(FontCacheHelper.getFontOrGenerateOne(a.getString(0), context));
        // The typed array is recycled once it has been read.
        a.recycle();
    }
}
