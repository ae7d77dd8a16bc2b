/*
 * Collects the click counts kept in the shared ExperimentFactory.viewMap into a per-experiment
 * JSON log, clearing that map once the log is built. It also turns experiment JSON and database
 * cursor rows into ExperimentModel and ExperimentLoadModel objects, and applies a model's text,
 * colour, size, style and image settings to Buttons, ImageViews and TextViews. Each method catches
 * its own exceptions and passes them to Insider.Instance.putErrorLog. Converters then return null;
 * view methods stop at the failing step and keep the changes already made.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentUtils {

    /**
     * Groups click entries by experiment id, then adds each experiment's variant from
     * ExperimentFactory.variantMatcher. Example: key "MainActivity+2131+42" with count 5 gives
     * experiment 42 the click {view_id:2131, click_count:5, controller_name:"MainActivity"}. A
     * bare key "42" only makes sure experiment 42 is listed.
     */
    public static JSONArray getLogs() {

        JSONArray expLogArray = new JSONArray();
        try {
            HashMap<Integer, JSONArray> modHash = new HashMap<>();
            if (ExperimentFactory.viewMap != null && ExperimentFactory.viewMap.size() > 0) {

                // Keys are either "controller+viewId+experimentId" or a bare experiment id
                for (String viewKey : ExperimentFactory.viewMap.keySet()) {
                    // The plus sign is escaped because split takes a regex. Keys that split into 2
                    // or more than 3 parts are skipped.
                    String[] keys = viewKey.split("\\+");
                    if (keys.length == 3) {
                        int expId = Integer.parseInt(keys[2]);
                        JSONObject clickObject = new JSONObject();
                        clickObject.put("view_id", Integer.parseInt(keys[1]));
                        clickObject.put("click_count", ExperimentFactory.viewMap.get(viewKey));
                        clickObject.put("controller_name", keys[0]);

                        JSONArray jsonList;
                        // Clicks on different views of the same experiment are added to one array.
                        if (modHash.containsKey(expId)) {
                            jsonList = modHash.get(expId);
                        } else {
                            jsonList = new JSONArray();
                        }
                        jsonList.put(clickObject);
                        modHash.put(expId, jsonList);
                    } else if (keys.length == 1) {
                        int expId = Integer.parseInt(keys[0]);
                        // A bare key must not replace clicks already collected for that id.
                        if (!modHash.containsKey(expId)) {
                            modHash.put(expId, new JSONArray());
                        }
                    }
                }
            }
            JSONArray experimentLogArray = new JSONArray();
            for (Integer modHashKey : modHash.keySet()) {
                JSONObject experimentObject = new JSONObject();
                experimentObject.put("experiment_id", modHashKey);
                // If variantMatcher has no entry, get returns null, and org.json's put with a null
                // value leaves "variant_id" out.
                experimentObject.put("variant_id", ExperimentFactory.variantMatcher.get(modHashKey));
                JSONArray clickLog = modHash.get(modHashKey);
                // Experiments known only from bare keys get no "clicks" field.
                if (clickLog != null && clickLog.length() > 0)
                    experimentObject.put("clicks", clickLog);
                experimentLogArray.put(experimentObject);
            }
            // The result is assigned only after the whole log is built, so any failure returns the
            // empty array from the start, never a partial log.
            expLogArray = experimentLogArray;
            // Clearing makes the next call report only new clicks. It is skipped when an exception
            // occurs, so those counts stay for the next call.
            ExperimentFactory.viewMap.clear();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return expLogArray;
    }

    /**
     * Returns null unless viewId is non-zero and viewType is present. Missing optional fields
     * become null, 0 or false. Example: {"viewId":7,"viewType":"Button","bold":true} gives bold
     * true, italic false and textSize 0. A value that cannot be read as the requested type is
     * logged and yields null.
     */
    public static ExperimentModel experimentModelConverter(int experimentId, int variantId, JSONObject receivedExperiment) {
        ExperimentModel experimentModel = null;
        try {

            int viewId = 0;
            String viewType = null;

            if (receivedExperiment.has("viewId"))
                viewId = receivedExperiment.getInt("viewId");
            if (receivedExperiment.has("viewType"))
                viewType = receivedExperiment.getString("viewType");
            if (viewId != 0 && viewType != null) {
                experimentModel = new ExperimentModel();
                experimentModel.setExperimentId(experimentId);
                experimentModel.setVariantId(variantId);
                experimentModel.setViewId(viewId);
                experimentModel.setViewType(viewType);
                experimentModel.setText(receivedExperiment.has("text") ? receivedExperiment.getString("text") : null);
                experimentModel.setTextColor(receivedExperiment.has("textColor") ? receivedExperiment.getString("textColor") : null);
                experimentModel.setBackgroundColor(receivedExperiment.has("backgroundColor") ? receivedExperiment.getString("backgroundColor") : null);
                experimentModel.setImageSource(receivedExperiment.has("imageSource") ? receivedExperiment.getString("imageSource") : null);
                experimentModel.setTextSize(receivedExperiment.has("textSize") ? receivedExperiment.getInt("textSize") : 0);
                experimentModel.setItalic(receivedExperiment.has("italic") && receivedExperiment.getBoolean("italic"));
                experimentModel.setBold(receivedExperiment.has("bold") && receivedExperiment.getBoolean("bold"));
                experimentModel.setTrack(receivedExperiment.has("track") && receivedExperiment.getBoolean("track"));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentModel = null;
        }
        return experimentModel;
    }

    /**
     * Same rules as experimentModelConverter, but the experiment and variant ids are never set on
     * the model.
     */
    public static ExperimentModel experimentModelConverterForPanel(JSONObject receivedExperiment) {
        ExperimentModel experimentModel = null;
        try {

            int viewId = 0;
            String viewType = null;

            if (receivedExperiment.has("viewId"))
                viewId = receivedExperiment.getInt("viewId");
            if (receivedExperiment.has("viewType"))
                viewType = receivedExperiment.getString("viewType");
            if (viewId != 0 && viewType != null) {
                experimentModel = new ExperimentModel();
                experimentModel.setViewId(viewId);
                experimentModel.setViewType(viewType);
                experimentModel.setText(receivedExperiment.has("text") ? receivedExperiment.getString("text") : null);
                experimentModel.setTextColor(receivedExperiment.has("textColor") ? receivedExperiment.getString("textColor") : null);
                experimentModel.setBackgroundColor(receivedExperiment.has("backgroundColor") ? receivedExperiment.getString("backgroundColor") : null);
                experimentModel.setImageSource(receivedExperiment.has("imageSource") ? receivedExperiment.getString("imageSource") : null);
                experimentModel.setTextSize(receivedExperiment.has("textSize") ? receivedExperiment.getInt("textSize") : 0);
                experimentModel.setItalic(receivedExperiment.has("italic") && receivedExperiment.getBoolean("italic"));
                experimentModel.setBold(receivedExperiment.has("bold") && receivedExperiment.getBoolean("bold"));
                experimentModel.setTrack(receivedExperiment.has("track") && receivedExperiment.getBoolean("track"));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentModel = null;
        }
        return experimentModel;
    }

    /**
     * Stores the experiment JSON as its string form for later persistence. A null
     * receivedExperiment fails inside the try and yields null.
     */
    public static ExperimentLoadModel experimentModelConverterForBulk(String appVersion, int experimentId, int variantId, boolean active, JSONObject receivedExperiment) {
        ExperimentLoadModel experimentLoadModel = null;
        try {
            experimentLoadModel = new ExperimentLoadModel();

            experimentLoadModel.setVariantId(variantId);
            experimentLoadModel.setAppVersion(appVersion);
            experimentLoadModel.setExperimentId(experimentId);
            experimentLoadModel.setActive(active);
            experimentLoadModel.setReceivedExperiment(receivedExperiment.toString());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentLoadModel = null;
        }

        return experimentLoadModel;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. Column names
     * must match those shown. Any failure yields null.
     */
    public static ExperimentLoadModel experimentModelConverterForBulkCursor(Cursor cursor) {
        ExperimentLoadModel experimentLoadModel = null;
        try {
            experimentLoadModel = new ExperimentLoadModel();

            experimentLoadModel.setVariantId(cursor.getInt(cursor.getColumnIndex("variant_id")));
            experimentLoadModel.setExperimentId(cursor.getInt(cursor.getColumnIndex("experiment_id")));
            experimentLoadModel.setReceivedExperiment(cursor.getString(cursor.getColumnIndex("objects")));
            // Active is stored as an integer: only 1 means true.
            experimentLoadModel.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
            experimentLoadModel.setAppVersion(cursor.getString(cursor.getColumnIndex("app_version")));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentLoadModel = null;
        }

        return experimentLoadModel;
    }

    /**
     * "Initial" restores the drawable saved under the activity's simple class name + "Button" +
     * view id, e.g. "MainActivityButton2131". Any other image name is resolved through
     * StaticUtils.getDrawableById. Steps run in order, so an exception such as a bad colour string
     * skips every later step.
     */
    public static Button setButtonAttributes(Button experimentButton, ExperimentModel experimentModel, Activity activity, Map<String, Drawable> initialDrawables) {
        try {
            if (experimentModel.getImageSource() != null) {
                if (experimentModel.getImageSource().equals("Initial")) {
                    // setBackground exists from API 16; older versions need the deprecated call.
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        experimentButton.setBackground(initialDrawables.get(activity.getClass().getSimpleName() + "Button" + experimentButton.getId()));
                    } else {
                        //noinspection deprecation
                        experimentButton.setBackgroundDrawable(initialDrawables.get(activity.getClass().getSimpleName() + "Button" + experimentButton.getId()));
                    }
                } else {
                    experimentButton.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                }
            }

            if (experimentModel.getText() != null)
                experimentButton.setText(experimentModel.getText());

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as one without the leading "#".
            if (experimentModel.getTextColor() != null) {
                experimentButton.setTextColor(Color.parseColor(experimentModel.getTextColor()));
            }

            // This runs after the image step, so a background colour replaces any background image
            // set above.
            if (experimentModel.getBackgroundColor() != null)
                experimentButton = (Button) setBackgroundColorWithPadding(experimentButton, Color.parseColor(experimentModel.getBackgroundColor()));

            // A text size of 0 means keep the current size; the value is in sp.
            if (experimentModel.getTextSize() > 0)
                experimentButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, experimentModel.getTextSize());

            // Resetting to NORMAL first clears any style from an earlier experiment. When both
            // flags are set, BOLD_ITALIC is used, because applying ITALIC and then BOLD separately
            // would leave only BOLD.
            experimentButton.setTypeface(null, Typeface.NORMAL);
            if (experimentModel.isItalic() && experimentModel.isBold()) {
                experimentButton.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                if (experimentModel.isItalic()) {
                    experimentButton.setTypeface(null, Typeface.ITALIC);
                }
                if (experimentModel.isBold()) {
                    experimentButton.setTypeface(null, Typeface.BOLD);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return experimentButton;
    }

    /**
     * Padding is saved first because replacing a view's background can change its padding;
     * restoring it keeps the content's spacing unchanged.
     */
    public static View setBackgroundColorWithPadding(View view, int backgroundColor) {
        try {
            int bottom = view.getPaddingBottom();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int left = view.getPaddingLeft();

            view.setBackgroundColor(backgroundColor);

            view.setPadding(left, top, right, bottom);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return view;
    }

    private static void drawableSetter(ImageView imageView, Drawable drawable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(drawable);
        } else {
            //noinspection deprecation
            imageView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * A view that already has a background gets the new image as its background; otherwise the
     * image replaces the foreground content. Null or empty sources change nothing. The view's
     * width and height are used as the target size, and both are 0 before layout.
     */
    public static void setImageViewAttributes(final ImageView experimentImageView,
                                              ExperimentModel experimentModel,
                                              final Activity activity,
                                              Map<String, Drawable> initialDrawables) {
        try {
            if (experimentModel.getImageSource() != null && !experimentModel.getImageSource().equals("")) {
                if (experimentImageView.getBackground() != null) {
                    if (experimentModel.getImageSource().equals("Initial")) {
                        drawableSetter(experimentImageView, initialDrawables.get(activity.getClass().getSimpleName() + "ImageView" + experimentImageView.getId()));
                    } else if (experimentModel.getImageSource().contains("insider_direct")) {
                        drawableSetter(experimentImageView, new BitmapDrawable(activity.getResources(),
                                StaticUtils.loadImageFromStorage(experimentModel.getImageSource(), experimentImageView.getWidth(),
                                        experimentImageView.getHeight())));
                    } else if (experimentModel.getImageSource().startsWith("http")) {
                        // The bitmap is applied later through the listener, so this method returns
                        // before the image appears.
                        new BitmapLoader(experimentModel.getImageSource(),
                                experimentImageView.getWidth(),
                                experimentImageView.getHeight(), new BitmapLoader.BitmapListener() {
                            @Override
                            public void bitmapLoaded(Bitmap loadedBitmap) {
                                drawableSetter(experimentImageView, new BitmapDrawable(activity.getResources(), loadedBitmap));
                            }
                        }).execute();
                    } else {
                        experimentImageView.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                    }
                } else {
                    // "Initial" uses the key activity name + "ImageView" + view id.
                    if (experimentModel.getImageSource().equals("Initial")) {
                        experimentImageView.setImageDrawable(initialDrawables.get(activity.getClass().getSimpleName() + "ImageView" + experimentImageView.getId()));
                    } else if (experimentModel.getImageSource().startsWith("http")) {
                        new BitmapLoader(experimentModel.getImageSource(),
                                experimentImageView.getWidth(),
                                experimentImageView.getHeight(), new BitmapLoader.BitmapListener() {
                            @Override
                            public void bitmapLoaded(Bitmap loadedBitmap) {
                                experimentImageView.setImageBitmap(loadedBitmap);
                            }
                        }).execute();
                    } else if (experimentModel.getImageSource().contains("insider_direct")) {
                        experimentImageView.setImageBitmap(StaticUtils.loadImageFromStorage(experimentModel.getImageSource(),
                                experimentImageView.getWidth(), experimentImageView.getHeight()));
                    } else {
                        experimentImageView.setImageResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Follows the same steps and order as setButtonAttributes. The saved-drawable key uses
     * "TextView", e.g. "MainActivityTextView2131".
     */
    public static void setTextViewAttributes(TextView experimentTextView, ExperimentModel experimentModel,
                                             Activity activity, Map<String, Drawable> initialDrawables) {
        try {
            if (experimentModel.getImageSource() != null) {
                if (experimentModel.getImageSource().equals("Initial")) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        experimentTextView.setBackground(initialDrawables.get(activity.getClass().getSimpleName() + "TextView" + experimentTextView.getId()));
                    } else {
                        //noinspection deprecation
                        experimentTextView.setBackgroundDrawable(initialDrawables.get(activity.getClass().getSimpleName() + "TextView" + experimentTextView.getId()));
                    }
                } else {
                    experimentTextView.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                }
            }

            if (experimentModel.getText() != null)
                experimentTextView.setText(experimentModel.getText());

            if (experimentModel.getTextColor() != null) {
                experimentTextView.setTextColor(Color.parseColor(experimentModel.getTextColor()));
            }

            // The returned view is the same instance, so the cast cannot fail.
            if (experimentModel.getBackgroundColor() != null)
                experimentTextView = (TextView) setBackgroundColorWithPadding(experimentTextView, Color.parseColor(experimentModel.getBackgroundColor()));

            if (experimentModel.getTextSize() > 0)
                experimentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, experimentModel.getTextSize());

            experimentTextView.setTypeface(null, Typeface.NORMAL);
            if (experimentModel.isItalic() && experimentModel.isBold()) {
                experimentTextView.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                if (experimentModel.isItalic()) {
                    experimentTextView.setTypeface(null, Typeface.ITALIC);
                }
                if (experimentModel.isBold()) {
                    experimentTextView.setTypeface(null, Typeface.BOLD);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
