/*
 * Gallery list adapter: each Gallery row is inflated from row_gallery_items and gets the context
 * as its click listener. AdapterBase supplies the loading and banner rows and the paging callback
 * to the given OnLoadListener.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVGalleryItem;
import com.prilelin.android.app.models.Gallery;

import java.util.ArrayList;

public class AdapterGalleryList extends AdapterBase {
    private ArrayList<Object> objects;
    private CVGalleryItem.OnItemClickListener onItemClickListener;

    public AdapterGalleryList(ArrayList<Object> objects, Context context, OnLoadListener onLoadListener) {
        super(objects, context, onLoadListener);
        this.objects = objects;
        // The context must implement CVGalleryItem.OnItemClickListener; otherwise this cast throws
        // at construction.
        this.onItemClickListener = (CVGalleryItem.OnItemClickListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_items, parent, false);
        return new GalleryObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindCustomViewHolder(holder, position);
        ((GalleryObjectHolder) holder).cvGalleryItem.setData((Gallery) objects.get(position), onItemClickListener);
    }

    public static class GalleryObjectHolder extends RecyclerView.ViewHolder {

        CVGalleryItem cvGalleryItem;

        public GalleryObjectHolder(View itemView) {
            super(itemView);
            cvGalleryItem = (CVGalleryItem) itemView.findViewById(R.id.cvGalleryItem);
        }
    }
}
