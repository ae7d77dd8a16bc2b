/*
 * Connects the device to a remote designer over a WebSocket, streams JPEG screenshots together
 * with a description of the visible text views, buttons and image views, and applies view edits
 * that the designer sends back. The constructor opens the socket on a background task; once
 * connected it sends the sorted drawable resource names and a first screenshot.
 * sendActivityScreenshot supplies the decor view and display frame that every later capture needs,
 * and it installs layout and scroll listeners that trigger new screenshots. Incoming JSON is
 * converted per view and applied on the main thread, and each applied change is followed by a
 * screenshot reporting the result. Capture runs on the main looper while payload building and
 * sending run on background tasks, sharing the scale ratios, leaf view list and payload maps
 * through fields.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is for opening a websocket connection to the designer
 * and handling user activity while in experiment
 */

public class InsiderExperiments {

    private ViewGroup mDecorView;
    private WebSocket mSocketConnection;
    /**
     * Maps a drawable constant state to its resource id; it is filled on connect and used there to
     * build the list of drawable names for the designer.
     */
    private Map<Drawable.ConstantState, Integer> mDrawablesMap;
    /**
     * Scale from screen pixels to the screenshot frame, recomputed on every capture; all view
     * geometry in the payload is multiplied by mWidthRatio.
     */
    private float mWidthRatio;
    private float mHeightRatio;
    private Activity mActivity;
    /**
     * Leaf views of the decor view, refreshed by each capture and walked by populatePayload to
     * describe each view.
     */
    private List<View> mLeafViews = new ArrayList<>();
    /**
     * Outgoing payload; its "views" entry is the mViews list itself, put there by the constructor,
     * so adding to mViews fills the payload.
     */
    private Map<String, Object> mUiPayload = new HashMap<>();
    private List<Map<String, Object>> mViews = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * Scroll throttle flag, false while a delayed screenshot is pending.
     */
    private boolean mSendWithHandler = true;
    /**
     * Visible display frame of the window; its top is subtracted from view y positions and used as
     * the crop origin of the screenshot.
     */
    private Rect mRect = new Rect();
    /**
     * Keyed by activity name, view class name and view id, the drawable a view had when it was
     * first described, handed to the attribute setters.
     */
    private Map<String, Drawable> mInitialDrawables = new HashMap<>();
    /**
     * Same keys as mInitialDrawables, holding the image source name last reported for each view:
     * "Initial" until the designer changes that view's image.
     */
    private Map<String, String> mDrawableNames = new HashMap<>();

    public InsiderExperiments(String socketAddress, Activity activity) {
        mActivity = activity;
        mUiPayload.put("views", mViews);

        // The connection is opened off the UI thread; a failure inside connect() is only logged,
        // while the listener shows a toast on connect errors.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // 5000 ms connect timeout; the listener is added before connect() so that the
                    // connection events reach it.
                    mSocketConnection = new WebSocketFactory()
                            .setConnectionTimeout(5000)
                            .createSocket(socketAddress)
                            .addListener(new WebSocketAdapter() {

                                @Override
                                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                                    super.onConnected(websocket, headers);
                                    try {
                                        Set<String> drawableSet = new HashSet<>();

                                        // Repeats the lookup until a non-empty map comes back, so
                                        // the drawable list is never sent empty.
                                        while (mDrawablesMap == null || mDrawablesMap.size() == 0) {
                                            mDrawablesMap = StaticUtils.getDrawablesList(mActivity);
                                        }
                                        // Several constant states can share one resource name; the
                                        // set drops duplicates, and sorting gives the designer a
                                        // stable order.
                                        for (Map.Entry<Drawable.ConstantState, Integer> entry : mDrawablesMap.entrySet()) {
                                            drawableSet.add(mActivity.getResources().getResourceEntryName(entry.getValue()));
                                        }

                                        JSONObject drawableObject = new JSONObject();

                                        List<String> drawableList = new ArrayList<>(drawableSet);
                                        Collections.sort(drawableList);
                                        drawableObject.put("drawables", new JSONArray(drawableList));
                                        websocket.sendText(drawableObject.toString());
                                        // A view id of -1 with a null image marks no view as
                                        // changed, so populatePayload keeps every stored image
                                        // name.
                                        sendScreenshot(-1, null);
                                    } catch (Exception e) {
                                        Insider.Instance.putErrorLog(e);
                                    }
                                }

                                @Override
                                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);

                                    // Disconnects and connect failures both end in the same toast.
                                    showDisconnected();
                                }

                                @Override
                                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                                    super.onConnectError(websocket, exception);

