/*
 * Shows an in-app message as an HTML string inside a WebView with transparent, rounded corners,
 * and reports its progress through a Browsed callback. browse() sets up a software layer, a
 * transparent background and JavaScript, loads the markup, and installs a client. That client
 * calls load() when the page finishes and turns any link navigation into a dismiss call.
 * onSizeChanged builds the rectangle and path that onDraw uses to erase everything outside a
 * rounded rectangle, whose corner radii come from setRadius. setCallbacks supplies the Browsed
 * target used both by the page-finished handler and by the one-time delayed notice from
 * invalidate().
 */
package com.pelteno.insider.inapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelteno.insider.Insider;

public class InsiderView extends WebView {

    /**
     * Callbacks to the host: invalidate() runs once, shortly after the content first has a height;
     * load() runs each time the page finishes loading.
     */
    interface Browsed {

        void invalidate();

        void load();
    }

    private RectF mRectF;
    /**
     * Handed to Path.addRoundRect, which reads eight values: an x and y radius for each corner.
     */
    private float[] mRadius;
    private Path mPath;
    private float mWidth;
    private float mHeight;
    private Browsed mBrowsed;
    /**
     * Makes the delayed Browsed.invalidate notice post at most once per view, since nothing resets
     * it.
     */
    private boolean shown = false;

    public InsiderView(Context context) {
        super(context);
    }

    public InsiderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsiderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float[] radius) {
        mRadius = radius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            mWidth = (float) w;
            mHeight = (float) h;
            mPath = new Path();
            // Covers the visible viewport at the scroll offset current when the size changes, e.g.
            // w=300, h=200, scrollY=0 gives (0,0,300,200); it is not recomputed on later
            // scrolling.
            mRectF = new RectF(0, getScrollY(), mWidth, getScrollY() + mHeight);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // INVERSE_WINDING makes the fill cover everything outside the rounded rectangle, so
            // the clear paint erases only the corner areas.
            mPath.setFillType(Path.FillType.INVERSE_WINDING);
            mPath.addRoundRect(mRectF, mRadius, Path.Direction.CW);
            canvas.drawPath(mPath, createPorterDuffClearPaint());
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    private Paint createPorterDuffClearPaint() {

        Paint paint = new Paint();
        try {
            paint.setColor(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // CLEAR sets the covered destination pixels to fully transparent whatever the paint
            // colour is, so setColor(0) has no visible effect.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

        return paint;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Pause the WebView through reflection once it leaves the window
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(this, (Object[]) null);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        try {
            // A positive content height shows the page has been laid out; the 100 ms delay gives
            // that layout time to reach the screen before the host is told.
            if (getContentHeight() > 0 && !shown) {
                shown = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mBrowsed.invalidate();
                        } catch (Exception exception) {
                            Insider.Instance.putErrorLog(exception);
                        }

                    }
                }, 100);
            }
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    public void browse(String html, final DismissListener dismissListener) {
        try {

            // setLayerType exists only from API 11, the level just above GINGERBREAD_MR1, so older
            // devices skip it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            WebSettings mWebSettings = this.getSettings();
            this.setVerticalScrollBarEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            mWebSettings.setJavaScriptEnabled(true);

            this.setWebChromeClient(new WebChromeClient());

            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            this.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    mBrowsed.load();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Any non-null URL dismisses the message with the link and returns true so the
                    // WebView does not navigate itself; a null URL returns false and is left to
                    // the WebView.
                    boolean isClicked = false;

                    if (url != null) {
                        dismissListener.dismiss(6, InappConfig.DEEP_LINK, url);
                        isClicked = true;
                    }
                    return isClicked;
                }
            });
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    public void setCallbacks(Browsed browsed) {
        mBrowsed = browsed;
    }
}
