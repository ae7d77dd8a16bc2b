/*
 * Builds the parts of an in-app message at runtime and sizes them: a terms row with a checkbox, a
 * coupon box, a lead input field and the button row. Each part is added to containers found by id
 * inside an already inflated message layout. Sizes come from a three-int array used as percentage
 * bases: index 0 for widths and margins, index 1 for heights, and index 2 for text sizes and
 * corner radii. Integer fields read from the parser ("type", "inappType", "buttonLayout",
 * "layoutStyle") choose which layout is inflated and where it goes. Most public helpers catch any
 * exception and pass it to Insider.Instance.putErrorLog, so a failure part way through can leave a
 * part half built instead of throwing.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteno.insider.Insider;
import com.pelteno.insider.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static helpers and no fields, so nothing carries over between calls; each call acts
 * only on the views and arguments passed to it.
 */
public class ViewHelper {

    /**
     * Converts density-independent pixels to pixels with the context's display metrics; for
     * example, 10 dp at density 2.0 gives 20 px. On any failure, such as a null context, the error
     * is logged and 0 is returned, so the caller gets a zero size instead of an exception.
     */
    public static float dpToPx(Context c, float valueInDp)  {
       float valueDp = 0;
       try{
           DisplayMetrics metrics = c.getResources().getDisplayMetrics ();
           valueDp = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
       }
       catch(Exception e) {
           Insider.Instance.putErrorLog(e);
       }

       return valueDp;
    }

