/*
 * Backs a RecyclerView with a caller-owned list of mixed objects. LoadingItem and BannerItem
 * entries are rendered here, and every other object goes to the subclass's
 * onCreateCustomViewHolder and onBindCustomViewHolder. Paging runs as a cycle: the scroll listener
 * asks OnLoadListener for more when the last row is visible, then appends a loading row, and the
 * caller calls hideLoadingItem when its answer arrives. paginationEnabled starts false, so nothing
 * is requested until setPaginationEnabled(true).
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Manset;

import java.util.ArrayList;

/**
 * The lists' common adapter: rows of the subclass, a loading row while the next page is asked for
 * at the list's end, and banner rows. View types: -1 loading, -2 banner, -3 other banner, 1 a row.
 */
public abstract class AdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LOADING = -1;

    /**
     * The caller's list itself, not a copy. Changes made through this class notify the adapter,
     * while changes the caller makes directly do not.
     */
    private final ArrayList<Object> objects;
    private OnLoadListener onLoadListener;
    private boolean paginationEnabled;
    /**
     * True from the moment a page is requested until hideLoadingItem runs; while it is set,
     * scrolling asks for nothing more.
     */
    private boolean loading;
    private int loadingSpanSize = 1;

    public AdapterBase(ArrayList<Object> objects, Context context) {
        this(objects, context, null);
    }

    public AdapterBase(ArrayList<Object> objects, Context context, OnLoadListener onLoadListener) {
        this.objects = objects;
        this.onLoadListener = onLoadListener;
    }

    protected abstract RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType);

    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        Object item = objects.get(position);
        if (item instanceof LoadingItem) {
            return TYPE_LOADING;
        }
        if (item instanceof BannerItem) {
            // Any banner type other than -2 is reported as -3, so only those two banner view types
            // exist.
            return ((BannerItem) item).getType() == -2 ? -2 : -3;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new PlainHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false));
        }
        // Each banner holder gets a new AdView that fills the width; its ad unit is set when the
        // holder is bound.
        if (viewType == -2 || viewType == -3) {
            AdView adView = new AdView(parent.getContext());
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PlainHolder(adView);
        }
        return onCreateCustomViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = objects.get(position);
        if (item instanceof BannerItem) {
            AdView adView = (AdView) holder.itemView;
            adView.setAdUnitId(((BannerItem) item).getAdUnitId());
            adView.loadAd(new AdRequest.Builder().build());
        } else if (!(item instanceof LoadingItem)) {
            onBindCustomViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public void setPaginationEnabled(boolean paginationEnabled) {
        this.paginationEnabled = paginationEnabled;
    }

    /**
     * Asks the listener for the next page when the list is scrolled to its last row.
     */
    public void setPaginationListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // Upward scrolls, an empty list and layout managers that are not linear never
                // trigger a request; a GridLayoutManager passes, because it extends
                // LinearLayoutManager.
                if (!paginationEnabled || loading || onLoadListener == null || dy < 0 || getItemCount() == 0
                        || !(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                // With 24 rows, a last visible index of 23 triggers the request.
                if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    // The argument is the row count, including banner and loading rows;
                    // ActivityNewsList ignores it and sends its news count instead.
                    onLoadListener.makeRequest(getItemCount());
                    // The loading row is added in a posted runnable because RecyclerView does not
                    // allow adapter changes inside a scroll callback. If the answer has already
                    // arrived, loading is false and no row is added.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loading) {
                                addItem(new LoadingItem(), getItemCount());
                            }
                        }
                    });
                }
            }
        });
    }

    public void hideLoadingItem() {
        loading = false;
        // Walks backwards so that removing index i does not shift entries still to be checked, and
        // removes every loading row, not just the last one.
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i) instanceof LoadingItem) {
                objects.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void removeAllItems() {
        objects.clear();
        notifyDataSetChanged();
    }

    public void addItem(Object item, int position) {
        // Position must be between 0 and the current size, or the list throws.
        objects.add(position, item);
        notifyItemInserted(position);
    }

    public int getAdCount() {
        return count(BannerItem.class);
    }

    public int getHaberCount() {
        // Counts Manset objects only, skipping loading and banner rows.
        return count(Manset.class);
    }

    private int count(Class<?> type) {
        int count = 0;
        for (Object item : objects) {
            if (type.isInstance(item)) {
                count++;
            }
        }
        return count;
    }

    public void addBannerItem(int position, int type, String adUnitId) {
        // A position past the end is clamped, so position 10 in a 6-item list appends at index 6.
        addItem(new BannerItem(type, adUnitId), Math.min(position, objects.size()));
    }

    /**
     * In a grid, the loading and banner rows take this many columns.
     */
    public void setLoadingSpanSize(int spanSize) {
        loadingSpanSize = spanSize;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only when the grid manager is already set at attach time,
        // so the layout manager has to be set before the adapter.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Type-1 rows take one column; with a span size of 2 in a two-column grid,
                    // loading and banner rows take the full width.
                    return getItemViewType(position) == 1 ? 1 : loadingSpanSize;
                }
            });
        }
    }

    public interface OnLoadListener {
        void makeRequest(int page);
    }

    public static class LoadingItem {
    }

    public static class BannerItem {
        private final int type;
        private final String adUnitId;

        public BannerItem(int type, String adUnitId) {
            this.type = type;
            this.adUnitId = adUnitId;
        }

        public int getType() {
            return type;
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View itemView) {
            super(itemView);
        }
    }
}
