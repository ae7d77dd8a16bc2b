/*
 * Reads the stored experiments off the main thread and hands them to the loader. doInBackground
 * calls getAllExperiments on a worker thread. onPostExecute runs on the UI thread and passes a
 * non-null result to loadedExperiment, logging any exception that call throws.
 */
package com.pelteno.insider.experiments;

import android.os.AsyncTask;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;

class AsyncExperimentLoader extends AsyncTask<Void, Void, HashMap<String, ArrayList<ExperimentModel>>> {

    private ExperimentLoader mExperimentLoader;
    private ExperimentDatabaseHelper mExperimentDatabaseHelper;

    public AsyncExperimentLoader(ExperimentDatabaseHelper experimentDatabaseHelper, ExperimentLoader experimentLoader) {
        this.mExperimentLoader = experimentLoader;
        this.mExperimentDatabaseHelper = experimentDatabaseHelper;
    }

    @Override
    protected HashMap<String, ArrayList<ExperimentModel>> doInBackground(Void... params) {
        return mExperimentDatabaseHelper.getAllExperiments();
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<ExperimentModel>> experimentHash) {
        super.onPostExecute(experimentHash);
        // getAllExperiments returns an empty map rather than null, so the loader is called even
        // when nothing is stored.
        if (experimentHash != null) {
            try {
                mExperimentLoader.loadedExperiment(experimentHash);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }
}
