/*
 * Builds a rounded, clickable red button in code, without a layout file. A white, 18dip, centred
 * TextView is created and added. Its text and font come from the CVRedButton attributes in XML,
 * read by setTypeFace. The background and foreground drawables are set after the title is added.
 * Only the two-argument constructor runs init, so a button built from a Context alone has no title
 * view.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilelin.android.app.R;
import com.prilelin.android.app.utils.FontCacheHelper;

public class CVRedButton extends ForegroundLinearLayout {
    public TextView tvTitle;
    Context mContext;

    public CVRedButton(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mContext = context;
        init(context, attributeSet);
    }

    public CVRedButton(Context context) {
        super(context);
    }

    public void init(Context context, AttributeSet attributeSet){
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.CVRedButton, 0, 0);

        // The finally block recycles the TypedArray even if building the title view throws.
        try {
            tvTitle = new TextView(mContext);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            // MATCH_PARENT in both directions makes the text view fill the button, and gravity
            // centres the text inside it.
            LinearLayoutCompat.LayoutParams params2 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER;
            tvTitle.setLayoutParams(params2);
            tvTitle.setGravity(Gravity.CENTER);

            // This must run after tvTitle is created, because it writes the title and typeface
            // into that view.
            setTypeFace(attributeSet, context);

            addView(tvTitle);
        } finally {
            styledAttrs.recycle();
        }
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_red_bg));
        setForeground(ContextCompat.getDrawable(mContext, R.drawable.flat_button_dark));
        setClickable(true);
    }

    /**
     * Indices follow the attribute order in the CVRedButton styleable: 0 is the title and 1 is the
     * font name. A missing title gives null, which setText shows as empty. A missing font name is
     * passed to FontCacheHelper as null.
     */
    private void setTypeFace(AttributeSet attrs, Context context){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CVRedButton, 0, 0);

        String fontName = a.getString(1);
        String title = a.getString(0);

        tvTitle.setText(title);
        tvTitle.setTypeface(FontCacheHelper.getFontOrGenerateOne(fontName, context));

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
