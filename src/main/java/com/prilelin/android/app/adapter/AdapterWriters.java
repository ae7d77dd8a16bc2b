/*
 * Shows Writer entries in recycler rows built around CVWriterItem and relays a row tap to the
 * hosting context through OnWritersClickedListener. getItemViewType sets LoadingItem entries apart
 * from the other entries. Binding casts each bound entry to Writer. The list reference is held by
 * both this class and AdapterBase.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVWriterItem;
import com.prilelin.android.app.models.Writer;

import java.util.ArrayList;

public class AdapterWriters extends AdapterBase {

    private ArrayList<Object> objects;
    private Context context;
    private OnWritersClickedListener onWritersClickedListener;

    /**
     * A single listener is shared by all rows; it passes the tapped Writer on to the listener
     * taken from the context.
     */
    CVWriterItem.OnWriterItemClickListener onWriterItemClickListener = new CVWriterItem.OnWriterItemClickListener() {
        @Override
        public void onWriterClick(Writer writer) {
            onWritersClickedListener.onWriterClicked(writer);
        }
    };

    public AdapterWriters(ArrayList<Object> objects, Context context) {
        super(objects, context);
        this.objects = objects;
        this.context = context;
        // The context must implement OnWritersClickedListener, or this cast throws
        // ClassCastException.
        this.onWritersClickedListener = (OnWritersClickedListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_yazarlar, parent, false);
        return new WritersObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below assumes every entry that reaches binding is a Writer.
        super.onBindCustomViewHolder(holder, position);
        ((WritersObjectHolder) holder).cvWriterItem.setData(
                (Writer) objects.get(position),
                onWriterItemClickListener
        );
    }

    @Override
    public int getItemViewType(int position) {
        // LoadingItem entries get type -1 and all others get 1. For example, a list of Writer,
        // Writer, LoadingItem gives types 1, 1, -1.
        return objects.get(position) instanceof LoadingItem ? -1 : 1;
    }


    public static class WritersObjectHolder extends RecyclerView.ViewHolder {

        CVWriterItem cvWriterItem;

        public WritersObjectHolder(View itemView) {
            super(itemView);
            cvWriterItem = (CVWriterItem) itemView.findViewById(R.id.cvWriterItem);
        }
    }

    public interface OnWritersClickedListener {
        public void onWriterClicked(Writer writer);
    }

}
