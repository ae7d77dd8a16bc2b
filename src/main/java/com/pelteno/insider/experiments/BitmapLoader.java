/*
 * Loads an image from a URL at a given width and height on a worker thread, then delivers it to a
 * BitmapListener on the UI thread through onPostExecute.
 */
package com.pelteno.insider.experiments;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pelteno.insider.StaticUtils;

public class BitmapLoader extends AsyncTask<Void, Void, Bitmap> {

    private String mImageUrl;
    private int mWidth;
    private int mHeight;
    private BitmapListener mBitmapListener;

    interface BitmapListener {
        void bitmapLoaded(Bitmap bitmap);
    }

    public BitmapLoader(String imageUrl, int width, int height, BitmapListener bitmapListener) {
        this.mImageUrl = imageUrl;
        this.mWidth = width;
        this.mHeight = height;
        this.mBitmapListener = bitmapListener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return StaticUtils.loadImageFromUrl(mImageUrl, mWidth, mHeight);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The listener receives whatever loadImageFromUrl returned; there is no null check here.
        mBitmapListener.bitmapLoaded(bitmap);
    }
}
