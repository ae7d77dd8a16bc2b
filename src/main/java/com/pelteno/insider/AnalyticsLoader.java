/*
 * Wraps the shared Countly instance so callers can record events and custom user data before
 * analytics is initialized. Until init runs, these calls are kept in two queues; init replays them
 * in order, clears both queues and marks the loader ready. After that, calls go straight to
 * Countly. onStart and onStop are forwarded only once the loader is both enabled and ready.
 * saveUserData flushes the user data and returns the loader to its pre-init state. Every exception
 * is sent to Insider.Instance.putErrorLog instead of being thrown.
 */
package com.pelteno.insider;

import android.app.Activity;

import com.pelteno.insider.models.Event;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsLoader {
    /**
     * Starts true so calls made before init are queued rather than dropped; init overwrites it
     * with the caller's choice.
     */
    private boolean isAnalyticsEnabled = true;
    private boolean isAnalyticsReady = false;
    private List<Event> eventsListQueue = new ArrayList<>();
    private List<HashMap<String, String>> userDataQueue = new ArrayList<>();

    /**
     * Call once before lifecycle forwarding is wanted, because onStart and onStop do nothing until
     * this sets isAnalyticsReady.
     */
    public void init(Activity activity, boolean showWebsiteAnalytics) {
        try {
            isAnalyticsEnabled = showWebsiteAnalytics;

            if (isAnalyticsEnabled) {
                // Initialize Analytics
                Countly.sharedInstance().init(activity.getApplicationContext(), StaticUtils.getStringById(activity, "insider_analytics"), Config.partnerName);
                Countly.sharedInstance().enableCrashReporting();

                // OnStart Event Listener
                Countly.sharedInstance().onStart(activity);

                // Run Event Queue
                if (eventsListQueue.size() > 0) {
                    for (Event event : eventsListQueue) {
                        // A non-null segmentation selects the four-argument recordEvent with count
                        // and amount; otherwise only the name is sent.
                        if (event.getSegmentation() != null) {
                            Countly.sharedInstance().recordEvent(event.getEvent(), event.getSegmentation(), event.getQuantity(), event.getSaleAmount());
                        } else {
                            Countly.sharedInstance().recordEvent(event.getEvent());
                        }
                    }
                }

                // Run User Queue
                if (userDataQueue.size() > 0) {
                    for (HashMap<String, String> userData : userDataQueue) {
                        // The returned instance is unused; userData is then reached through
                        // Countly's static field.
                        Countly.sharedInstance();
                        Countly.userData.setCustomUserData(userData);
                    }
                }
            }

            // Clear Queues
            eventsListQueue.clear();
            userDataQueue.clear();

            // Set even when disabled; every public method checks isAnalyticsEnabled first, so
            // later calls are then ignored.
            isAnalyticsReady = true;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStart(Activity mainActivity) {
        try {
            // Before init, lifecycle calls are ignored rather than queued, unlike events and user
            // data.
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Countly.sharedInstance().onStart(mainActivity);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStop() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Countly.sharedInstance().onStop();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void saveUserData() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Countly.sharedInstance();
                Countly.userData.save();
            }

            // This resets the loader to its pre-init state, so later events queue again until init
            // is called once more.
            isAnalyticsEnabled = true;
            isAnalyticsReady = false;
            eventsListQueue = new ArrayList<>();
            userDataQueue = new ArrayList<>();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void setCustomUserData(HashMap<String, String> value) {
        try {
            // Queue and Ready System
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady) {
                    Countly.sharedInstance();
                    Countly.userData.setCustomUserData(value);
                } else {
                    // The map is stored by reference, so changes to it before init alter what is
                    // later sent.
                    userDataQueue.add(value);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void trackSales(String name, Map<String, String> salesData, int itemCount, double totalPrice) {
        try {
            // Queue and Ready System
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady) {
                    Countly.sharedInstance().recordEvent(name, salesData, itemCount, totalPrice);
                } else {
                    // For example, trackSales("order", data, 2, 59.9) before init is stored here
                    // and later replayed as recordEvent("order", data, 2, 59.9).
                    Event eventModel = new Event(name, salesData, itemCount, totalPrice);
                    eventsListQueue.add(eventModel);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void recordEvent(String name) {
        try {
            // Queue and Ready System
            if (isAnalyticsEnabled) {
                if (isAnalyticsReady) {
                    Countly.sharedInstance().recordEvent(name);
                } else {
                    Event eventModel = new Event(name);
                    eventsListQueue.add(eventModel);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