                                    showDisconnected();
                                }

                                @Override
                                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                                    super.onTextMessage(websocket, text);
                                    // A text frame may carry one view change as an object or
                                    // several as an array.
                                    messageReceived(text);
                                }
                            })
                            .addExtension("permessage-deflate")
                            .connect();
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }

                return null;
            }
        }.execute();
    }

    /** Tells the user, on the UI thread, that the designer connection is gone. */
    private void showDisconnected() {
        // The toast is posted to the UI thread because socket callbacks arrive on the socket's own
        // thread.
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Device Disconnected", Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Converts one JSON object into an ExperimentModel and, when the result is not null, posts the
     * change to the handler so views are touched on the main thread. Unknown view types return
     * without a screenshot; an image view is changed only when the model has an image source.
     * After a known type, a screenshot is sent carrying the view id and image source so
     * populatePayload can record the new image name.
     */
    private void viewSetter(Handler handler, JSONObject receivedJson) {
        try {
            final ExperimentModel experimentConverted = ExperimentUtils.experimentModelConverterForPanel(receivedJson);
            if (experimentConverted != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (experimentConverted.getViewType()) {
                                case "TextView":
                                    // Lookup goes through mDecorView, set by
                                    // sendActivityScreenshot; a view that is not found is skipped,
                                    // but a screenshot is still sent.
                                    TextView experimentTextView = mDecorView.findViewById(experimentConverted.getViewId());
                                    if (experimentTextView != null) {
                                        ExperimentUtils.setTextViewAttributes(experimentTextView, experimentConverted, mActivity, mInitialDrawables);
                                    }
                                    break;
                                case "Button":
                                    Button experimentButton = mDecorView.findViewById(experimentConverted.getViewId());
                                    if (experimentButton != null) {
                                        ExperimentUtils.setButtonAttributes(experimentButton, experimentConverted, mActivity, mInitialDrawables);
                                    }
                                    break;
                                case "ImageView":

                                    if (experimentConverted.getImageSource() != null) {
                                        ImageView experimentImage = mDecorView.findViewById(experimentConverted.getViewId());
                                        if (experimentImage != null) {
                                            ExperimentUtils.setImageViewAttributes(experimentImage, experimentConverted, mActivity, mInitialDrawables);
                                        }
                                    }
                                    break;
                                default:
                                    return;
                            }

                            sendScreenshot(experimentConverted.getViewId(), experimentConverted.getImageSource());

                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void messageReceived(String text) {
        try {
            // A main-looper handler is created per message so that viewSetter can post UI changes
            // from the socket thread.
            Handler handler = new Handler(mActivity.getMainLooper());
            JSONTokener readFrom = new JSONTokener(text);
            Object object = readFrom.nextValue();

            // nextValue picks the form: each element of an array is applied in order; anything
            // else is cast to JSONObject, and a non-object value throws and is logged.
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    viewSetter(handler, jsonObject);
                }
            } else {
                JSONObject jsonObject = (JSONObject) object;
                viewSetter(handler, jsonObject);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Makes the given activity the capture target and sends a screenshot for it; this has to run
     * before any capture succeeds, since sendScreenshot does nothing while mDecorView is null.
     */
    public void sendActivityScreenshot(Activity activity) {
        try {
            mSendWithHandler = true;
            mDecorView = (ViewGroup) activity.getWindow().getDecorView();
            mActivity = activity;
            // Posting to the decor view runs the body after pending layout, so the visible display
            // frame read into mRect has real values.
            mDecorView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDecorView.getWindowVisibleDisplayFrame(mRect);
                        sendScreenshot(-1, null);

                        // The tag marks a decor view that already has listeners, so repeat calls
                        // for the same window send a screenshot without adding listeners again.
                        if (mDecorView.getTag() == null) {
                            mDecorView.setTag("attached");
                            ViewTreeObserver viewTreeObserver = mDecorView.getViewTreeObserver();
                            // Every global layout pass sends a fresh screenshot.
                            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    sendScreenshot(-1, null);
                                }
                            });

                            viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                                @Override
                                public void onScrollChanged() {
                                    // Scroll bursts are collapsed: the first event schedules a
                                    // screenshot 500 ms later and later events are ignored until
                                    // it runs, so two seconds of continuous scrolling give about
                                    // four screenshots.
                                    if (mSendWithHandler) {
                                        mSendWithHandler = false;
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSendWithHandler = true;
                                                sendScreenshot(-1, null);
                                            }
                                        }, 500);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The result comes from getGlobalVisibleRect, which writes the view's visible area into
     * scrollBounds and returns whether any part of the view is visible.
     */
    private boolean isVisibleInWindow(View isViewThere) {
        Rect scrollBounds = new Rect();
        try {
            mDecorView.getHitRect(scrollBounds);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return isViewThere.getGlobalVisibleRect(scrollBounds);
    }

    /**
     * Fills the top-level payload fields and appends one entry per leaf view to mViews. Every leaf
     * view gets an id, geometry and image source, but only visible text views, buttons and image
     * views get a viewType and style fields. viewId and imageBackground name the view the designer
     * just changed, so its stored image name is replaced.
     */
    private void populatePayload(String screenshot, int viewId, String imageBackground) {
        try {

            mUiPayload.put("ss", screenshot);
            mUiPayload.put("app_version", StaticUtils.getAppVersion(mActivity));
            mUiPayload.put("platform", "Android");
            mUiPayload.put("timestamp", System.currentTimeMillis());
            mUiPayload.put("controller", mActivity.getClass().getSimpleName());
            for (View view : mLeafViews) {
                Map<String, Object> viewProps = new HashMap<>();
                String viewType = view.getClass().getSimpleName();
                viewProps.put("viewId", view.getId());

                int[] viewPosition = new int[2];
                Drawable backgroundDrawable = null;
                view.getLocationOnScreen(viewPosition);
                // Geometry is in screenshot pixels: for a 1080x1920 portrait frame, realRatio is
                // 0.5625 and mWidthRatio is 800 * 0.5625 / 1080 = 0.4167, so a 540 px wide view
                // reports 225.
                viewProps.put("width", view.getWidth() * mWidthRatio);
                viewProps.put("height", view.getHeight() * mWidthRatio);
                viewProps.put("x", viewPosition[0] * mWidthRatio);
                // y is measured from the top of the visible frame, matching the crop origin used
                // in takeScreenShotBase64.
                viewProps.put("y", (viewPosition[1] - mRect.top) * mWidthRatio);
                viewProps.put("bold", false);
                viewProps.put("italic", false);

                // Types are matched by simple class name, so only these names and their AppCompat
                // forms are described; other subclasses get no viewType.
                if ((viewType.equals("Button") || viewType.equals("AppCompatButton")) && isVisibleInWindow(view)) {

                    backgroundDrawable = ((Button) view).getBackground();

                    viewProps.put("viewType", "Button");
                    viewProps.put("text", ((Button) view).getText().toString());
                    // The mask drops alpha and keeps RGB, so 0x80FF0000 becomes "#FF0000".
                    viewProps.put("textColor",
                            String.format("#%06X", 0xFFFFFF & ((Button) view).getCurrentTextColor()));

                    // A background color is reported only for a plain ColorDrawable; other
                    // backgrounds leave the key out.
                    if (((Button) view).getBackground() instanceof ColorDrawable) {
                        viewProps.put("backgroundColor", String.format("#%06X", 0xFFFFFF & ((ColorDrawable) ((Button) view).getBackground()).getColor()));
                    }

                    // Text size is converted from pixels to sp for the designer.
                    viewProps.put("textSize", StaticUtils.pixelsToSp(mActivity, ((Button) view).getTextSize()));

                    if (((Button) view).getTypeface() != null) {

                        if (((Button) view).getTypeface().isBold()) {
                            viewProps.put("bold", true);
                        }
                        if (((Button) view).getTypeface().isItalic()) {
                            viewProps.put("italic", true);
                        }
                    }

                } else if ((viewType.equals("TextView") || viewType.equals("AppCompatTextView")) && isVisibleInWindow(view)) {

                    backgroundDrawable = (((TextView) view).getBackground());
                    viewProps.put("viewType", "TextView");
                    viewProps.put("text", ((TextView) view).getText().toString());
                    viewProps.put("textColor",
                            String.format("#%06X", 0xFFFFFF & ((TextView) view).getCurrentTextColor()));

                    if (((TextView) view).getBackground() instanceof ColorDrawable) {
                        viewProps.put("backgroundColor", String.format("#%06X", 0xFFFFFF & ((ColorDrawable) ((TextView) view).getBackground()).getColor()));
                    }

                    viewProps.put("textSize", StaticUtils.pixelsToSp(mActivity, ((TextView) view).getTextSize()));

                    if (((TextView) view).getTypeface() != null) {

                        if (((TextView) view).getTypeface().isBold()) {
                            viewProps.put("bold", true);
                        }
                        if (((TextView) view).getTypeface().isItalic()) {
                            viewProps.put("italic", true);
                        }
                    }

                } else if ((viewType.equals("ImageView") || viewType.equals("AppCompatImageView")) && isVisibleInWindow(view)) {

                    // An image view reports its content drawable and falls back to its background
                    // when it has none.
                    backgroundDrawable = ((ImageView) view).getDrawable();
                    viewProps.put("viewType", "ImageView");

                    if (backgroundDrawable == null) {
                        backgroundDrawable = view.getBackground();
                    }
                }

                // Key built from activity, class and id, e.g. "MainActivity" + "Button" + 42 gives
                // "MainActivityButton42"; it keys both drawable maps.
                String viewName = mActivity.getClass().getSimpleName() + viewType + view.getId();

                // The first time a key is seen, its drawable is stored and "Initial" is reported;
                // later passes reuse the stored name, replaced by imageBackground only when viewId
                // matches this view.
                if (mDrawableNames.containsKey(viewName)) {

                    if (imageBackground != null && viewId == view.getId()) {
                        mDrawableNames.put(viewName, imageBackground);
                    }
                    viewProps.put("imageSource", mDrawableNames.get(viewName));

                } else {
                    mInitialDrawables.put(viewName, backgroundDrawable);
                    mDrawableNames.put(viewName, "Initial");
                    viewProps.put("imageSource", "Initial");
                }

                mViews.add(viewProps);
            }

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Builds and sends on a background task, and only once a decor view is known and the socket is
     * open; otherwise the call is dropped.
     */
    private void sendScreenshot(final int viewId, final String imageBackground) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mDecorView != null && mSocketConnection != null && mSocketConnection.isOpen()) {

                        // takeScreenShotBase64 blocks this background thread until the main thread
                        // has drawn the bitmap.
                        populatePayload(takeScreenShotBase64(), viewId, imageBackground);

                        mSocketConnection.sendText((StaticUtils.mapToJson(mUiPayload)).toString());

                        // The screenshot and view list are cleared after each send so the next
                        // payload does not repeat views; the other top-level keys stay and are
                        // overwritten.
                        clearMaps();
                    }
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * mViews is cleared rather than replaced because mUiPayload holds that same list object.
     */
    private void clearMaps() {
        mUiPayload.remove("ss");
        mViews.clear();
    }

    /**
     * Refreshes the leaf views, captures the window on the main thread through a FutureTask and
     * waits for it with get(); it returns null when the frame width is zero or the capture fails,
     * leaving "ss" null in the payload.
     */
    private String takeScreenShotBase64() {
        String screenShotBase64 = null;
        try {
            mLeafViews = StaticUtils.getLeafViews(mDecorView);
            FutureTask<Bitmap> screenShotFuture = new FutureTask<>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    Bitmap destinationBitmap = null;
                    try {
                        // A zero width means the display frame has not been read yet.
                        if (mRect.width() == 0) {
                            return null;
                        }

                        float realRatio;

                        // realRatio is always short side over long side.
                        boolean isLandscape = mRect.width() > mRect.height() ? true : false;

                        if (isLandscape) {
                            realRatio = (float) mRect.height() / mRect.width();
                        } else {
                            realRatio = (float) mRect.width() / mRect.height();
                        }

                        // The long side is scaled to 800: a 1920x1080 landscape frame gives 800 /
                        // 1920 = 0.4167 for both ratios, an 800x450 bitmap.
                        mWidthRatio = (isLandscape ? 800.0F / mRect.width() : 800.0F * realRatio / mRect.width());
                        mHeightRatio = (isLandscape ? 800.0F * realRatio / mRect.height() : 800.0F / mRect.height());

                        Matrix m = new Matrix();
                        m.postScale(mWidthRatio, mHeightRatio);

                        // The drawing cache supplies a bitmap of the whole decor view; it is
                        // disabled again once the cropped copy has been made.
                        mDecorView.setDrawingCacheEnabled(true);
                        Bitmap bm = mDecorView.getDrawingCache();

                        // Cropping from mRect.top leaves out the area above the visible frame, and
                        // the matrix scales the crop.
                        destinationBitmap = Bitmap.createBitmap(bm, 0, mRect.top, mRect.width(),
                                mRect.height(), m, false);

                        mDecorView.setDrawingCacheEnabled(false);
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }

                    return destinationBitmap;
                }
            });

            // get() waits for the main thread to run the task, so this method must be called off
            // the main thread, as sendScreenshot does from doInBackground.
            new Handler(Looper.getMainLooper()).post(screenShotFuture);

            if (screenShotFuture != null && screenShotFuture.get() != null && mRect.width() != 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 70, and NO_WRAP keeps the Base64 text free of line breaks inside
                // the JSON string.
                screenShotFuture.get().compress(Bitmap.CompressFormat.JPEG, 70, bos);
                screenShotBase64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return screenShotBase64;
    }

    /**
     * Closes the designer connection if one was created; any error is logged.
     */
    public void stopExperiment() {
        try {
            if (mSocketConnection != null) {
                mSocketConnection.disconnect();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
