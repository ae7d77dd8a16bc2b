/*
 * Applies experiment changes to an activity's views and counts clicks on tracked buttons.
 * startExperimenting loads the experiment list once and reuses it until stopExperiment clears it.
 * On a window's first global layout it calls placeViews, which finds each experiment's view by id
 * in the decor view, passes it to ExperimentUtils and, for buttons, calls trackClicks. The static
 * viewMap and variantMatcher are shared by every instance and activity. loadExperiments replaces
 * the list from a JSON payload without placing any views.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ExperimentFactory {
    /**
     * Keys are either an experiment id as a string, set to 1, or
     * "ActivityName+viewId+experimentId" holding that button's click count; for example, two
     * releases on view 5 of experiment 7 in MainActivity give "MainActivity+5+7" -> 2.
     */
    public static HashMap<String, Integer> viewMap = new HashMap<>();
    /**
     * Maps experiment id to variant id, filled by placeViews; a later experiment with the same id
     * overwrites the earlier variant.
     */
    public static HashMap<Integer, Integer> variantMatcher = new HashMap<>();
    /**
     * Experiments grouped by activity simple name; null means nothing is held, which makes
     * startExperimenting start a load.
     */
    private HashMap<String, ArrayList<ExperimentModel>> experimentListMap;
    private ExperimentDatabaseHelper experimentDatabaseHelper;

    public ExperimentFactory(Context applicationContext) {
        experimentDatabaseHelper = new ExperimentDatabaseHelper(applicationContext);
    }

    // Wraps the tracked button in a RelativeLayout and lays a transparent button over it,
    // which counts clicks and forwards every touch to the original button.
    private void trackClicks(final Activity activity, final Button trackedButton, final ExperimentModel experiment) {
        try {
            if (experiment != null && experiment.isTrack()) {
                final ViewGroup trackedParent = (ViewGroup) trackedButton.getParent();
                // The tag marks a wrapper from an earlier call, so a button whose parent is
                // already that wrapper is not wrapped twice. This matters because placeViews can
                // run twice for one screen, once from the load callback and once from the layout
                // listener.
                if (trackedParent != null && (trackedParent.getTag() == null || !trackedParent.getTag().equals("insider_experiments_attached"))) {
                    // The index is read before the removal so the wrapper goes back into the same
                    // slot and sibling order is kept.
                    int indexOfChild = trackedParent.indexOfChild(trackedButton);
                    trackedParent.removeView(trackedButton);
                    RelativeLayout relativeLayout = new RelativeLayout(activity);
                    // The wrapper takes the button's layout params so it fills the button's old
                    // place in the parent.
                    relativeLayout.setLayoutParams(trackedButton.getLayoutParams());
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                    relativeLayout.setTag("insider_experiments_attached");
                    relativeLayout.addView(trackedButton);
                    trackedParent.addView(relativeLayout, indexOfChild);
                    trackedButton.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Button clickCatcher = new Button(activity);
                                clickCatcher.setLayoutParams(trackedButton.getLayoutParams());
                                clickCatcher.setBackgroundColor(Color.TRANSPARENT);
                                clickCatcher.setTag(experiment.getExperimentId());
                                clickCatcher.bringToFront();
                                clickCatcher.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        try {
                                            // Only a release counts as a click, and only for a
                                            // button whose id is greater than 0, which excludes
                                            // View.NO_ID.
                                            if (event.getAction() == MotionEvent.ACTION_UP && trackedButton.getId() > 0 && clickCatcher.getTag() != null) {
                                                String activityName = activity.getClass().getSimpleName();
                                                int id = trackedButton.getId();
                                                // The tag was set from the int experiment id, so it
                                                // unboxes back to that id.
                                                int experimentId = (int) clickCatcher.getTag();
                                                String clickKey = activityName + "+" + id + "+" + experimentId;
                                                if (viewMap.containsKey(clickKey)) {
                                                    viewMap.put(clickKey, viewMap.get(clickKey) + 1);
                                                } else {
                                                    viewMap.put(clickKey, 1);
                                                }

                                                viewMap.put(String.valueOf(experimentId), 1);
                                            }
                                            // Every event, not only ACTION_UP, is passed on, so
                                            // the button underneath still gets the full press and
                                            // release sequence.
                                            trackedButton.dispatchTouchEvent(event);
                                        } catch (Exception e) {
                                            Insider.Instance.putErrorLog(e);
                                        }
                                        // Always consumes the event, so the touch never falls
                                        // through to views beneath the catcher.
                                        return true;
                                    }
                                });
                                // Added after the button, so it is the top child of the wrapper
                                // and receives touches first.
                                relativeLayout.addView(clickCatcher);
                            } catch (Exception e) {
                                Insider.Instance.putErrorLog(e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void placeViews(Activity activity, final View decorView) {
        try {
            String activityName = activity.getClass().getSimpleName();
            // Only the activity's simple name is looked up; an activity with no entry, or no list
            // held, leaves the screen untouched.
            if (experimentListMap != null && experimentListMap.containsKey(activityName)) {
                ArrayList<ExperimentModel> experimentModels = experimentListMap.get(activityName);
                for (ExperimentModel experiment : experimentModels) {
                    if (experiment != null && experiment.getViewType() != null) {
                        // These records are written before the view lookup, so an experiment
                        // counts as shown even when no matching view is found.
                        viewMap.put(String.valueOf(experiment.getExperimentId()), 1);
                        variantMatcher.put(experiment.getExperimentId(), experiment.getVariantId());
                        experimentDatabaseHelper.updateExperimentAsShown(experiment.getExperimentId());
                        // The string switch is case-sensitive; besides the type name matching, the
                        // found view must also be an instance of that widget class.
                        switch (experiment.getViewType()) {
                            case "Button":
                                View experimentButtonFound = decorView.findViewById(experiment.getViewId());
                                if (experimentButtonFound != null && experimentButtonFound instanceof Button) {
                                    Button experimentButton = (Button) experimentButtonFound;
                                    ExperimentUtils.setButtonAttributes(experimentButton, experiment, activity, null);
                                    // Only buttons are offered click tracking; trackClicks returns
                                    // early unless the experiment has track set.
                                    trackClicks(activity, experimentButton, experiment);
                                }
                                break;
                            case "TextView":
                                View experimentTextViewFound = decorView.findViewById(experiment.getViewId());
                                if (experimentTextViewFound != null && experimentTextViewFound instanceof TextView) {
                                    TextView experimentTextView = (TextView) experimentTextViewFound;
                                    ExperimentUtils.setTextViewAttributes(experimentTextView, experiment, activity, null);
                                }
                                break;
                            case "ImageView":
                                View experimentImageViewFound = decorView.findViewById(experiment.getViewId());
                                if (experimentImageViewFound != null && experimentImageViewFound instanceof ImageView) {
                                    ImageView experimentImageView = (ImageView) experimentImageViewFound;
                                    ExperimentUtils.setImageViewAttributes(experimentImageView, experiment, activity, null);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void stopExperiment() {
        experimentDatabaseHelper.getShownExperiments();
        // Clearing the list makes the next startExperimenting call read it again through the
        // database helper.
        experimentListMap = null;
    }

    public void startExperimenting(final Activity activity) {
        try {
            // A load starts only when no list is held, so later calls for other activities reuse
            // it.
            if (experimentListMap == null)
                new AsyncExperimentLoader(experimentDatabaseHelper, new ExperimentLoader() {
                    @Override
                    public void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> experiments) {
                        experimentListMap = experiments;
                        // The screen's first layout may have passed before the list was read.
                        placeViews(activity, activity.getWindow().getDecorView());
                    }
                }).execute();
            final View decorView = activity.getWindow().getDecorView();
            // The decor view tag allows only one listener per window, even when this is called
            // again for the same activity.
            if (decorView.getTag() == null) {
                decorView.setTag("attached");
                ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // On API 16 and lower the older removeGlobalOnLayoutListener name is
                            // used; above that, removeOnGlobalLayoutListener.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // The listener removes itself before placing, so placement happens on
                            // the first layout only and later layouts do not reapply it.
                            placeViews(activity, decorView);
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

    /**
     * The callback only swaps the held list; views already on screen stay as they are until
     * placeViews runs again.
     */
    public void loadExperiments(JSONObject receivedExperiment, Context context) {
        new AsyncExperimentParser(context, experimentDatabaseHelper, new ExperimentLoader() {
            @Override
            public void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> experiments) {
                experimentListMap = experiments;
            }
        }).execute(receivedExperiment);
    }
}
