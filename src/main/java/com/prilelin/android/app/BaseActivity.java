/*
 * Gives every screen one progress dialog, built on first use, reused for each later message and
 * closed in onDestroy, plus snackbar, store-link, keyboard and IPv4 lookup helpers. The
 * createViews, createCallBacks, setListeners and onClick hooks do nothing here, so each runs only
 * where a subclass overrides it and calls it itself, as ActivityNewsList does with createViews
 * from onCreate.
 */
package com.prilelin.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The frame of every screen: createViews, createCallBacks and setListeners in the order each
 * screen calls them, a progress dialog, snackbars and keyboard helpers.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null until the first startProgressDialog; after that the same dialog is reused, so a new
     * message replaces the old one and no second dialog is stacked.
     */
    private ProgressDialog progressDialog;

    protected void createViews() {
    }

    protected void createCallBacks() {
    }

    protected void setListeners() {
    }

    @Override
    public void onClick(View v) {
    }

    public void startProgressDialog(String message) {
        // No dialog is shown for a screen that is already finishing, since its window is going
        // away.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        // Does nothing before any dialog exists or when it is already hidden, so callers may close
        // it without checking first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A snackbar whose action opens the store page of the app that is missing.
     */
    public void showSnackbarWithMarketAction(View view, String message, final String packageName) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("YÜKLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store's details page for packageName by sending ACTION_VIEW
                        // with a market: URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .show();
    }

    public void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        // Focus is taken first so the input method attaches to this view before it is asked to
        // show.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or "" without a network.
     */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, and the first match in enumeration
                    // order wins; "" is returned both when nothing matches and when the lookup
                    // throws.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so a dialog that is still showing is not left attached to
        // the destroyed window.
        closeProgressDialog();
        super.onDestroy();
    }
}
