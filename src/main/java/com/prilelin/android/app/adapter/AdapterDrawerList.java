/*
 * Drawer menu adapter: each DrawerItem row is inflated from row_drawer_item and gets the context
 * as its click listener. It is built without an OnLoadListener, so the base class's scroll
 * listener never requests more rows, even if paging is turned on.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVDrawerItem;
import com.prilelin.android.app.models.DrawerItem;

import java.util.ArrayList;

public class AdapterDrawerList extends AdapterBase {
    private ArrayList<Object> objects;
    private CVDrawerItem.OnItemClickListener onItemClickListener;

    public AdapterDrawerList(ArrayList<Object> objects, Context context) {
        super(objects, context);
        this.objects = objects;
        // The context must implement CVDrawerItem.OnItemClickListener, or construction fails with
        // a ClassCastException.
        this.onItemClickListener = (CVDrawerItem.OnItemClickListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_item, parent, false);
        return new DrawerObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindCustomViewHolder(holder, position);
        ((DrawerObjectHolder) holder).cvDrawerItem.setData((DrawerItem) objects.get(position), onItemClickListener);
    }

    public static class DrawerObjectHolder extends RecyclerView.ViewHolder {

        CVDrawerItem cvDrawerItem;

        public DrawerObjectHolder(View itemView) {
            super(itemView);
            cvDrawerItem = (CVDrawerItem) itemView.findViewById(R.id.cvDrawer);
        }
    }
}
