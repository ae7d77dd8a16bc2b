/*
 * Runs on the main thread except for network posts, which go through one background worker; each
 * answer comes back through mainHandler before it touches the factories. The count of started
 * activities decides session boundaries, so every tickStart needs a matching tickStop.
 * sdkDisabled, set from a session-start answer, silences events, experiments and the stop post
 * until the next session starts.
 */
package com.pelteno.insider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelteno.insider.apps.Apps;
import com.pelteno.insider.experiments.ExperimentFactory;
import com.pelteno.insider.experiments.InsiderExperiments;
import com.pelteno.insider.inapps.Inapp;
import com.pelteno.insider.inapps.InappFactory;
import com.pelteno.insider.location.InsiderLocationProvider;
import com.pelteno.insider.models.InappLog;
import com.pelteno.insider.models.Sales;
import com.pelteno.insider.proof.ProofUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The session engine that InsiderApplicationCallback drives. The first activity start opens a
 * session: the session-start payload is posted and its answer hands the in-apps, experiments,
 * analytics switch and apps list to their parts. Events show the in-apps they trigger. The last
 * activity stop closes the session and posts what it collected; a post that fails is queued and
 * sent at the next session's start.
 */
public class InsiderCore {
    /** The deep-link key whose value is the WebSocket address of an experiment preview. */
    public static final String EXPERIMENT_PREVIEW_KEY = "insider_experiments";

    private final Context context;
    private final InsiderModel insiderModel;
    private final InappFactory inappFactory = new InappFactory();
    private final ExperimentFactory experimentFactory;
    private final AnalyticsLoader analyticsLoader = new AnalyticsLoader();
    private final InsiderLocationProvider locationProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs posts one at a time in the order queued, so a session's start post and
     * queued retries go out before its stop post.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    /**
     * Purchases per product id in the current session; cleared when the session stops.
     */
    private final Map<String, Integer> purchasedCounts = new HashMap<>();
    private InsiderExperiments insiderExperiments;
    private Activity currentActivity;
    /**
     * Started but not yet stopped activities: going from 0 to 1 opens a session and returning to 0
     * closes it.
     */
    private int startedActivities;
    private boolean sdkDisabled;

