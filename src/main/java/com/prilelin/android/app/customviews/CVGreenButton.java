/*
 * Rounded green button built in code: a centered white TextView whose title and typeface come from
 * the CVGreenButton XML attributes. The attribute constructor calls init. init styles the text
 * view, reads the attributes into it, adds it as the child and sets the background, the
 * pressed-state foreground and the clickable flag.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.prilelin.android.app.R;
import com.prilelin.android.app.utils.FontCacheHelper;

public class CVGreenButton extends ForegroundLinearLayout {

    public TextView tvTitle;

    Context mContext;

    public CVGreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context,attrs);
    }

    public CVGreenButton(Context context) {
        super(context);

    }

    public void init(Context context, AttributeSet attrs) {
        tvTitle = new TextView(mContext);
        tvTitle.setTextColor(ContextCompat.getColor(context,R.color.white));
        // The size 18 is in dip, so unlike an sp size it does not follow the user's font-size
        // setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        // The text view fills the button in both directions, and its gravity centers the text
        // inside that area.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        tvTitle.setLayoutParams(params);
        tvTitle.setGravity(Gravity.CENTER);

        // This must run after tvTitle is created, because it writes the title and typeface
        // straight into it.
        setTypeFace(attrs,context);

        addView(tvTitle);
        this.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_green_bg));
        this.setForeground(ContextCompat.getDrawable(mContext, R.drawable.flat_button_dark));
        this.setClickable(true);
    }

    private void setTypeFace(AttributeSet attrs, Context context) {
        TypedArray values = context
                .obtainStyledAttributes(attrs,
                        R.styleable.CVGreenButton, 0, 0);

        // index 1: typeface, index 0: title
        String typefaceName = values.getString(1);
        String titleString = values.getString(0);
        tvTitle.setText(titleString);
        tvTitle.setTypeface(FontCacheHelper.getFontOrGenerateOne(typefaceName, context));
        // The TypedArray is recycled only after both values are read; it must not be read after
        // this.
        values.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }
}
