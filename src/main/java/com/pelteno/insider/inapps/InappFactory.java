/*
 * Builds inapps from session JSON and decides which one to show when a trigger event arrives on an
 * activity. Payloads pass through createInappPayload into createInapp, which files each inapp
 * under its trigger in inappEventMap and re-sorts that list so its head is the preferred
 * candidate. startInapp asks checkInapp whether the activity may take a new inapp, takes the first
 * qualifying candidate and binds it in inappActivityMap under the activity's simple class name.
 * stopInapp gathers logs, destroys every inapp and empties both maps.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.models.InappLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InappFactory {

    /**
     * Maps a trigger name to its inapps, kept sorted by InappComparator on every insert; stopInapp
     * clears it and removeFromMap drops one trigger's list.
     */
    private HashMap<String, ArrayList<Inapp>> inappEventMap = new HashMap<>();
    /**
     * Maps an activity's simple class name to the inapp bound to it, so activities with the same
     * simple name in different packages share one entry.
     */
    private HashMap<String, Inapp> inappActivityMap = new HashMap<>();

    /**
     * Each element goes to createInappPayload, which logs its own failures, so one bad payload is
     * just skipped; an element that is not a JSON object stops the loop and drops the rest.
     */
    public void data(JSONArray sessionStartJson) {
        try {
            int jsonLength = sessionStartJson.length();

            for (int i = 0; i < jsonLength; i++) {
                JSONObject inappObject = sessionStartJson.getJSONObject(i);
                createInappPayload(inappObject);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Takes inapp_id and variant_id from the head of the sorted list for eventName, or returns an
     * empty object when nothing is registered for it.
     */
    public JSONObject getSocialProofArgsFromInapp(String eventName) {
        JSONObject jsonObject = new JSONObject();
        try {
            ArrayList<Inapp> inapps = getInappsByTrigger(eventName);
            if (inapps.size() > 0) {
                Inapp inapp = inapps.get(0);
                jsonObject.put("inapp_id", inapp.getInappID());
                jsonObject.put("variant_id", inapp.getVariantID());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return jsonObject;
    }

    /**
     * @param eventName is the trigger name.
     * @return inapps registered for the trigger
     */
    public ArrayList<Inapp> getInappsByTrigger(String eventName) {
        ArrayList<Inapp> inapps = new ArrayList<>();
        try {
            //looks up inapps registered for this trigger.
            if (inappEventMap.containsKey(eventName)) {
                // This is the list stored in the map, so a caller that changes it changes the map;
                // an unknown trigger yields a fresh empty list, never null.
                inapps = inappEventMap.get(eventName);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return inapps;
    }

    /**
     * Only the head of the SOCIAL_PROOF list, the inapp InappComparator ranks first, gets the new
     * text; with no such inapp nothing happens.
     */
    public void setBodyText(String bodyText) {
        try {
            ArrayList<Inapp> inapps = getInappsByTrigger(Constants.SOCIAL_PROOF);
            if (inapps.size() > 0) {
                Inapp inapp = inapps.get(0);
                inapp.setBodyText(bodyText);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * It creates inapp from json array and also connected inapps.
     *
     * @param inappObject is json element of each inapp
     */
    public synchronized void createInappPayload(JSONObject inappObject) {
        try {
            // A payload without a content object throws here, and neither it nor its connected
            // inapps get registered.
            JSONObject content = inappObject.getJSONObject("content");
            // Connected inapps are registered first, each under its own trigger, and each fails on
            // its own inside createInapp.
            if (content.has("connected_inapps")) {
                JSONArray inapps = content.getJSONArray("connected_inapps"); //get connected inapps
                for (int i = 0; i < inapps.length(); i++) { //add connected inapps to map to be used later
                    createInapp(inapps.getJSONObject(i));
                }
                // Removing the array changes the caller's JSON object, so the main inapp's content
                // no longer carries its connected inapps.
                content.remove("connected_inapps"); //remove connected inapps from main inapp
            }
            createInapp(inappObject);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createInapp(JSONObject inappObject) {
        try {
            // trigger, content, show_type and priority are required; if one is missing the
            // exception is logged and this inapp is not added.
            String trigger = inappObject.getString("trigger");
            int delay = 0, inappId = 0, variantId = 0;
            // -1 marks an inapp without a trigger count, which InappComparator then ranks by
            // priority alone; delay and both ids default to 0.
            int triggerCount = -1;
            if (inappObject.has("delay")) {
                delay = inappObject.getInt("delay");
            }
            if (inappObject.has("inapp_id")) {
                inappId = inappObject.getInt("inapp_id");
            }
            if (inappObject.has("variant_id")) {
                variantId = inappObject.getInt("variant_id");
            }
            if (inappObject.has("trigger_count")) {
                triggerCount = inappObject.getInt("trigger_count");
            }
            Inapp inapp = new Inapp.Builder()
                    .setContent(inappObject.getJSONObject("content"))
                    .setVariantId(variantId)
                    .setInappId(inappId)
                    .setShowType(inappObject.getString("show_type"))
                    .setPriority(inappObject.getInt("priority"))
                    .showAfter(delay)
                    .setTrigger(trigger)
                    .setTriggerCount(triggerCount)
                    .create();
            sortAndAddToMap(trigger, inapp); //add inapp to map
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * True only when a non-null inapp is mapped under this activity name.
     */
    private boolean isInappAvailable(String activityName) {
        return (inappActivityMap != null && inappActivityMap.size() > 0
                && inappActivityMap.containsKey(activityName)
                && inappActivityMap.get(activityName) != null);
    }

    /**
     * The mapping is removed only after the inapp's destroyImmediately returns; if that call
     * throws, the error is logged and the mapping stays.
     */
    public void destroyImmediately(String activityName) {
        try {
            if (isInappAvailable(activityName)) {
                Inapp inapp = inappActivityMap.get(activityName);
                inapp.destroyImmediately();
                inappActivityMap.remove(activityName);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Same as destroyImmediately but calls the inapp's destroy; the mapping is likewise removed
     * only after that call returns.
     */
    public void destroyInapp(String activityName) {
        try {
            if (isInappAvailable(activityName)) {
                Inapp inapp = inappActivityMap.get(activityName);
                inapp.destroy();
                inappActivityMap.remove(activityName);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Collects every non-empty inapp log and lead log across all triggers, then destroys each
     * inapp. The returned InappLog gets an array only when it holds at least one entry.
     */
    public InappLog stopInapp() {
        InappLog inappLogData = new InappLog();
        try {
            JSONArray inappLogArray = new JSONArray();
            JSONArray leadLogArray = new JSONArray();

            for (String event : inappEventMap.keySet()) { //We traverse for each trigger event to get corresponding inapps
                ArrayList<Inapp> inapps = inappEventMap.get(event);

                if (inapps != null && inapps.size() > 0) {
                    for (Inapp inapp : inapps) { //for each inapp with current trigger, we look if inapp have impression triggered or lead filled
                        JSONObject inappLog = inapp.getLog();
                        if (inappLog.length() > 0) {
                            inappLogArray.put(inappLog);
                        }
                        JSONObject leadLog = inapp.getLeadLog();
                        if (leadLog.length() > 0) {
                            leadLogArray.put(leadLog);
                        }
                        inapp.destroyImmediately(); //After collecting logs, we destroy inapp.
                    }
                }
            }
            if (inappLogArray.length() > 0) {
                inappLogData.setInappLogArray(inappLogArray);
            }

            if (leadLogArray.length() > 0) {
                inappLogData.setLeadLogArray(leadLogArray);
            }

            // Both maps are emptied only when the traversal finished; an exception earlier leaves
            // them intact and returns an InappLog with no arrays set.
            inappEventMap.clear();
            inappActivityMap.clear();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return inappLogData;
    }

    /**
     * Parses the content string into a test inapp with ids 0, priority 30, no delay and the
     * TEST_INAPP trigger; invalid JSON is logged and nothing changes.
     */
    public void directInapp(String content, Activity activity) {
        try {
            JSONObject contentJson = new JSONObject(content);
            Inapp inapp = new Inapp.Builder()
                    .setContent(contentJson)
                    .setVariantId(0)
                    .setInappId(0)
                    .setShowType("event")
                    .setPriority(30)
                    .showAfter(0)
                    .setTrigger(Constants.TEST_INAPP)
                    .create();
            // Dropping the old TEST_INAPP list first leaves this inapp as the only candidate for
            // that trigger.
            removeFromMap(Constants.TEST_INAPP);
            // Any inapp already mapped to this activity name is replaced here without being
            // destroyed.
            inappActivityMap.put(activity.getClass().getSimpleName(), inapp);
            sortAndAddToMap(Constants.TEST_INAPP, inapp); //add this inapp to inapp map
            Insider.Instance.tagEvent(activity, Constants.TEST_INAPP);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * This method shows inapp when a trigger is came.
     *
     * @param eventName       is trigger
     * @param currentActivity is activity that trigger event is came from
     */
    public void startInapp(String eventName, Activity currentActivity) {
        try {
            if (checkInapp(currentActivity)) { //Check if a new inapp may be shown on this activity.
                if (inappEventMap.size() > 0 && inappEventMap.get(eventName) != null) { //If so, we look for each inapp that has same trigger
                    Inapp availableInapp = sortAndGetAvailableInapps(eventName); //get the first inapp in sorted order that passes the availability check
                    if (availableInapp != null) { //Check if inapp is valid
                        Activity oldActivity = availableInapp.getActivity(); //check if inapp that will be shown currently have any activity
                        if (oldActivity != null) { //If it is already associated to an activity, we destroy inapp that previously associated.
                            // This destroys and unmaps whatever inapp is mapped to the old
                            // activity's class name, which need not be the one about to be shown.
                            destroyImmediately(oldActivity.getClass().getSimpleName());
                        }
                        availableInapp.show(currentActivity, true); //show the inapp immediately
                        inappActivityMap.put(currentActivity.getClass().getSimpleName(), availableInapp);
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The list is already sorted on insert, so the result is the best-ranked inapp that passes the
     * test; null when the trigger has no list or none qualifies.
     */
    public Inapp sortAndGetAvailableInapps(String eventName) {
        if (inappEventMap.size() > 0 && inappEventMap.get(eventName) != null) {
            for (Inapp inapp : inappEventMap.get(eventName)) { //returns the first inapp whose availability check is false
                if (!inapp.checkAvailibility()) {
                    return inapp;
                }
            }
        }
        return null;
    }

    /**
     * Runs checkInapp only for its side effects, re-showing or unmapping the activity's inapp, and
     * discards its answer.
     */
    public void check(Activity activity) {
        checkInapp(activity);
    }

    private void sortAndAddToMap(String trigger, Inapp inapp) {
        try {
            ArrayList<Inapp> inappArrayList = inappEventMap.get(trigger);
            if (inappArrayList == null) {
                inappArrayList = new ArrayList<>();
            }
            inappArrayList.add(inapp);
            // Collections.sort is stable, so inapps ranked equal keep insertion order: two with
            // priority 10 and no trigger count stay in the order they were added.
            Collections.sort(inappArrayList, new InappComparator()); //keep inapps ordered by trigger count and priority
            inappEventMap.put(trigger, inappArrayList);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Only the trigger map changes; any activity binding in inappActivityMap to these inapps is
     * kept.
     */
    private void removeFromMap(String trigger) {
        try {
            inappEventMap.remove(trigger);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Re-shows an alive inapp bound to this activity and returns false in that case.
     * Otherwise returns true unless the device is in landscape mode.
     */
    public boolean checkInapp(Activity activity) {
        // Portrait is the fallback, so if reading the configuration throws, the method returns
        // true.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        try {
            orientation = activity.getResources().getConfiguration().orientation; //since inapps don't show on landscape mode, we check this.
            Inapp availableInApp = inappActivityMap.get(activity.getClass().getSimpleName());
            if (availableInApp != null) {
                // In portrait a live inapp attached to a different activity instance is torn down
                // for that instance, then shown here with false where startInapp passes true, and
                // no new inapp is allowed.
                if (orientation == Configuration.ORIENTATION_PORTRAIT && availableInApp.isInAppAlive()) {
                    Activity oldActivity = availableInApp.getActivity();
                    if (oldActivity != null && !activity.equals(oldActivity)) {
                        availableInApp.destroyForSameActivity();
                    }
                    availableInApp.show(activity, false);
                    return false;
                } else if (availableInApp.isInAppAlive()) {
                    return false;
                }
                // Reached only for an inapp that is no longer alive, so its mapping is dropped to
                // let a new inapp take the activity.
                inappActivityMap.remove(activity.getClass().getSimpleName());
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * InappComparator compares inapps according to their information such as trigger count and priority.
     * <p>
     * A inapp can have trigger count or not. It is -1 if there is no trigger count.
     * If both inapps have trigger counts (not -1) and their trigger counts are not equal,
     * the inapp with the lower trigger count is put first.
     * <p>
     * If two inapps have same trigger counts or no counts at all, we compare priorities
     * and put the inapp with the lower priority value first.
     */
    private class InappComparator implements Comparator<Inapp> {
        @Override
        public int compare(Inapp o1, Inapp o2) {
            try {
                // When only one inapp has a count, priorities decide: counts -1 and 2 with
                // priorities 20 and 10 put the priority-10 one first. Counts 3 and 5 put the
                // count-3 one first whatever the priorities.
                if (o1.getTriggerCount() != -1 && o2.getTriggerCount() != -1 && (o1.getTriggerCount() != o2.getTriggerCount())) { //If both inapps have trigger counts and they are not equal, we compare their trigger counts.
                    if (o1.getTriggerCount() > o2.getTriggerCount()) {
                        return 1;
                    } else if (o1.getTriggerCount() < o2.getTriggerCount()) {
                        return -1;
                    }
                } else {
                    /*
                        If two inapps have -1 triggers or same trigger counts,
                        we put inapp which has lower priority value to first
                    */
                    if (o1.getPriority() > o2.getPriority()) {
                        return 1;
                    } else if (o1.getPriority() < o2.getPriority()) {
                        return -1;
                    }
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
            // Equal priorities, or a failure reading either inapp, yield 0, which keeps the pair
            // in insertion order under the stable sort.
            return 0;
        }
    }

}
