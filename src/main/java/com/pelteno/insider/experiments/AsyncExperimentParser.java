/*
 * Parses an experiments response in the background, brings the local database in line with it,
 * then hands the stored set to the loader on the UI thread. Rows from older app versions are
 * cleared first. Each inactive experiment is deleted; each new active one has its http images
 * saved to internal storage, with imageSource rewritten to the local path before the objects are
 * converted and inserted. The result is then reread from the database. A null result, from a
 * missing "experiments" key, an empty array or any exception, means loadedExperiment is not
 * called.
 */
package com.pelteno.insider.experiments;

import android.content.Context;
import android.os.AsyncTask;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class AsyncExperimentParser extends AsyncTask<JSONObject, Void, HashMap<String, ArrayList<ExperimentModel>>> {

    private ExperimentLoader mExperimentLoader;
    private ExperimentDatabaseHelper mExperimentDatabaseHelper;
    private Context mContext;

    public AsyncExperimentParser(Context context, ExperimentDatabaseHelper experimentDatabaseHelper, ExperimentLoader experimentLoader) {
        this.mExperimentLoader = experimentLoader;
        this.mExperimentDatabaseHelper = experimentDatabaseHelper;
        this.mContext = context;
    }

    @Override
    protected HashMap<String, ArrayList<ExperimentModel>> doInBackground(JSONObject... params) {
        try {
            // This runs before the emptiness checks, so older-version rows are cleared even when
            // the response holds no experiments.
            mExperimentDatabaseHelper.clearLowerVersions();
            if (!params[0].has("experiments")) {
                return null;
            }
            JSONArray expArray = params[0].getJSONArray("experiments");
            if (expArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < expArray.length(); i++) {
                JSONObject experimentObject = expArray.getJSONObject(i);
                boolean active = experimentObject.getBoolean("active");
                int experimentId = experimentObject.getInt("experiment_id");
                if (!active) {
                    // Removes the rows for this id across all versions and variants, together with
                    // its saved files.
                    mExperimentDatabaseHelper.deleteExperiments(mContext, experimentId);
                } else {
                    // An experiment that is already stored is neither updated nor re-downloaded;
                    // only unseen ids are parsed.
                    if (!mExperimentDatabaseHelper.doesExperimentExist(experimentId)) {
                        JSONObject objects = experimentObject.getJSONObject("objects");
                        if (objects == null) {
                            continue;
                        }
                        // An empty "objects" such as {} gives 1, so the row is stored as already
                        // shown; any key at all gives 0.
                        int defaultIsShown = objects.length() > 0 ? 0 : 1;
                        String appVersion = experimentObject.getString("app_version");
                        // A missing variant_id is stored as 0.
                        int variantId = experimentObject.has("variant_id") ? experimentObject.getInt("variant_id") : 0;
                        Iterator<String> jsonKeys = objects.keys();
                        if (jsonKeys.hasNext()) {
                            while (jsonKeys.hasNext()) {
                                String jsonKey = jsonKeys.next();
                                JSONArray objectArray = objects.getJSONArray(jsonKey);
                                for (int objectArrayLength = 0; objectArrayLength < objectArray.length(); objectArrayLength++) {
                                    JSONObject expObject = objectArray.getJSONObject(objectArrayLength);
                                    if (expObject != null) {
                                        if (expObject.has("imageSource")) {
                                            String imageSource = expObject.getString("imageSource");
                                            // For example, viewId 12 in experiment 345 gives the
                                            // local file name "12_345".
                                            String localPicId = expObject.getInt("viewId") + "_" + experimentId;
                                            // The prefix test also matches https. Any other value
                                            // is left as it is.
                                            if (imageSource.startsWith("http")) {
                                                String path = StaticUtils.saveToInternalStorage(StaticUtils.getBitmapFromURL(imageSource), mContext, localPicId);
                                                expObject.put("imageSource", path);
                                                // expObject is the same instance already held in
                                                // objectArray, which sits inside objects, so the
                                                // converter below sees the rewritten local path.
                                                objectArray.put(objectArrayLength, expObject);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // active is passed as true because inactive experiments took the delete
                        // branch above.
                        ExperimentLoadModel experimentLoadModel = ExperimentUtils.experimentModelConverterForBulk(appVersion, experimentId, variantId, true, objects);
                        if (experimentLoadModel != null) {
                            mExperimentDatabaseHelper.addExperiment(experimentLoadModel, defaultIsShown);
                        }
                    }
                }
            }
            // Returns every stored experiment for the current app version, not only those added in
            // this pass.
            return mExperimentDatabaseHelper.getAllExperiments();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<ExperimentModel>> experimentHash) {
        super.onPostExecute(experimentHash);
        if (experimentHash != null) {
            try {
                mExperimentLoader.loadedExperiment(experimentHash);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }
}
