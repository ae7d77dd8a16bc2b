/*
 * Comment list adapter. AdapterBase keeps the loading and banner rows and the paging, and this
 * class only inflates row_comment_items and fills each comment row with the Comment at its
 * position.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVCommentItem;
import com.prilelin.android.app.models.Comment;

import java.util.ArrayList;

public class AdapterCommentList extends AdapterBase {
    /**
     * The same list the base class holds, so positions line up with the base's rows.
     */
    private ArrayList<Object> objects;

    public AdapterCommentList(ArrayList<Object> objects, Context context, OnLoadListener onLoadListener) {
        super(objects, context, onLoadListener);
        this.objects = objects;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_items, parent, false);
        return new CommentObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindCustomViewHolder(holder, position);
        ((CommentObjectHolder) holder).cvCommentItem.setData((Comment) objects.get(position));
    }

    public static class CommentObjectHolder extends RecyclerView.ViewHolder {

        CVCommentItem cvCommentItem;

        public CommentObjectHolder(View itemView) {
            super(itemView);
            cvCommentItem = (CVCommentItem) itemView.findViewById(R.id.cvComment);
        }
    }
}
