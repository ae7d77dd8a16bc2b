/*
 * Holds two JSON arrays, one of in-app log entries and one of lead log entries, which callers read
 * and replace whole.
 */
package com.pelteno.insider.models;

import org.json.JSONArray;

public class InappLog {

    /**
     * Both arrays start empty, so the getters return null only after a setter was given null.
     */
    private JSONArray inappLogArray = new JSONArray();
    private JSONArray leadLogArray = new JSONArray();

    public InappLog() {
    }

    public JSONArray getInappLogArray() {
        return inappLogArray;
    }

    public void setInappLogArray(JSONArray inappLogArray) {
        this.inappLogArray = inappLogArray;
    }

    public JSONArray getLeadLogArray() {
        return leadLogArray;
    }

    public void setLeadLogArray(JSONArray leadLogArray) {
        this.leadLogArray = leadLogArray;
    }

}
