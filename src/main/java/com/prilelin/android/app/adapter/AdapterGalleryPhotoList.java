/*
 * Binds a list of PhotoModel entries to recycler rows. Each row inflates a layout holding one
 * CVGalleryPhotoItem. The list and context go to AdapterBase, and this class keeps the same list
 * reference so binding positions index straight into it. The hosting context is also the click
 * listener for every photo row.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVGalleryPhotoItem;
import com.prilelin.android.app.models.PhotoModel;

import java.util.ArrayList;

public class AdapterGalleryPhotoList extends AdapterBase {
    private ArrayList<Object> objects;
    private Context context;
    private CVGalleryPhotoItem.OnItemClickListener onItemClickListener;

    public AdapterGalleryPhotoList(ArrayList<Object> objects, Context context) {
        super(objects, context);
        this.objects = objects;
        this.context = context;
        // The context must implement CVGalleryPhotoItem.OnItemClickListener, or this cast throws
        // ClassCastException when the adapter is built.
        this.onItemClickListener = (CVGalleryPhotoItem.OnItemClickListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_photo_items, parent, false);
        return new GalleryPhotoObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry bound here is cast to PhotoModel, so the list must hold PhotoModel objects
        // at the positions that reach this method.
        super.onBindCustomViewHolder(holder, position);
        ((GalleryPhotoObjectHolder) holder).cvGalleryPhotoItem.setData(
                (PhotoModel) objects.get(position),
                onItemClickListener
        );
    }

    public static class GalleryPhotoObjectHolder extends RecyclerView.ViewHolder {

        CVGalleryPhotoItem cvGalleryPhotoItem;

        public GalleryPhotoObjectHolder(View itemView) {
            super(itemView);
            cvGalleryPhotoItem = (CVGalleryPhotoItem) itemView.findViewById(R.id.cvGallery);
        }
    }


}