    public static void hideKeyboardIfVisible(Activity homeActivity) {
        try {
            // The window token comes from the focused view, so the keyboard is hidden only when a
            // view has focus; with a null activity or no focus nothing happens.
            if (homeActivity != null && homeActivity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(homeActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Searches the whole window decor view for the terms view by id and removes it. Returns true
     * only when such a view was found and removed. Unlike most helpers here, this method catches
     * nothing, and the found view is cast to FrameLayout.
     */
    public static boolean removeTermsView(Activity activity){
        if (activity != null) {
            ViewGroup vgDec = (ViewGroup) activity.getWindow()
                    .getDecorView();

            if (vgDec != null) {
                FrameLayout childView = (FrameLayout) vgDec.findViewById(R.id.termsViewLayout);

                if (childView != null) {
                    vgDec.removeView(childView);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * The corner radius is a percentage of dimension; for example, dimension 400 and radius 25
     * give 100 px. With an empty color code the background is left as it is, but the radius is
     * still computed and returned. A color that Color.parseColor rejects, or a null code, is
     * caught and logged, and no background is set.
     */
    public static float setRadiusAndBackground(float dimension, View setBackground, String colorCode, float radius) {
        float cornerRadius = dimension * radius / 100f;
        try{
            if(!colorCode.equals("")) {
                PaintDrawable paintedDrawable = new PaintDrawable(Color.parseColor (colorCode));
                paintedDrawable.setCornerRadius(cornerRadius);

                // setBackground exists only from API 16; older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    setBackground.setBackground( paintedDrawable );
                }
                else {
                    setBackground.setBackgroundDrawable( paintedDrawable );
                }
            }
        }
        catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return cornerRadius;
    }

    public static void textAttrSetter(TextView element, String text, int color, float size, int typeface) {
        try{
            element.setText(text);
            element.setTextColor (color);
            // The size is applied in raw pixels, not sp, so callers pass values already scaled
            // from sizes[2]; the style is applied to the default family because the family
            // argument is null.
            element.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            element.setTypeface(null, typeface);
        }
        catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Variant for styled text such as the result of setHtml; it sets no typeface, so the view
     * keeps its current one.
     */
    public static void textAttrSetter(TextView element, Spanned text, int color, float size) {
        try{
            element.setText(text);
            element.setTextColor (color);
            element.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Builds the terms row (a checkbox, then the terms text) and appends it to contentLayout of
     * the message. The row is 80 percent of sizes[0] wide for middle placement and 90 percent
     * otherwise; with sizes[0] = 1000 that is 800 or 900 px. Text size is the terms text size as a
     * percentage of sizes[2]. Tapping the text, not the checkbox, hands the terms link to the
     * dismiss listener.
     */
    public static void createTermsLayout(final View inflatedLayout, final Activity context, final InappJsonParser inappJsonParser, final int[] sizes, final DismissListener dismissListener) {
        try {
            int placement = inappJsonParser.getJsonInt("type");
            float widthPercent = placement == InappConfig.TYPE_MIDDLE ? 80f : 90f;
            // The default margin is 6 percent of sizes[0], for example 60 px for 1000. Middle
            // placement keeps it; top and bottom replace it further down.
            int layoutWidth = (int) (sizes[0] * widthPercent / 100f), margin = (int) (sizes[0] * 6f / 100f);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final InappJsonParser.TermsJson termsJson = inappJsonParser.getTermsJson();
            float termsTextSize = sizes[2] * termsJson.getTextSize() / 100f;

            LinearLayout inflatedTermsLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_lay_ter_con, null);

            TextView termsTv = (TextView) inflatedTermsLayout.findViewById(R.id.isTermsOkTv);
            // Forcing wrap_content height lets long terms text wrap onto several lines.
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) termsTv.getLayoutParams();
            textParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            termsTv.setLayoutParams(textParams);

            // checkbox goes in front of the terms text
            CheckBox checkBox = new CheckBox(new ContextThemeWrapper(context, Insider.activityTheme));
            // A code-created checkbox has no id, so it is given a resource id so that it can be
            // found with findViewById like an inflated view.
            checkBox.setId(R.id.isTermsOkCb);
            inflatedTermsLayout.addView(checkBox, 0);

            // The terms text is parsed as HTML, so its markup shows as styled text. If the color
            // string is rejected, the catch ends the whole method with the row only partly set up.
            textAttrSetter(termsTv, setHtml(termsJson.getText()), Color.parseColor(termsJson.getTextColor()), termsTextSize);

            termsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissListener.dismiss(5, InappConfig.OPEN_TERMS, termsJson.getLink());
                }
            });

            // The row is attached only for these three placements; any other type leaves it
            // detached from the message.
            switch (placement) {
                case InappConfig.TYPE_TOP:
                case InappConfig.TYPE_MIDDLE:
                case InappConfig.TYPE_BOTTOM:
                    ((LinearLayout) inflatedLayout.findViewById(R.id.contentLayout)).addView(inflatedTermsLayout);
                    break;
            }

            // The cast to LinearLayout params depends on the row having just been added to a
            // LinearLayout, so this step must come after the attach above.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflatedTermsLayout.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = layoutWidth;

            switch (placement) {
                case InappConfig.TYPE_TOP:
                case InappConfig.TYPE_BOTTOM:
                    // Top and bottom use a narrower side margin; with sizes[0] = 1000 it drops
                    // from 60 to 30 px, with no top margin.
                    margin = (int) (sizes[0] * 3f / 100f);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    break;

                case InappConfig.TYPE_MIDDLE:
                    // Middle placement keeps 60 px sides for sizes[0] = 1000 and adds half of
                    // that, 30 px, above the row.
                    layoutParams.setMargins(margin, margin / 2, margin, 0);
                    break;
            }

            inflatedTermsLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            inflatedTermsLayout.setLayoutParams(layoutParams);

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Builds the coupon box and appends it to contentLayout. Top or bottom coupons get an outer
     * width of 90 percent, a text width of 60 percent, a height of 25 percent of sizes[1], and a
     * top margin equal to the 5 percent side margin. Middle coupons get 80 percent for both
     * widths, a height of 15 percent and twice the top margin. Any other type inflates nothing and
     * returns with no change. This method has no catch, so exceptions reach the caller.
     */
    public static void createCouponLayout(final View inflatedLayout, final Activity context, final InappJsonParser inappJsonParser, final int[] sizes) {
        int layoutWidth = 0, couponSize = 0, layoutHeight = 0, margin = (int) (sizes[0] * 5f / 100f), topMargin = 0;

        LinearLayout inflatedCouponLayout = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (inappJsonParser.getJsonInt("type")) {
            case InappConfig.TYPE_COUPON_TOP:
            case InappConfig.TYPE_COUPON_BOTTOM:
                layoutWidth = (int) (sizes[0] * 60f / 100f);
                couponSize = (int) (sizes[0] * 90f / 100f);
                layoutHeight = (int) (sizes[1] * 25f / 100f);
                topMargin = margin;
                inflatedCouponLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_lay_xcv_cou_bot_top, null);
                break;

            case InappConfig.TYPE_MIDDLE_COUPON:
                layoutWidth = (int) (sizes[0] * 80f / 100f);
                couponSize = (int) (sizes[0] * 80f / 100f);
                layoutHeight = (int) (sizes[1] * 15f / 100f);
                topMargin = margin * 2;
                inflatedCouponLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_lay_xcv_cou_dir, null);
                break;

        }

        if (inflatedCouponLayout != null) {
            InappJsonParser.CouponJson couponData = inappJsonParser.getCouponJson();

            // The text size is a percentage of sizes[2]; for example, 1000 and 5 give 50 px.
            float couponSizeFloat = sizes[2] * couponData.getTextSize() / 100f;
            TextView couponArea = (TextView) inflatedCouponLayout.findViewById(R.id.insider_coupon_content);
            textAttrSetter(couponArea, couponData.getCoupon(), Color.parseColor(couponData.getTextColor()), couponSizeFloat, Typeface.NORMAL);
            // The dashed border uses the same color string as the coupon text.
            createDashedLined(couponArea, couponData.getTextColor(), true);

            // Runs before the box is attached; the listener it registers acts on the layout passes
            // that follow the attach.
            alignCouponWidth(couponArea, couponSizeFloat);

            LinearLayout contentLayout = (LinearLayout) inflatedLayout.findViewById(R.id.contentLayout);
            contentLayout.addView(inflatedCouponLayout);

            // Example for a top coupon with sizes {1000, 2000, ...}: the outer box is 900 by 500
            // with 50 px sides and 50 px top; the coupon text is 600 by 500. The text's margin is
            // 0, so setViewParams leaves its margins as they are.
            setViewParams(inflatedCouponLayout, couponSize, layoutHeight, margin, topMargin);
            setViewParams(couponArea, layoutWidth, layoutHeight, 0,0);
        }
    }

    /**
     * Overwrites width and height and centers the view in its LinearLayout parent. Margins are set
     * only when margin is non-zero, so passing 0 keeps the existing margins. The view must already
     * sit in a LinearLayout, because its params are cast to that type.
     */
    private static void setViewParams(View inflatedCouponLayout, int couponSize, int dashedHeight, int margin, int topMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflatedCouponLayout.getLayoutParams();
        layoutParams.height = dashedHeight;
        layoutParams.width = couponSize;
        layoutParams.gravity = Gravity.CENTER;

        if (margin != 0) {
            layoutParams.setMargins(margin, topMargin, margin, 0);
        }
        inflatedCouponLayout.setLayoutParams(layoutParams);
    }

    // shrinks the text until it fits on a single line, keeping it hidden meanwhile
    private static void alignCouponWidth(final TextView inflatedLeadLayout, final float originalSizeFloat) {

        // INVISIBLE still measures and lays out the text, so line counts stay valid while the user
        // does not see the size changes.
        inflatedLeadLayout.setVisibility(View.INVISIBLE);

        // On each layout pass with more than one line, the size drops by 0.5 px; setting it starts
        // another layout, and the loop stops at the first pass with one line or none. Starting at
        // 50 px and fitting at 48 px takes four steps. The current size lives in the listener
        // field so that each pass continues from the last value.
        inflatedLeadLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private float mOriginalSize = originalSizeFloat;

            @Override
            public void onGlobalLayout() {
                if (inflatedLeadLayout.getLineCount() > 1) {
                    mOriginalSize -= .5f;
                    inflatedLeadLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalSize);
                } else {
                    inflatedLeadLayout.setVisibility(View.VISIBLE);
                    // The removal method was renamed in API 16. Removing the listener stops later
                    // layouts from shrinking the text again.
                    if (Build.VERSION.SDK_INT < 16) {
                        inflatedLeadLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        inflatedLeadLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Replaces the view's background with a rectangle drawn as a 3 px stroke in the given color,
     * with no fill. When isDashed is true the stroke uses 4 px dashes with 4 px gaps.
     */
    private static void createDashedLined(View inflatedLayout, String strokeColor, boolean isDashed) {

        ShapeDrawable sd = new ShapeDrawable(new RectShape());
        Paint borderPaint = sd.getPaint();
        borderPaint.setColor(Color.parseColor(strokeColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);

        float[] dashedArray;

        if (isDashed){
            dashedArray = new float[] {4, 4};
        }
        else {
            dashedArray = new float[] {0, 0};
        }

        borderPaint.setPathEffect(new DashPathEffect(dashedArray, 0));

        if (Build.VERSION.SDK_INT >= 16) {
            inflatedLayout.setBackground(sd);
        } else {
            inflatedLayout.setBackgroundDrawable(sd);
        }

    }

    /**
     * Builds the lead row: an EditText with the hint from the data, a fixed light border and a
     * left padding of 4 percent of sizes[0], switched to phone input when the validation type asks
     * for it. Top or bottom leads get a width of 60 percent of sizes[0] and a height of 25 percent
     * of sizes[1]; middle leads get 80 and 15 percent. Any other type builds nothing.
     */
    public static void createLeadLayout(final View inflatedLayout, final Activity context, final InappJsonParser inappJsonParser, final int[] sizes) {

        try {
            int layoutWidth = 0, layoutHeight = 0, margin = (int) (sizes[0] * 10f / 100f);
            LinearLayout inflatedLeadLayout = null;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            int placement = inappJsonParser.getJsonInt("type");

            switch (placement) {
                case InappConfig.TYPE_LEAD_TOP:
                case InappConfig.TYPE_LEAD_BOTTOM:
                    layoutWidth = (int) (sizes[0] * 60f / 100f);
                    layoutHeight = (int) (sizes[1] * 25f / 100f);
                    inflatedLeadLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_lay_xcv_bot_top, null);
                    break;

                case InappConfig.TYPE_LEAD:
                    layoutWidth = (int) (sizes[0] * 80f / 100f);
                    layoutHeight = (int) (sizes[1] * 15f / 100f);
                    inflatedLeadLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_lay_xcv_lead, null);
                    break;
            }

            if (inflatedLeadLayout != null) {
                InappJsonParser.LeadJson leadData = inappJsonParser.getLeadJsons();
                InappJsonParser.TermsJson termsData = inappJsonParser.getTermsJson();

                // Both inflatable layouts must contain a field with this id, or the catch ends the
                // method.
                EditText getEditText = (EditText) inflatedLeadLayout.findViewById(R.id.insider_lead_content);
                getEditText.setHint(leadData.getHintText());
                // The hint color is fixed here and is not taken from the lead data.
                getEditText.setHintTextColor(Color.parseColor("#cccccc"));

                createDashedLined(getEditText, "#d3d3d3", false);

                LinearLayout contentLayout = (LinearLayout) inflatedLayout.findViewById(R.id.contentLayout);
                // Attaching first means the field and row have LinearLayout params that can be
                // cast and edited below.
                contentLayout.addView(inflatedLeadLayout);

                LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) getEditText.getLayoutParams();
                layoutP.height = layoutHeight;
                layoutP.width = layoutWidth;
                getEditText.setLayoutParams(layoutP);
                // Only left padding is set; the top, right and bottom values are zeroed, which
                // replaces any padding from the layout.
                getEditText.setPadding((int) (sizes[0] * 4f / 100f), 0, 0, 0);

                // Other validation types keep the input type defined in the layout.
                if (leadData.getValidationType() == InappConfig.VALIDATION_PHONE) {
                    getEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflatedLeadLayout.getLayoutParams();
                switch (placement) {
                    case InappConfig.TYPE_LEAD_TOP:
                    case InappConfig.TYPE_LEAD_BOTTOM:
                        // For sizes[0] = 1000 this gives 50 px on the sides and 10 px above and
                        // below.
                        float margin1 = sizes[0] * 1f / 100f;
                        margin = (int) (sizes[0] * 5f / 100f);
                        layoutParams.setMargins(margin, (int) margin1, margin, (int) margin1);
                        break;

                    case InappConfig.TYPE_LEAD:
                        // getLayoutParams returns the same object as layoutParams, so the width
                        // set here is kept when layoutParams is applied again below.
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) inflatedLeadLayout.getLayoutParams();
                        layoutParams1.width = layoutWidth;
                        inflatedLeadLayout.setLayoutParams(layoutParams1);
                        // Keeps the 10 percent margin on the sides; the top margin is halved when
                        // terms data exists, giving 100 or 50 px for sizes[0] = 1000.
                        layoutParams.setMargins(margin, termsData == null ? margin : margin / 2, margin, 0);

                        break;
                }

                inflatedLeadLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * On API 24 and later it uses compact mode, the two-argument form; older versions only have
     * the one-argument call.
     */
    private static Spanned setHtml(String link) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(link, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(link);
        }
    }

    /**
     * Builds the buttons, fills them from the button data, and places the button row. The defaults
     * are a height of 9 percent of sizes[1] and a margin of 4 percent of sizes[0]. The
     * button-layout field chooses the row. A single button for a lead or coupon at the top or
     * bottom reuses the row built earlier instead of inflating a new one. Each ButtonJson then
     * sets one child button's text, tags, click handling, background and size.
     */
    public static void createButtonLayout(final View inflatedLayout, final Activity context, final InappJsonParser inappJsonParser, final int[] sizes, final DismissListener dismissListener) {
        try {
            int ButtonLayoutHeight = (int) (sizes[1] * 9f / 100f),
                    layoutWidth = 0, margin = (int) (sizes[0] * 4f / 100f);

            LinearLayout inflatedButtonLayout = null;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            boolean multipleButton = false;

            int buttonLayoutType = inappJsonParser.getJsonInt("buttonLayout"),
                    inappType = inappJsonParser.getJsonInt("inappType"),
                    placement = inappJsonParser.getJsonInt("type");

            switch (buttonLayoutType) {
                case InappConfig.BUTTON_SINGLE: //single button

                    if (inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) {
                        switch (placement) {
                            case InappConfig.TYPE_TOP:
                            case InappConfig.TYPE_BOTTOM:
                                layoutWidth = (int) (sizes[0] * 30f / 100f);
                                // If that lead or coupon row has not been built yet, findViewById
                                // yields null and no buttons are set up.
                                inflatedButtonLayout = (LinearLayout) inflatedLayout.findViewById(inappType == InappConfig.INAPP_TYPE_COUPON ? R.id.insider_coupon_layout : R.id.insider_lead_layout);
                                break;

                            case InappConfig.TYPE_MIDDLE:
                                // For a middle lead or coupon with sizes {1000, 2000, ...}, the
                                // button is 300 px tall and 600 px wide.
                                ButtonLayoutHeight = (int) (sizes[1] * 15f / 100f);
                                layoutWidth = (int) (sizes[0] * 60f / 100f);
                                multipleButton = true;
                                inflatedButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_but_xcv_single, null);
                                break;
                        }
                    }
                    else {
                        // Every other message type with one button gets a button 92 percent of
                        // sizes[0] wide.
                        layoutWidth = (int) (sizes[0] * 92f / 100f);
                        inflatedButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_but_xcv_single, null);
                    }
                    break;

                case InappConfig.BUTTON_DOUBLE_STACKED: //stacked buttons

                    multipleButton = true;
                    layoutWidth = (int) (sizes[0] * 92f / 100f);
                    inflatedButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_but_xcv_stacked, null);
                    break;

                case InappConfig.BUTTON_DOUBLE_ADJACENT: //adjacent buttons

                    multipleButton = true;
                    // At 44 percent each, two buttons fit side by side with room left for margins.
                    layoutWidth = (int) (sizes[0] * 44f / 100f);
                    inflatedButtonLayout = (LinearLayout) layoutInflater.inflate(R.layout.ins_but_xcv_adjacent, null);
                    break;
            }

            if (inflatedButtonLayout != null) {
                ArrayList<InappJsonParser.ButtonJson> buttonDatas = inappJsonParser.getButtonJsons();

                // Several data entries can map to the same child; the later one then overwrites
                // the earlier one's text and tags.
                for (InappJsonParser.ButtonJson buttonData : buttonDatas) {
                    int getButtonIndex = 0;
                    // Positions 2 and 4 go to the second child and all other positions to the
                    // first. For a lead or coupon at the top or bottom, every button goes to child
                    // 1 of the reused row.
                    if (buttonData.getButtonPosition() == 2 || buttonData.getButtonPosition() == 4 || ((inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) && (placement == InappConfig.TYPE_BOTTOM || placement == InappConfig.TYPE_TOP))) {
                        getButtonIndex = 1;
                    }
                    else {
                        getButtonIndex = 0;
                    }

                    // The size is a percentage of sizes[2]; at zero or below, the text size from
                    // the layout is kept.
                    float buttonSize = sizes[2] * buttonData.getTextSize() / 100f;

                    final Button getButton = (Button) inflatedButtonLayout.getChildAt(getButtonIndex);
                    getButton.setText(buttonData.getButtonText());
                    getButton.setTextColor(Color.parseColor(buttonData.getTextColor()));


                    if (buttonSize > 0) {
                        getButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
                    }

                    // button data'ya ait verileri button a bir taglerde yükle
                    getButton.setTag(R.id.button_position, buttonData.getButtonPosition());
                    // The click code reads these values back from the clicked view through its
                    // tags.
                    getButton.setTag(R.id.action, buttonData.getAction());
                    getButton.setTag(R.id.action_helper, buttonData.getActionHelper());
                    getButton.setTag(R.id.button_event, buttonData.getButtonEvent());
                    getButton.setTag(R.id.button_attribute, buttonData.getButtonAttributes());

                    getButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // The dismiss call below runs at once, while tagging the event and
                            // setting attributes run 800 ms later on the view's handler.
                            v.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    String event = (String) v.getTag(R.id.button_event);

                                    // A missing or empty event name skips tagging the event.
                                    if (event != null && event.length() > 0) {
                                        Insider.Instance.tagEvent(context, (String) v.getTag(R.id.button_event));
                                    }

                                    Object attributesObject = v.getTag(R.id.button_attribute);

                                    if (attributesObject != null) {
                                        // Unchecked cast: the tag is expected to hold the HashMap
                                        // set from getButtonAttributes.
                                        HashMap<String, Object> attributes = (HashMap<String, Object>) attributesObject;
                                        Insider.Instance.setUserAttributes(attributes);
                                    }
                                }
                            }, 800);

                            // The position and action tags are unboxed from Integer, so both must
                            // be non-null.
                            dismissListener.dismiss((Integer) v.getTag(R.id.button_position), (Integer) v.getTag(R.id.action), (String) v.getTag(R.id.action_helper));
                        }
                    });

                    // The corner radius is a percentage of sizes[2]; for example, 1000 and a
                    // radius of 5 give 50 px. The returned value is not used.
                    setRadiusAndBackground(sizes[2], getButton, buttonData.getBackgroundColor(), buttonData.getBorderRadius());

                    if (inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) {
                        if (placement == InappConfig.TYPE_BOTTOM || placement == InappConfig.TYPE_TOP) {
                            // In the reused lead or coupon row only the width is set, so the row
                            // keeps the layout's height and margins; continue skips the new params
                            // below.
                            getButton.setWidth(layoutWidth);
                            continue;
                        }

                    }

                    // New params replace those from the layout, using the width and height chosen
                    // above.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, ButtonLayoutHeight);

                    // With several buttons, position 2 gets no top margin and position 4 no left
                    // margin. Any other button gets margins on all four sides, except in lead
                    // messages, where it keeps zero margins. For sizes[0] = 1000 the margin is 40
                    // px.
                    if (multipleButton && buttonData.getButtonPosition() == 2) {
                        layoutParams.setMargins(margin, 0, margin, margin);
                    } else if (multipleButton && buttonData.getButtonPosition() == 4) {
                        layoutParams.setMargins(0, margin, margin, margin);
                    } else if (inappType != InappConfig.INAPP_TYPE_LEAD) {
                        layoutParams.setMargins(margin, margin, margin, margin);
                    }

                    getButton.setLayoutParams(layoutParams);
                }

                // Image-only styles pin the row to the bottom of buttonContainer. Middle leads or
                // coupons add it to contentLayout at the full width of sizes[0], with the top
                // margin doubled for coupons. Other placements, except top and bottom, go into
                // parentOfInapp. Top or bottom rows are not added here.
                if (inappJsonParser.getJsonInt("layoutStyle") == InappConfig.LAYOUT_IMAGE_ONLY) {
                    RelativeLayout buttonContainer = (RelativeLayout) inflatedLayout.findViewById(R.id.buttonContainer);
                    buttonContainer.addView(inflatedButtonLayout);
                    // The params are RelativeLayout params only after the addView into the
                    // RelativeLayout just above.
                    RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) inflatedButtonLayout.getLayoutParams();
                    buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    inflatedButtonLayout.setLayoutParams(buttonLayoutParams);
                } else if ((inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) && placement == InappConfig.TYPE_MIDDLE) {
                    LinearLayout contentLayout = (LinearLayout) inflatedLayout.findViewById(R.id.contentLayout);
                    contentLayout.addView(inflatedButtonLayout);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflatedButtonLayout.getLayoutParams();
                    layoutParams.topMargin = inappType == InappConfig.INAPP_TYPE_COUPON ? margin * 2 : margin;
                    layoutParams.height = ButtonLayoutHeight;
                    layoutParams.width = sizes[0];
                    inflatedButtonLayout.setLayoutParams(layoutParams);
                } else if (placement != InappConfig.TYPE_BOTTOM && placement != InappConfig.TYPE_TOP) {
                    LinearLayout parentOfInapp = (LinearLayout) inflatedLayout.findViewById(R.id.parentOfInapp);
                    parentOfInapp.addView(inflatedButtonLayout);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Edits the view's current LinearLayout params in place: left and right get margin, top gets
     * topMargin, and bottom becomes 0. There is no setLayoutParams call, so the change shows at
     * the next layout pass. A view without LinearLayout params is logged, not thrown.
     */
    public static void setMarginsBetween(View getView, int margin, int topMargin) {

        try {
            LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) getView.getLayoutParams();
            layoutParam1.setMargins(margin, topMargin, margin, 0);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

}
