/*
 * Builds one in-app message from a JSON description and draws it over an Activity's decor view. It
 * animates the message in and out and reports its impressions and lead input. A Builder collects
 * the JSON and scheduling values and creates the Inapp. show() then posts work to the decor view,
 * and that work sizes the message from screen percentages into the shared pixels array, inflates
 * and fills the layout, and hands the content to a listener that adds it hidden and starts the
 * fade-in. The pixels array, closeBtHeight and navigationBarHeight are written by early steps and
 * read by later ones, so the build order in show() matters. Close clicks and dismiss() set
 * dismissType and call destroy(), whose fade-out ends in onAnimationEnd removing the views.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteno.insider.Config;
import com.pelteno.insider.Insider;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as its own animation listener, as the dismiss listener for child views and as the click
 * listener for the close button. inAppAlive tells the end of a fade-in apart from the end of a
 * fade-out.
 */
public class Inapp implements Animation.AnimationListener, DismissListener, View.OnClickListener {

    private InappJsonParser mInappJsonParser;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private int type;
    private int mDelay;
    /**
     * Counts successful displays. A value above zero makes getLog and getLeadLog return data, and
     * for show types other than "event" it blocks further counted shows.
     */
    private int impressionCount = 0;
    /**
     * Reported in getLog. It starts at 5, the same value a close-button click sets, and is
     * overwritten by type -1 shows (8), web view touches (6) and dismiss().
     */
    private int dismissType = 5;
    private int closeBtGravity = Gravity.RIGHT;
    private Builder mBuilder;
    private int navigationBarHeight = 0;
    private int mShowAfter = 0;
    private ViewGroup mDecorView;
    private View mInflatedLayout;
    private int inappType = -1;
    /**
     * Set by startInapp and cleared by destroy and destroyImmediately. dismiss and onClick act
     * only while it is true.
     */
    private boolean inAppAlive;
    private String leadInput = "";
    /**
     * Set when the HTML is touched, so a later close click keeps dismiss type 6 rather than
     * resetting it to 5.
     */
    private boolean dissmissedViaPlay = false;
    /**
     * Holds {width, height, decor width, decor height} in pixels for the current placement. It is
     * all zeros until getInAppParams fills it, and every layout builder after that step reads it.
     */
    private int[] pixels = {0, 0, 0, 0};
    /**
     * Close glyph text size in pixels. It stays zero unless the close font loads, and it is
     * subtracted from the tappable overlay width.
     */
    private float closeBtHeight = 0f;
    /**
     * Banner size as a percentage of usable height (totalHeight) and of decor width (totalWidth).
     * createBannerArgs changes both for lead, coupon and proof messages.
     */
    private float totalHeight = 12f;
    private float totalWidth = 100f;
    private int layoutStyle;

