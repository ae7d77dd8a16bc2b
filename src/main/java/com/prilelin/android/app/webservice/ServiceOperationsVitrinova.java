package com.prilelin.android.app.webservice;

import android.content.Context;

import com.prilelin.android.app.R;

import java.util.Map;

/**
 * Calls the sponsor host, whose base URL is the setting sponsor_api_url.
 */
public class ServiceOperationsVitrinova {

    public static void serviceReq(Context context, int method, String path, Map<String, String> params, ServiceCallback callback) {
        ServiceOperations.request(context, context.getString(R.string.sponsor_api_url), path, params, callback, null);
    }
}
