/*
 * Runs each API request on its own background thread and hands the body or the error back through
 * the callback via a main-looper Handler. request can open a progress dialog on a BaseActivity
 * before the thread starts and closes it just before the callback, using one flag for both. call
 * does the blocking HTTP work, sending a form body only when parameters are given, and it turns
 * every response code but 200 into a ServiceException.
 */
package com.prilelin.android.app.webservice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Calls the news API, whose base URL is the setting news_api_url. A call with parameters posts
 * them as a form; the answer reaches the callback on the main thread.
 */
public class ServiceOperations {

    public static void serviceReq(Context context, int method, String path, Map<String, String> params, ServiceCallback callback) {
        // Passes no loading text, so no progress dialog is shown for this call.
        serviceReq(context, method, path, params, callback, null);
    }

    public static void serviceReq(Context context, int method, String path, Map<String, String> params, ServiceCallback callback, String loadingText) {
        request(context, context.getString(R.string.news_api_url), path, params, callback, loadingText);
    }

    static void request(final Context context, final String baseUrl, final String path, final Map<String, String> params,
                        final ServiceCallback callback, final String loadingText) {
        // The dialog is used only when there is text to show and the context is a BaseActivity;
        // the same flag later decides closing it, so opening and closing stay paired.
        final boolean showsProgress = loadingText != null && context instanceof BaseActivity;
        if (showsProgress) {
            ((BaseActivity) context).startProgressDialog(loadingText);
        }
        // Bound to the main looper so the dialog close and the callback run on the UI thread,
        // whatever thread called request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                ServiceException error = null;
                try {
                    result = call(baseUrl + path, params);
                } catch (ServiceException e) {
                    error = e;
                } catch (Exception e) {
                    error = new ServiceException(e);
                }
                // Copied into final locals so the posted Runnable can capture them.
                final String answer = result;
                final ServiceException exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showsProgress) {
                            ((BaseActivity) context).closeProgressDialog();
                        }
                        callback.done(answer, exception);
                    }
                });
            }
        }).start();
    }

    private static String call(String url, Map<String, String> params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 15 seconds before throwing, which reaches the
        // callback as an error.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // A null or empty map sends no body, leaving HttpURLConnection's default method, GET.
            if (params != null && !params.isEmpty()) {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                // Uri.Builder percent-encodes keys and values, so a key q with value "a b" becomes
                // q=a%20b.
                byte[] body = form.build().getEncodedQuery().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Any code but 200 fails the call, other 2xx codes included; a 404 gives the message
            // "HTTP 404 for " followed by the url.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ServiceException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 8 KB reads still decodes correctly.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after success and after every throw, releasing the connection.
            connection.disconnect();
        }
    }
}
