/*
 * Feeds a recycler list in which each Manset entry is shown as a CVNewsItem card, and a card click
 * is forwarded to the hosting context. getItemViewType sorts entries into view types.
 * onBindCustomViewHolder fills cards only for Manset entries. The list reference is shared with
 * AdapterBase, and the load listener is passed straight through to it.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVNewsItem;
import com.prilelin.android.app.models.Manset;

import java.util.ArrayList;

public class AdapterMainList extends AdapterBase {

    private ArrayList<Object> objects;
    private Context context;
    private OnNewsItemClickedListener onNewsItemClickedListener;

    /**
     * One listener is shared by all cards; it relays the clicked Manset to the listener taken from
     * the context.
     */
    CVNewsItem.OnItemClickListener onItemClickListener = new CVNewsItem.OnItemClickListener() {
        @Override
        public void onClick(Manset manset) {
            onNewsItemClickedListener.onClicked(manset);
        }
    };

    public AdapterMainList(ArrayList<Object> objects, Context context, OnLoadListener onLoadListener) {
        super(objects, context, onLoadListener);
        this.objects = objects;
        this.context = context;
        // Throws ClassCastException at construction if the context does not implement
        // OnNewsItemClickedListener.
        this.onNewsItemClickedListener = (OnNewsItemClickedListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card_items, parent, false);

        return new CardObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindCustomViewHolder(holder, position);

        // The instanceof check keeps entries of other types from being cast to Manset.
        if (objects.get(position) instanceof Manset) {
            ((CardObjectHolder) holder).cvNewsItem.setData(
                    (Manset) objects.get(position),
                    onItemClickListener
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for a LoadingItem, -2 for a BannerItem whose getType() is -2, -3 for any
        // other BannerItem, and 1 for everything else. For example, a BannerItem with type 5 gives
        // -3, and a Manset gives 1.
        return objects.get(position) instanceof LoadingItem ? -1 : (
                objects.get(position) instanceof BannerItem ? (((BannerItem) objects.get(position)).getType() == -2 ? -2 : -3) : 1);
    }


    public static class CardObjectHolder extends RecyclerView.ViewHolder {

        CVNewsItem cvNewsItem;

        public CardObjectHolder(View itemView) {
            super(itemView);
            cvNewsItem = (CVNewsItem) itemView.findViewById(R.id.cvNews);
        }
    }

    public interface OnNewsItemClickedListener {
        public void onClicked(Manset manset);
    }


}