    /**
     * Reads the placement fields from the JSON; any failure is logged and leaves the remaining
     * fields at their defaults. The builder's showAfter value is multiplied by 1000, so 3 becomes
     * 3000. Bottom proof messages get a fixed animation duration of 250 instead of the builder's
     * delay.
     */
    private Inapp(Builder builder) {
        try {
            mBuilder = builder;
            mInappJsonParser = new InappJsonParser(builder.mContent);
            mShowAfter = mBuilder.mMilliSeconds * 1000;
            layoutStyle = mInappJsonParser.getJsonInt("layoutStyle");
            type = mInappJsonParser.getJsonInt("type");
            inappType = mInappJsonParser.getJsonInt("inappType");
            mDelay = (inappType == InappConfig.INAPP_TYPE_PROOF && type == InappConfig.TYPE_BOTTOM) ? 250 : builder.mDelay;
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Middle and full-screen placements are the ones reported as needing their own activity.
     * OPEN_TERMS passes this result to startInappActivity.
     */
    public boolean shouldOpenActivity() {
        return type == InappConfig.TYPE_MIDDLE || type == InappConfig.TYPE_FULL_SCREEN;
    }

    public int getPriority() {
        return mBuilder.mPriority;
    }

    public int getTriggerCount() {
        return mBuilder.mTriggerCount;
    }

    public String getShowType() {
        return mBuilder.mShowType;
    }

    public String getTrigger() {
        return mBuilder.mTrigger;
    }

    /**
     * True once the message has been shown at least once and its show type is anything but
     * "event". show() uses it to refuse repeat counted displays. A null show type throws here, and
     * show() catches and logs that exception.
     */
    public boolean checkAvailibility() {
        return !mBuilder.mShowType.equals("event") && impressionCount > 0;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Does nothing when the activity is null, or when a counted show is requested for a message
     * that is no longer available. An uncounted show (increaseCount false) still proceeds.
     */
    public void show(final Activity activity, final boolean increaseCount) {
        try {
            if (activity != null && !(checkAvailibility() && increaseCount)) {
                // A type of -1 draws nothing. The message is recorded as one impression with
                // dismiss type 8, so it still appears in getLog.
                if (type == -1) {
                    dismissType = 8;
                    impressionCount++;
                } else {
                    mActivity = activity;
                    mInflater = LayoutInflater.from(activity);
                    mDecorView = (ViewGroup) activity.getWindow().getDecorView();
                    // Building is deferred to the decor view's message queue, so it runs on the UI
                    // thread after the work already queued there. getPixels reads the decor's
                    // width and height at that point.
                    mDecorView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Skips building when a layout with the insiderLayout id is
                                // already attached to this decor, so two messages do not stack on
                                // one screen.
                                if (checkView()) {
                                    // Must come before getInAppParams, because getPixels and the
                                    // bottom and middle margins subtract this height.
                                    navigationBarHeight = StaticUtils.getNavigationBarHeight(mDecorView);
                                    setInflatedLayout();
                                    // Fills pixels, so it has to run before the create* steps that
                                    // size text, images and the close button from it. For middle
                                    // messages it also wraps mInflatedLayout in an overlay frame.
                                    final FrameLayout.LayoutParams inAppParams = getInAppParams();
                                    createBasedOnLayoutStyle();
                                    // Runs before createInAppContentScreen because the tappable
                                    // overlay built there is narrowed by closeBtHeight, which this
                                    // step sets.
                                    createCloseBt();
                                    createLeadLayout();
                                    createCouponLayout();
                                    createButtonLayout();
                                    createTermsLayout();
                                    createInAppContentScreen(inAppParams, new ContentLoadedListener() {
                                        @Override
                                        public void loadContent(View view) {
                                            try {
                                                if (checkView()) {
                                                    ViewHelper.hideKeyboardIfVisible(mActivity);
                                                    if (increaseCount)
                                                        impressionCount++;
                                                    mInflatedLayout.setVisibility(View.INVISIBLE);
                                                    mDecorView.addView(view);
                                                }
                                            } catch (Exception ex) {
                                                Insider.Instance.putErrorLog(ex);
                                            }
                                        }

                                        @Override
                                        public void invalidate() {
                                            try {
                                                startInapp();
                                            } catch (Exception ex) {
                                                Insider.Instance.putErrorLog(ex);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                Insider.Instance.putErrorLog(ex);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    private boolean checkView() {
        try {
            if (mDecorView != null && mDecorView.findViewById(R.id.insiderLayout) == null)
                return true;
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return false;
    }

    /**
     * Marks the message alive before animating, so onAnimationEnd leaves the views in place after
     * this fade-in. Bottom proof messages slide up instead of fading.
     */
    private void startInapp() {
        try {
            if (mInflatedLayout != null) {
                inAppAlive = true;
                int anim = R.anim.ins_anim_xcv_fadein;
                if (inappType == InappConfig.INAPP_TYPE_PROOF && type == InappConfig.TYPE_BOTTOM)
                    anim = R.anim.ins_anim_xcv_slideup;
                animCreator(anim, View.VISIBLE);
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Sets the final visibility first and then animates toward it. mDelay is the duration for both
     * entry and exit, and this object receives the end event.
     */
    private void animCreator(int anim, int visible) {
        try {
            if (mInflatedLayout != null) {
                mInflatedLayout.setVisibility(visible);
                Animation animation = AnimationUtils.loadAnimation(mActivity, anim);
                animation.setAnimationListener(this);
                animation.setDuration(mDelay);
                mInflatedLayout.setAnimation(animation);
                animation.start();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Picks the layout resource by name; for example, style 3 inflates "ins_lay_xcv_sty_3". The
     * close button goes on the left for the five listed styles and on the right for every other
     * style, and this gravity is later passed to the tappable overlay.
     */
    private void setInflatedLayout() {
        try {
            int layoutId = StaticUtils.getLayoutById(mActivity, "ins_lay_xcv_sty_" + layoutStyle);
            mInflatedLayout = mInflater.inflate(layoutId, null);
            if (layoutStyle == InappConfig.LAYOUT_TITLE_AND_BODY_ONLY || layoutStyle == InappConfig.LAYOUT_IMAGE_ON_LEFT || layoutStyle == InappConfig.LAYOUT_IMAGE_ON_TOP || layoutStyle == InappConfig.LAYOUT_IMAGE_ONLY || layoutStyle == InappConfig.LAYOUT_HTML_ONLY)
                closeBtGravity = Gravity.LEFT;
            else closeBtGravity = Gravity.RIGHT;

        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Sizes the root frame, adds a tappable overlay when the JSON has an action, and applies the
     * background color and corner radius. It then loads HTML into the web view or, when the layout
     * has no web view, reports the content loaded and invalidated straight away.
     */
    private void createInAppContentScreen(final FrameLayout.LayoutParams inAppParams, final ContentLoadedListener contentLoadedListener) {
        try {
            final FrameLayout frameLayout = mInflatedLayout.findViewById(R.id.insiderLayout);
            frameLayout.setLayoutParams(inAppParams);
            if (mInappJsonParser.contains("action")) {
                String actionHelper = "";
                if (mInappJsonParser.contains("actionHelper"))
                    actionHelper = mInappJsonParser.getJsonString("actionHelper");
                // The overlay is the content width minus the close glyph height, for example 810 -
                // 54 = 756 pixels. This leaves room for the close button on the side given by
                // closeBtGravity.
                TransparentView transparentView = new TransparentView(mActivity, (int) (pixels[0] - closeBtHeight), closeBtGravity, mInappJsonParser.getJsonInt("action"), actionHelper, this);
                frameLayout.addView(transparentView);
            }
            View backgroundSet;
            switch (layoutStyle) {
                // Image-only layouts paint the background on the button container; all other
                // layouts use the inflated parent.
                case InappConfig.LAYOUT_IMAGE_ONLY:
                    backgroundSet = mInflatedLayout.findViewById(R.id.buttonContainer);
                    break;
                default:
                    backgroundSet = mInflatedLayout.findViewById(R.id.parentOfInapp);
                    break;
            }
            float roundness = 0;
            if (mInappJsonParser.contains("borderRadius"))
                roundness = mInappJsonParser.getJsonFloat("borderRadius");
            // The radius is derived from the decor width in pixels[2] and the JSON border radius.
            // The returned value is reused below for the web view corners and the HTML box.
            float radius = ViewHelper.setRadiusAndBackground(pixels[2], backgroundSet, mInappJsonParser.getJsonString("backgroundColor"), roundness);
            final InsiderView htmlView = mInflatedLayout.findViewById(R.id.htmlView);
            if (htmlView != null) {
                htmlView.setCallbacks(new InsiderView.Browsed() {
                    @Override
                    public void load() {
                        contentLoadedListener.loadContent(mInflatedLayout);
                    }

                    @Override
                    public void invalidate() {
                        contentLoadedListener.invalidate();
                    }
                });
                // Converts pixels to density-independent units for CSS. With density 2.625, a 21
                // pixel radius becomes 8 and an 810 pixel box width becomes about 308.6.
                final float pixelToDp = 1 / mActivity.getResources().getDisplayMetrics().density;
                float scaledRadius = radius * pixelToDp;
                String html;
                float[] direction;
                if (mInappJsonParser.contains("image")) {
                    if (layoutStyle == InappConfig.LAYOUT_IMAGE_ONLY) {
                        html = "<style>html {background: url(" + mInappJsonParser.getJsonString("image") + ") no-repeat center center fixed; -webkit-background-size: cover;background-size: cover;}</style>";
                        // Image-only content sets the radius on all eight entries of the array.
                        direction = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                    } else {
                        html = "<style>html {background: url(" + mInappJsonParser.getJsonString("image") + ") no-repeat center center fixed; -webkit-background-size: cover;background-size: cover;}</style>";
                        // Proof messages with the image on the left set the radius on the first
                        // two and last two entries, and other proof layouts set it on the middle
                        // four. Non-proof image layouts set the first four and leave the rest at
                        // zero.
                        if (inappType == InappConfig.INAPP_TYPE_PROOF) {
                            if (layoutStyle == InappConfig.LAYOUT_IMAGE_ON_LEFT)
                                direction = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                            else
                                direction = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                        } else {
                            direction = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                        }
                    }
                    htmlView.setRadius(direction);
                } else {
                    // Banner HTML only gets a margin reset and centering. Other placements wrap it
                    // in a fixed-size white box of pixels[0] by pixels[1], converted to CSS units,
                    // with the scaled corner radius and overflow hidden.
                    if (type == InappConfig.TYPE_BOTTOM || type == InappConfig.TYPE_TOP) {
                        html = "<style>*{margin:0;padding:0;-webkit-tap-highlight-color:rgba(255,255,255,0);}</style>" + "<div style='margin:0 auto;'>" + mInappJsonParser.getJsonString("html") + "</div>";
                    } else {
                        html = "<!DOCTYPE html>" + "<html>" + "<head>" + "<meta charset='UTF-8' />" + "</head>" + "<body>" + "<style>*{margin:0;padding:0;-webkit-tap-highlight-color:rgba(255,255,255,0);}#wrapper{position:absolute;}#middle{border-radius:" + scaledRadius + "px;overflow:hidden;}#box{width:" + (pixels[0] * pixelToDp) + "px;height:" + (pixels[1] * pixelToDp) + "px;background-color: #FFFFFF;}</style>" + "<div id='wrapper'>" + "<div id='middle'>" + "<div id='box'>" + mInappJsonParser.getJsonString("html") + "</div>" + "</div>" + "</div>" + "</body>" + "</html>";
                    }
                    // Any non-move touch on the HTML records dismiss type 6 and sets
                    // dissmissedViaPlay. Returning false lets the web view still handle the touch.
                    // Move events are consumed, so the HTML cannot be scrolled or dragged.
                    htmlView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                                dismissType = 6;
                                dissmissedViaPlay = true;
                                return false;
                            }
                            return true;
                        }
                    });
                }
                // Passes the HTML and this object to the web view. Its load and invalidate
                // callbacks, set above, are forwarded to the content listener.
                htmlView.browse(html, this);
            } else {
                contentLoadedListener.loadContent(mInflatedLayout);
                contentLoadedListener.invalidate();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Starts the exit animation only. The views are removed in onAnimationEnd because inAppAlive
     * is already false. Bottom proof messages slide down instead of fading out.
     */
    public void destroy() {
        try {
            inAppAlive = false;
            int anim = R.anim.ins_anim_xcv_fadeout;
            if (inappType == InappConfig.INAPP_TYPE_PROOF && type == InappConfig.TYPE_BOTTOM)
                anim = R.anim.ins_anim_xcv_slidedown;
            animCreator(anim, View.INVISIBLE);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Removes the views at once without an exit animation and marks the message no longer alive.
     */
    public void destroyImmediately() {
        try {
            inAppAlive = false;
            destroyObjects();
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Does the same removal as destroyImmediately but leaves inAppAlive unchanged.
     */
    public void destroyForSameActivity() {
        try {
            destroyObjects();
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Detaches the layout and drops the references to the view tree and the activity.
     */
    private void destroyObjects() {
        try {
            if (mInflatedLayout != null && mDecorView != null)
                mDecorView.removeView(mInflatedLayout);
            mInflatedLayout = null;
            mDecorView = null;
            // When the host activity's local class name contains "InsiderInappActivity", that
            // activity is finished, and overridePendingTransition(0, 0) suppresses its exit
            // transition.
            if (mActivity != null && mActivity.getLocalClassName().contains("InsiderInappActivity")) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
            mActivity = null;
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    public boolean isInAppAlive() {
        return inAppAlive;
    }

    /**
     * The click listener is always attached, but size, font, color and glyph are applied only when
     * the font asset loads. The height is closeSize percent of the decor width, scaled by 5/6: for
     * a 1080 wide decor and closeSize 6, 64.8 * 5 / 6 = 54 pixels.
     */
    private void createCloseBt() {
        try {
            TextView closeBt = mInflatedLayout.findViewById(R.id.closeBt);
            closeBt.setOnClickListener(this);
            Typeface typeFace = StaticUtils.getAsset(mActivity, "insider.ttf");
            if (typeFace != null) {
                closeBtHeight = (pixels[2] * mInappJsonParser.getJsonFloat("closeSize") / 100) * 5f / 6f;
                closeBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeBtHeight);
                closeBt.setTypeface(typeFace);
                if (mInappJsonParser.contains("closeColor"))
                    closeBt.setTextColor(Color.parseColor(mInappJsonParser.getJsonString("closeColor")));
                if (mInappJsonParser.contains("closeStyle")) {
                    // Default glyph from the bundled font. The two named close styles pick other
                    // code points, and any other style keeps this one. The text is set only when
                    // closeStyle is present.
                    String close = "\ue802";
                    switch (mInappJsonParser.getJsonString("closeStyle")) {
                        case "fa-times-circle":
                            close = "\ue801";
                            break;
                        case "fa-times-circle-o":
                            close = "\ue800";
                            break;
                    }
                    closeBt.setText(close);
                }
                closeBt.bringToFront();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Lead messages of every type except TYPE_LEAD_TOP watch for keyboard-driven resizes. Only
     * TYPE_LEAD asks for the extra top margin and returns to the center afterwards.
     */
    private void createLeadLayout() {
        try {
            if (inappType == InappConfig.INAPP_TYPE_LEAD) {
                int jsonInt = mInappJsonParser.getJsonInt("type");
                if (jsonInt != InappConfig.TYPE_LEAD_TOP)
                    addKeyboardListener(jsonInt == InappConfig.TYPE_LEAD);
                ViewHelper.createLeadLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels);
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    private void createCouponLayout() {
        try {
            if (inappType == InappConfig.INAPP_TYPE_COUPON)
                ViewHelper.createCouponLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Skipped when the JSON has no buttonLayout or asks for BUTTON_NONE.
     */
    private void createButtonLayout() {
        try {
            if (mInappJsonParser.contains("buttonLayout") && mInappJsonParser.getJsonInt("buttonLayout") != InappConfig.BUTTON_NONE)
                ViewHelper.createButtonLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels, this);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    private void createTermsLayout() {
        try {
            if (mInappJsonParser.contains("terms"))
                ViewHelper.createTermsLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels, this);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Styles not listed, and -1, build nothing here. Image-on-top layouts give the image web view
     * half the message height, for example 870 / 2 = 435 pixels.
     */
    private void createBasedOnLayoutStyle() {
        try {
            if (layoutStyle != -1) {
                switch (layoutStyle) {
                    case InappConfig.LAYOUT_TITLE_AND_BODY_ONLY:
                        setTitleAndBody();
                        break;
                    case InappConfig.LAYOUT_IMAGE_ON_LEFT:
                        layoutDirectionSetter(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT);
                        setTitleAndBody();
                        break;
                    case InappConfig.LAYOUT_IMAGE_ON_RIGHT:
                        layoutDirectionSetter(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_LEFT);
                        setTitleAndBody();
                        break;
                    case InappConfig.LAYOUT_IMAGE_ON_TOP:
                        final WebView webView = mInflatedLayout.findViewById(R.id.htmlView);
                        webView.getLayoutParams().height = (int) ((50 * pixels[1]) / 100f);
                        setTitleAndBody();
                        break;
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Lays the image out as a square with sides equal to the message height, next to the scrolling
     * text, which gets the remaining width. For a 1080 by 208 banner the image is 208 by 208 and
     * the text 872 by 208. The two rules pin them to opposite parent edges.
     */
    private void layoutDirectionSetter(int imageRule, int contentRule) {
        try {
            WebView picHolderWv = mInflatedLayout.findViewById(R.id.htmlView);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(pixels[1], pixels[1]);
            imgParams.addRule(imageRule);
            picHolderWv.setLayoutParams(imgParams);
            ScrollView bottomContentSv = mInflatedLayout.findViewById(R.id.bottomContentSv);
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(pixels[0] - pixels[1], pixels[1]);
            layParams.addRule(contentRule);
            bottomContentSv.setLayoutParams(layParams);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Starts from full width and wrapped height, then places the message by type and fills pixels.
     * For everything except HTML-only layouts and top or bottom banners, the width and height are
     * replaced by pixels[0] and pixels[1]. On failure the partly set parameters are returned.
     */
    private FrameLayout.LayoutParams getInAppParams() {
        FrameLayout.LayoutParams inappParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        try {
            if (type != -1) {
                switch (type) {
                    case InappConfig.TYPE_TOP:
                        createBannerArgs();
                        inappParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        int statusBarHeight = StaticUtils.getStatusBarHeight(mDecorView);
                        // Top banners sit below the status bar; proof messages are pushed down by
                        // a further two banner heights.
                        inappParams.setMargins(0, statusBarHeight + (inappType == InappConfig.INAPP_TYPE_PROOF ? 2 * pixels[1] : 0), 0, 0);
                        break;
                    case InappConfig.TYPE_MIDDLE:
                        // Lead and coupon middle messages take 80% of the width and 45% of the
                        // usable height. Other middle messages take 75% and 50%.
                        pixels = (inappType == InappConfig.INAPP_TYPE_COUPON || inappType == InappConfig.INAPP_TYPE_LEAD) ? getPixels(80f, 45f) : getPixels(75f, 50f);
                        inappParams.gravity = Gravity.CENTER;
                        createMiddleInappWrapper();
                        break;
                    case InappConfig.TYPE_BOTTOM:
                        createBannerArgs();
                        inappParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // Bottom banners clear the navigation bar; proof messages are lifted by
                        // another half banner height.
                        inappParams.setMargins(0, 0, 0, navigationBarHeight + (inappType == InappConfig.INAPP_TYPE_PROOF ? pixels[1] / 2 : 0));
                        break;
                    case InappConfig.TYPE_FULL_SCREEN:
                        pixels = getPixels(100f, 100f);
                        inappParams.gravity = Gravity.TOP;
                        inappParams.setMargins(0, StaticUtils.getStatusBarHeight(mDecorView), 0, 0);
                        break;
                }
            }
            if (layoutStyle != InappConfig.LAYOUT_HTML_ONLY && (type != InappConfig.TYPE_TOP && type != InappConfig.TYPE_BOTTOM)) {
                inappParams.width = pixels[0];
                inappParams.height = pixels[1];
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return inappParams;
    }

    /**
     * The default banner is 100% wide and 12% high. Lead and coupon banners grow to 25% high, and
     * proof banners become 80% wide and 6% high. The result replaces pixels.
     */
    private void createBannerArgs() {
        if ((inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON)) totalHeight = 25;
        else if (inappType == InappConfig.INAPP_TYPE_PROOF) {
            totalHeight = 6;
            totalWidth = 80;
        }
        pixels = getPixels(totalWidth, totalHeight);
    }

    /**
     * Header and body text sizes are percentages of the decor width in pixels[2]. The gap around
     * each text view is a share of the message width: 5% for lead banners, 10% for other lead
     * messages and all coupon messages, and 4% otherwise. An 810 wide coupon therefore gets 81
     * pixels.
     */
    private void setTitleAndBody() {
        try {
            TextView headerTv = mInflatedLayout.findViewById(R.id.headerTv);
            if (headerTv != null) {
                // A missing or empty header hides its view. The body text below is read without a
                // presence check, and an empty body hides its view.
                if (mInappJsonParser.contains("headerText") && mInappJsonParser.getJsonString("headerText").length() > 0) {
                    ViewHelper.textAttrSetter(headerTv, mInappJsonParser.getJsonString("headerText"), Color.parseColor(mInappJsonParser.getJsonString("headerColor")), (pixels[2] * mInappJsonParser.getJsonFloat("headerSize") / 100), mInappJsonParser.getJsonInt("headerWeight"));
                    if (inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) {
                        switch (inappType) {
                            case InappConfig.INAPP_TYPE_LEAD:
                                if (type == InappConfig.TYPE_TOP || type == InappConfig.TYPE_BOTTOM)
                                    ViewHelper.setMarginsBetween(headerTv, (int) (5 * pixels[0] / 100f), 0);
                                else
                                    ViewHelper.setMarginsBetween(headerTv, (int) (10 * pixels[0] / 100f), 0);
                                break;
                            case InappConfig.INAPP_TYPE_COUPON:
                                ViewHelper.setMarginsBetween(headerTv, (int) (10 * pixels[0] / 100f), 0);
                                break;
                        }
                    } else
                        ViewHelper.setMarginsBetween(headerTv, (int) (4 * pixels[0] / 100f), 0);
                } else
                    headerTv.setVisibility(View.GONE);
            }
            TextView bodyTv = mInflatedLayout.findViewById(R.id.bodyTv);
            if (bodyTv != null) {
                if (mInappJsonParser.getJsonString("bodyText").length() > 0) {
                    ViewHelper.textAttrSetter(bodyTv, mInappJsonParser.getJsonString("bodyText"), Color.parseColor(mInappJsonParser.getJsonString("bodyColor")), (pixels[2] * mInappJsonParser.getJsonFloat("bodySize") / 100), mInappJsonParser.getJsonInt("bodyWeight"));
                    if (inappType == InappConfig.INAPP_TYPE_LEAD || inappType == InappConfig.INAPP_TYPE_COUPON) {
                        switch (inappType) {
                            case InappConfig.INAPP_TYPE_LEAD:
                                if (type == InappConfig.TYPE_TOP || type == InappConfig.TYPE_BOTTOM)
                                    ViewHelper.setMarginsBetween(bodyTv, (int) (5 * pixels[0] / 100f), 0);
                                else
                                    ViewHelper.setMarginsBetween(bodyTv, (int) (10 * pixels[0] / 100f), 0);
                                break;
                            case InappConfig.INAPP_TYPE_COUPON:
                                ViewHelper.setMarginsBetween(bodyTv, (int) (10 * pixels[0] / 100f), 0);
                                break;
                        }
                    } else
                        ViewHelper.setMarginsBetween(bodyTv, (int) (4 * pixels[0] / 100f), 0);
                } else
                    bodyTv.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Wraps the message in a full-screen frame that stops above the navigation bar and consumes
     * every touch, so taps outside the message do not reach the activity beneath. mInflatedLayout
     * then points at this wrapper, which is what gets added to and removed from the decor.
     */
    private void createMiddleInappWrapper() {
        try {
            FrameLayout frameInappLayout = new FrameLayout(mActivity);

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            if (mInappJsonParser.contains("overlayColor")) {
                int color = Color.parseColor(mInappJsonParser.getJsonString("overlayColor"));
                // Keeps the overlay color's RGB values but forces alpha to 179 of 255, about 70%
                // opaque.
                frameInappLayout.setBackgroundColor(Color.argb(179, Color.red(color), Color.green(color), Color.blue(color)));
            }
            frameParams.setMargins(0, 0, 0, navigationBarHeight);
            frameInappLayout.setLayoutParams(frameParams);
            frameInappLayout.addView(mInflatedLayout);
            frameInappLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mInflatedLayout = frameInappLayout;
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Watches the activity content height on every layout pass. A drop in height (for example 1700
     * to 1000 when a keyboard opens) moves the message to the top, and a rise moves it back. The
     * first pass only records the height. Nothing moves once mActivity has been cleared.
     */
    private void addKeyboardListener(final boolean addMargin) {
        final View contentView = mActivity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mPreviousHeight;

            @Override
            public void onGlobalLayout() {
                try {
                    int newHeight = contentView.getHeight();
                    if (mPreviousHeight != 0 && mActivity != null) {
                        FrameLayout insiderLayout = mActivity.findViewById(R.id.insiderLayout);
                        if (insiderLayout != null) {
                            if (mPreviousHeight > newHeight)
                                moveInappToTop(insiderLayout, addMargin);
                            else if (mPreviousHeight < newHeight)
                                moveInappToInitialPosition(insiderLayout, addMargin);
                        }
                    }
                    // Recorded even when no message is found, so the next comparison uses the
                    // latest height.
                    mPreviousHeight = newHeight;
                } catch (Exception ex) {
                    Insider.Instance.putErrorLog(ex);
                }
            }
        });
    }

    /**
     * Pins the message under the status bar, adding 15 dp when addMargin is set.
     */
    private void moveInappToTop(FrameLayout insiderLayout, boolean addMargin) {
        try {
            int topMargin = StaticUtils.getStatusBarHeight(mDecorView) + (addMargin ? StaticUtils.dpToPx(mActivity, 15) : 0);
            FrameLayout.LayoutParams insiderLayoutParams = (FrameLayout.LayoutParams) insiderLayout.getLayoutParams();
            insiderLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            insiderLayoutParams.setMargins(0, topMargin, 0, 0);
            insiderLayout.setLayoutParams(insiderLayoutParams);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Returns the message to the center when addMargin is set, otherwise to the bottom, with all
     * margins cleared.
     */
    private void moveInappToInitialPosition(FrameLayout insiderLayout, boolean addMargin) {
        try {
            FrameLayout.LayoutParams insiderLayoutParams = (FrameLayout.LayoutParams) insiderLayout.getLayoutParams();
            insiderLayoutParams.gravity = addMargin ? (Gravity.CENTER) : (Gravity.BOTTOM);
            insiderLayoutParams.setMargins(0, 0, 0, 0);
            insiderLayout.setLayoutParams(insiderLayoutParams);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    /**
     * Width is a share of the decor width; height is a share of the decor height minus the status
     * and navigation bars. For a 1080 by 1920 decor with 60 status and 120 navigation pixels, 75%
     * and 50% give {810, 870, 1080, 1920}. Any failure yields all zeros.
     */
    private int[] getPixels(float percentageWidth, float percentageHeight) {
        try {
            // Get pixels
            int deviceWidth = mDecorView.getWidth();
            int deviceHeight = mDecorView.getHeight();
            int width = (int) ((deviceWidth * percentageWidth) / 100);
            int height = (int) (((deviceHeight - (StaticUtils.getStatusBarHeight(mDecorView) + navigationBarHeight)) * percentageHeight) / 100);
            return new int[]{width, height, deviceWidth, deviceHeight};
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            if (!inAppAlive)
                destroyObjects();
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Returns an empty object until the message has at least one impression and a non-zero in-app
     * id.
     */
    public JSONObject getLog() {
        JSONObject object = new JSONObject();
        try {
            if (impressionCount > 0) {
                try {
                    if (mBuilder.mInappId != 0) {
                        object.put("inapp_id", mBuilder.mInappId);
                        object.put("variant_id", mBuilder.mVariantId);
                        object.put("impression_count", impressionCount);
                        object.put("dismiss_type", dismissType);
                    }
                } catch (Exception ex) {
                    Insider.Instance.putErrorLog(ex);
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return object;
    }

    /**
     * Uses the same gating as getLog. The input is the last lead text that passed the empty check,
     * or an empty string when there is none.
     */
    public JSONObject getLeadLog() {
        JSONObject object = new JSONObject();
        try {
            if (impressionCount > 0) {
                try {
                    if (mBuilder.mInappId != 0) {
                        object.put("inapp_id", mBuilder.mInappId);
                        object.put("variant_id", mBuilder.mVariantId);
                        object.put("input", leadInput);
                    }
                } catch (Exception ex) {
                    Insider.Instance.putErrorLog(ex);
                }
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
        return object;
    }

    @Override
    public void dismiss(int dismissType, int action, String actionHelper) {
        try {
            if (inAppAlive) {
                this.dismissType = dismissType;
                switch (action) {
                    case InappConfig.COPY_TEXT:
                        StaticUtils.setClipboard(mActivity, actionHelper);
                        break;
                    case InappConfig.OPEN_SETTINGS:
                    case InappConfig.PUSH_PERMISSION:
                        // Opens this app's settings page. If starting it throws, the general
                        // application list is opened instead.
                        try {
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivity(i);
                        } catch (Exception ex) {
                            Insider.Instance.putErrorLog(ex);
                            Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            mActivity.startActivity(i);
                        }
                        break;
                    case InappConfig.DEEP_LINK:
                        Intent intent;
                        try {
                            // If actionHelper holds a JSON object, each key is stored as deep link
                            // data and the configured landing activity is opened. Anything that
                            // fails to parse or read is opened instead as a URI with ACTION_VIEW.
                            JSONObject deeplinks = new JSONObject(actionHelper);
                            Iterator<String> iter = deeplinks.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                Insider.Instance.putDeepLinkingData(key, deeplinks.getString(key));
                            }
                            intent = new Intent(mActivity, Config.landingActivity);
                        } catch (Exception ex) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionHelper));
                        }
                        mActivity.startActivity(intent);
                        break;
                    case InappConfig.LEAD:
                        EditText leadBox = mInflatedLayout.findViewById(R.id.insider_lead_content);
                        CheckBox isTermsOkCb = mInflatedLayout.findViewById(R.id.isTermsOkCb);
                        InappJsonParser.LeadJson leadsJson = mInappJsonParser.getLeadJsons();
                        InappJsonParser.TermsJson termsJson = mInappJsonParser.getTermsJson();
                        // Checks run in order: unchecked terms box, empty input, then email or
                        // phone format. Each failure shows its error toast and returns. Accepted
                        // input is saved as a user attribute only when the attribute key is
                        // non-empty.
                        if (isTermsOkCb != null && !isTermsOkCb.isChecked()) {
                            Toast.makeText(mActivity, termsJson.getAcceptError(), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (leadBox.getText() != null && leadBox.getText().toString().length() == 0) {
                            Toast.makeText(mActivity, leadsJson.getInputError(), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            leadInput = leadBox.getText().toString();
                            switch (leadsJson.getValidationType()) {
                                case InappConfig.VALIDATION_EMAIL:
                                    if (!StaticUtils.isEmail(leadInput)) {
                                        Toast.makeText(mActivity, leadsJson.getInputError(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    break;
                                case InappConfig.VALIDATION_PHONE:
                                    if (!StaticUtils.isPhone(leadInput)) {
                                        Toast.makeText(mActivity, leadsJson.getInputError(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    break;
                            }
                            if (!leadsJson.getLeadAttributeKey().equals("")) {
                                HashMap<String, Object> leadInputs = new HashMap<>();
                                leadInputs.put(leadsJson.getLeadAttributeKey(), leadInput);
                                Insider.Instance.setUserAttributes(leadInputs);
                            }
                        }
                        break;
                    case InappConfig.OPEN_TERMS:
                        StaticUtils.startInappActivity(mActivity, "url", actionHelper, shouldOpenActivity());
                        return;
                }
                destroy();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (inAppAlive) {
                if (!dissmissedViaPlay)
                    dismissType = 5;
                destroy();
            }
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    public int getShowAfter() {
        return mShowAfter;
    }

    public int getInappID() {
        return mBuilder.mInappId;
    }

    public int getVariantID() {
        return mBuilder.mVariantId;
    }

    /**
     * Overrides the delay computed in the constructor; the value is taken as given, without the
     * 1000 multiplier.
     */
    public void setShowAfter(int showAfter) {
        mShowAfter = showAfter;
    }

    /**
     * Changes the body text in the parsed JSON. setTitleAndBody reads it from there when show()
     * next builds the layout.
     */
    public void setBodyText(String mText) {
        try {
            mInappJsonParser.setBodyText(mText);
        } catch (Exception ex) {
            Insider.Instance.putErrorLog(ex);
        }
    }

    public JSONObject getContent() {
        return mBuilder.mContent;
    }

    /**
     * Collects the values an Inapp reads in its constructor. create() builds the instance and
     * keeps it for show().
     */
    public static class Builder {
        private int mDelay = InappConfig.INAPP_DEFAULT_DELAY;
        private JSONObject mContent;
        private String mShowType;
        /**
         * Defaults to -1 when no trigger count is set.
         */
        private int mTriggerCount = -1;
        private String mTrigger;
        private int mMilliSeconds = 0;
        private int mVariantId = 0;
        private int mPriority = 0;
        private int mInappId = 0;
        private Inapp inapp;

        public Builder setContent(JSONObject content) {
            this.mContent = content;
            return this;
        }

        public Builder setDelay(int dur) {
            this.mDelay = dur;
            return this;
        }

        public Builder setTrigger(String trigger) {
            this.mTrigger = trigger;
            return this;
        }

        public Builder setTriggerCount(int triggerCount) {
            this.mTriggerCount = triggerCount;
            return this;
        }

        public Builder showAfter(int miliSeconds) {
            this.mMilliSeconds = miliSeconds;
            return this;
        }

        public Builder setVariantId(int variantId) {
            this.mVariantId = variantId;
            return this;
        }

        public Builder setShowType(String showType) {
            this.mShowType = showType;
            return this;
        }

        public Builder setInappId(int inappId) {
            this.mInappId = inappId;
            return this;
        }

        public Builder setPriority(int priority) {
            this.mPriority = priority;
            return this;
        }

        public Inapp create() {
            inapp = new Inapp(this);
            return inapp;
        }

        /**
         * Delegates to the instance from the last create(). Calling it before create() throws a
         * NullPointerException.
         */
        public void show(Activity activity, boolean increaseCount) {
            inapp.show(activity, increaseCount);
        }
    }
}
