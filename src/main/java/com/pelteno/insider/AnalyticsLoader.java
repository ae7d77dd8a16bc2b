package com.pelteno.insider;

import android.app.Activity;

import com.pelteno.insider.analytics.Analytics;
import com.pelteno.insider.models.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsLoader {
    private boolean isAnalyticsEnabled = true;
    private boolean isAnalyticsReady = false;
    private List<Event> eventsListQueue = new ArrayList<>();
    private List<HashMap<String, String>> userDataQueue = new ArrayList<>();

    public void init(Activity activity, boolean showWebsiteAnalytics) {
        try {
            isAnalyticsEnabled = showWebsiteAnalytics;

            if (isAnalyticsEnabled) {
                // Initialize Analytics
                Analytics.sharedInstance().init(activity.getApplicationContext(), StaticUtils.getStringById(activity, "insider_analytics"), Config.partnerName);
                Analytics.sharedInstance().enableCrashReporting();

                // OnStart Event Listener
                Analytics.sharedInstance().onStart(activity);

                // Run Event Queue
                if (eventsListQueue.size() > 0) {
                    for (Event event : eventsListQueue) {
                        if (event.getSegmentation() != null) {
                            Analytics.sharedInstance().recordEvent(event.getEvent(), event.getSegmentation(), event.getI(), event.getSaleAmount());
                        } else {
                            Analytics.sharedInstance().recordEvent(event.getEvent());
                        }
                    }
                }

                // Run User Queue
                if (userDataQueue.size() > 0) {
                    for (HashMap<String, String> userData : userDataQueue) {
                        Analytics.sharedInstance();
                        Analytics.userData.setCustomUserData(userData);
                    }
                }
            }

            // Clear Queues
            eventsListQueue.clear();
            userDataQueue.clear();

            isAnalyticsReady = true;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStart(Activity mainActivity) {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Analytics.sharedInstance().onStart(mainActivity);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void onStop() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Analytics.sharedInstance().onStop();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public void saveUserData() {
        try {
            if (isAnalyticsEnabled && isAnalyticsReady) {
                Analytics.sharedInstance();
                Analytics.userData.save();
            }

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
                    Analytics.sharedInstance();
                    Analytics.userData.setCustomUserData(value);
                } else {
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
                    Analytics.sharedInstance().recordEvent(name, salesData, itemCount, totalPrice);
                } else {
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
                    Analytics.sharedInstance().recordEvent(name);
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
