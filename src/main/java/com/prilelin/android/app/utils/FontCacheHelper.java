/*
 * Keeps one Typeface per asset path in a shared static map, guarded by a lock on that map so
 * concurrent callers load each font only once.
 */
package com.prilelin.android.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Loads each font of the assets once; a missing name or file gives the default font.
 */
public class FontCacheHelper {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getFontOrGenerateOne(String name, Context context) {
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), name);
                } catch (Exception ex) {
                    // A failed load returns the default without caching anything, so the same name
                    // is tried again on the next call.
                    return Typeface.DEFAULT;
                }
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
