/*
 * Serializable holder for an interactive push: a list of string maps, an integer type and a
 * details map filled from a JSON object. The list is swapped whole, while setDetails adds into a
 * map this object owns.
 */
package com.pelteno.insider.models;

import com.pelteno.insider.Insider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InteractivePush implements Serializable {

    private ArrayList<HashMap<String, String>> mBundleList = new ArrayList<>();
    /**
     * Stays 0 until setInteractivePushType is called.
     */
    private int mInteractivePushType = 0;
    private HashMap<String, String> mDetails = new HashMap<>();

    public InteractivePush(ArrayList<HashMap<String, String>> bundleList) {
        mBundleList = bundleList;
    }

    public int getInteractivePushType() {
        return mInteractivePushType;
    }

    public void setInteractivePushType(int interactivePushType) {
        mInteractivePushType = interactivePushType;
    }

    public void setMapList(ArrayList<HashMap<String, String>> bundleList) {
        mBundleList = bundleList;
    }

    public ArrayList<HashMap<String, String>> getMapList() {
        return mBundleList;
    }

    public void setDetails(JSONObject details) {
        try {
            // Keys are added without clearing the map, so repeated calls merge and a later value
            // for a key replaces the earlier one; if reading a value throws, keys copied before it
            // stay.
            Iterator<String> keys = details.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                mDetails.put(key, details.getString(key));
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public HashMap<String, String> getDetails() {
        return mDetails;
    }
}
