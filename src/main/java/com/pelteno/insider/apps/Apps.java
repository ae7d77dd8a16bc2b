/*
 * Checks which installed launcher apps match a given list of package names and stores the matches
 * on the model as one comma-joined string. checkForApps turns the JSON array into a lookup map and
 * asks the package manager for every activity that answers a MAIN/LAUNCHER intent. It appends each
 * matching package name followed by a comma, and removeLastComma then drops the final comma. Any
 * exception goes to the error log instead of reaching the caller.
 */
package com.pelteno.insider.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class Apps {

    /**
     * Only the keys matter, as a membership test; every value is 0. If getString fails partway,
     * the entries added so far are still returned.
     */
    private static HashMap<String, Integer> jsonArrayToMap(JSONArray appsJSON) {
        HashMap<String, Integer> instanceCheckCategories = new HashMap<>();
        try {
            for (int j = 0; j < appsJSON.length(); j++) {
                instanceCheckCategories.put(appsJSON.getString(j), 0);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return instanceCheckCategories;
    }

    public static void checkForApps(InsiderModel insiderModel, JSONArray appsJSON) {
        try {
            String appsList = "";
            HashMap<String, Integer> instanceCheckCategories = jsonArrayToMap(appsJSON);

            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> pkgAppsList = insiderModel.getContext().
                    getPackageManager().queryIntentActivities(mainIntent, 0);

            // The names are appended in HashSet iteration order, so the output order need not
            // follow the query order.
            Set<ResolveInfo> appSets = new HashSet<>();
            appSets.addAll(pkgAppsList);
            for (ResolveInfo pkgApp : appSets) {
                String packageName = pkgApp.activityInfo.packageName;
                if (instanceCheckCategories.containsKey(packageName)) {
                    appsList = appsList + packageName + ",";
                }
            }

            insiderModel.putApps(removeLastComma(appsList));
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }


    /**
     * Removes at most one trailing comma: "a,b," becomes "a,b", while "" and "a,b" come back
     * unchanged.
     */
    public static String removeLastComma(String string) {

        if (string.length() > 0 && string.charAt(string.length() - 1) == ',') {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

}