    InsiderCore(Context context) {
        this.context = context.getApplicationContext();
        insiderModel = new InsiderModel(new Utils(this.context));
        experimentFactory = new ExperimentFactory(this.context);
        locationProvider = new InsiderLocationProvider(insiderModel);
        // A broadcast with action TEST_INAPP shows the in-app carried in the extra of the same
        // name on the current activity; it is ignored while no activity is current.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (currentActivity != null) {
                    directInapp(intent.getStringExtra(Constants.TEST_INAPP), currentActivity);
                }
            }
        }, new IntentFilter(Constants.TEST_INAPP));
    }

    Context getContext() {
        return context;
    }

    InsiderModel getInsiderModel() {
        return insiderModel;
    }

    /**
     * Example: A starts (count 1, session opens), B starts (count 2, analytics onStart), A stops
     * (1), B stops (0, session closes). On the first start sdkDisabled has just been reset, since
     * the server answer arrives later.
     */
    public void tickStart(Activity activity) {
        currentActivity = activity;
        startedActivities++;
        if (startedActivities == 1) {
            sessionStart(activity);
        } else {
            analyticsLoader.onStart(activity);
        }
        if (!sdkDisabled) {
            experimentFactory.startExperimenting(activity);
        }
    }

    public void tickStop(Activity activity) {
        analyticsLoader.onStop();
        // Clamped at 0, so a stop without a matching start cannot push the count negative and
        // delay the next session's opening.
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0) {
            sessionStop();
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        // A preview address in the deep-link data replaces any running preview with a new one tied
        // to this activity.
        Object previewAddress = insiderModel.getDeepLink(EXPERIMENT_PREVIEW_KEY);
        if (previewAddress != null) {
            if (insiderExperiments != null) {
                insiderExperiments.stopExperiment();
            }
            insiderExperiments = new InsiderExperiments(previewAddress.toString(), activity);
        }
        if (insiderExperiments != null) {
            insiderExperiments.sendActivityScreenshot(activity);
        }
        inappFactory.check(activity);
    }

    public void directInapp(String content, Activity activity) {
        inappFactory.directInapp(content, activity);
    }

    private void sessionStart(final Activity activity) {
        // Cleared first, so a disable from the last session does not carry into this one.
        sdkDisabled = false;
        insiderModel.setCreatedAt(SystemClock.elapsedRealtime());
        final JSONObject payload = StaticUtils.setPayloadForGetInApp(context, StaticUtils.isFirstRun(context));
        final String startUrl = StaticUtils.getSessionUrl(context, "insider_custom_endpoint", "insider_session_custom_start", "insider_session_start");
        network.execute(new Runnable() {
            @Override
            public void run() {
                // Queued posts are sent on the worker before this session's start post.
                StaticUtils.popQueue(context);
                final JSONObject answer = StaticUtils.validateJson(StaticUtils.startPosting(startUrl, payload, context, false));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer is routed to the activity current when it arrives, or to the
                        // one that opened the session if none is set.
                        route(answer, currentActivity != null ? currentActivity : activity);
                    }
                });
            }
        });
        if (Config.locationEnabled) {
            locationProvider.startGeofencing();
            // The geofence-initialised flag is reset each session, after geofencing starts and
            // before the connection opens.
            locationProvider.setGeofenceInitialized(false);
            locationProvider.startConnection();
        }
    }

    private void route(JSONObject answer, Activity activity) {
        // A disabled answer stops here, so no in-apps, experiments, analytics or apps list load
        // for this session.
        if (answer.optBoolean("sdk_disabled", false)) {
            sdkDisabled = true;
            return;
        }
        JSONArray inapps = answer.optJSONArray("inapps");
        // A missing in-app list becomes an empty array, so the factory still gets a list.
        inappFactory.data(inapps == null ? new JSONArray() : inapps);
        experimentFactory.loadExperiments(answer, context);
        analyticsLoader.init(activity, answer.optBoolean("analytics_status", false));
        JSONArray apps = answer.optJSONArray("apps");
        if (apps != null) {
            Apps.checkForApps(insiderModel, apps);
        }
        // If every activity stopped before the answer came, the session-start event is not tagged.
        if (startedActivities > 0) {
            tagEvent(activity, Constants.SESSION_START);
        }
    }

    private void sessionStop() {
        // The in-app log is collected even for a disabled session but posted only when enabled;
        // the model and purchase counts are reset either way.
        InappLog inappLog = inappFactory.stopInapp();
        if (!sdkDisabled) {
            postSession(inappLog);
        }
        insiderModel.clearData();
        insiderModel.initDetails(context);
        purchasedCounts.clear();
    }

    private void postSession(InappLog inappLog) {
        insiderModel.sessionStop();
        insiderModel.setInAppLogData(inappLog);
        experimentFactory.stopExperiment();
        if (insiderExperiments != null) {
            insiderExperiments.stopExperiment();
            insiderExperiments = null;
        }
        locationProvider.stopConnection();
        analyticsLoader.saveUserData();
        // Both payloads are built here on the main thread, before sessionStop clears the model;
        // the error report is posted only when it has content.
        final JSONObject payload = insiderModel.getPostPayload();
        final JSONObject errors = insiderModel.getExceptionPayload(context);
        network.execute(new Runnable() {
            @Override
            public void run() {
                StaticUtils.startPosting(StaticUtils.getSessionUrl(context, "insider_custom_endpoint",
                        "insider_session_custom_stop", "insider_session_stop"), payload, context, true);
                if (errors.length() > 0) {
                    StaticUtils.startPosting(StaticUtils.getSessionUrl(context, "insider_custom_endpoint",
                            "insider_custom_error", "insider_error"), errors, context, false);
                }
            }
        });
    }

    /**
     * Counts the event, records it in analytics and shows the in-app it triggers: the best-ranked
     * one whose trigger count the event has reached, after its delay. The social proof in-app
     * first gets its text from the proof endpoint.
     */
    public void tagEvent(final Activity activity, final String name) {
        if (sdkDisabled || activity == null) {
            return;
        }
        insiderModel.putEvent(name);
        analyticsLoader.recordEvent(name);
        final Inapp candidate = inappFactory.sortAndGetAvailableInapps(name);
        // A trigger count of -1 shows the in-app on any occurrence; otherwise the count includes
        // this event, so with trigger 3 the first two occurrences return here and the third shows
        // it.
        if (candidate == null || (candidate.getTriggerCount() != -1 && insiderModel.getEventCount(name) < candidate.getTriggerCount())) {
            return;
        }
        if (Constants.SOCIAL_PROOF.equals(name)) {
            // The proof path starts the in-app as soon as the proof arrives, with no delay and no
            // check of the current activity.
            ProofUtils.fetchProof(activity, inappFactory.getSocialProofArgsFromInapp(name), new ProofUtils.Proof() {
                @Override
                public void loadJsonProof(JSONObject jsonObject) {
                    inappFactory.setBodyText(jsonObject.optString("text"));
                    inappFactory.startInapp(name, activity);
                }
            });
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the delay the in-app is shown only if the same activity is still current
                // and not finishing.
                if (activity == currentActivity && !activity.isFinishing()) {
                    inappFactory.startInapp(name, activity);
                }
            }
        }, candidate.getShowAfter());
    }

    public void setUserAttributes(HashMap<String, Object> attributes) {
        HashMap<String, String> analyticsData = new HashMap<>();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            insiderModel.putDetails(attribute.getKey(), attribute.getValue());
            // Values reach analytics as strings through String.valueOf, so a null value becomes
            // "null".
            analyticsData.put(attribute.getKey(), String.valueOf(attribute.getValue()));
        }
        analyticsLoader.setCustomUserData(analyticsData);
    }

    public void trackSales(Sales sales) {
        Integer count = purchasedCounts.get(sales.getProductId());
        // Example: the same product bought twice in a session is stored as 1 and then 2; analytics
        // gets quantity 1 and the sale's price each time.
        purchasedCounts.put(sales.getProductId(), count == null ? 1 : count + 1);
        insiderModel.putSales(sales.getProductId(), purchasedCounts.get(sales.getProductId()));
        insiderModel.addSales(sales);
        HashMap<String, String> segmentation = new HashMap<>();
        segmentation.put("product_id", sales.getProductId());
        segmentation.put("sale_id", sales.getSaleId());
        analyticsLoader.trackSales("purchase", segmentation, 1, sales.getPrice());
    }
}
