/*
 * Fetches proof data from the server off the main thread and hands the parsed JSON to a callback.
 * The request body is the in-app payload built for the activity with the caller's JSON merged in,
 * posted to a session URL. The callback runs on the main thread, and only when a response arrives
 * and parses.
 */
package com.pelteno.insider.proof;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import org.json.JSONObject;

public class ProofUtils {

    /**
     * Receives the server response as a JSON object; it is called only on success.
     */
    public interface Proof {
        void loadJsonProof(JSONObject jsonObject);
    }

    /**
     * Posts the proof request and hands the parsed response to the listener
     * @param activity Current activity
     * @param proofJson json merged into the request payload
     * @param proofListener The callback that receives the response
     */
    public static void fetchProof(final Activity activity, final JSONObject proofJson, final Proof proofListener) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String insiderCustomUrl = StaticUtils.getSessionUrl(activity, "insider_custom_endpoint", "insider_custom_proof_view", "insider_proof_view");
                String response = null;
                try {
                    JSONObject setJsonForInapp = StaticUtils.setPayloadForGetInApp(activity, false);
                    // The merged payload, not proofJson alone, is what gets posted.
                    StaticUtils.mergeJson(setJsonForInapp, proofJson);
                    response = StaticUtils.startPosting(insiderCustomUrl, setJsonForInapp, activity, false);
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
                // Stays null when building or posting throws, which makes onPostExecute skip the
                // callback.
                return response;
            }

            @Override
            protected void onPostExecute(final String responseData) {
                if (responseData != null) {
                    try {
                        // Runs on the main thread; a body that is not a JSON object throws here
                        // and is logged, so the listener is not called.
                        proofListener.loadJsonProof(new JSONObject(responseData));
                    } catch (Exception e) {
                        Insider.Instance.putErrorLog(e);
                    }
                }
            }
        }.execute();
    }
}
