/*
 * Article list adapter. AdapterBase handles the loading and banner rows and calls back here only
 * for article rows, which are inflated from row_article_items and filled with the Article at their
 * position. An article tap goes from CVArticleItem through onArticleClickListener to the context.
 */
package com.prilelin.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelin.android.app.R;
import com.prilelin.android.app.customviews.CVArticleItem;
import com.prilelin.android.app.models.Article;

import java.util.ArrayList;

public class AdapterArticleList extends AdapterBase {

    /**
     * The same list AdapterBase holds, so positions here match the rows the base class reports.
     */
    private ArrayList<Object> objects;
    private OnArticlesItemClickedListener onArticlesItemClickedListener;

    CVArticleItem.OnArticleClickListener onArticleClickListener = new CVArticleItem.OnArticleClickListener() {
        @Override
        public void onArticleClick(Article article) {
            onArticlesItemClickedListener.onArticleClicked(article);
        }
    };

    public AdapterArticleList(ArrayList<Object> objects, Context context, OnLoadListener onLoadListener) {
        super(objects, context, onLoadListener);
        this.objects = objects;
        // A context that does not implement the listener fails here with a ClassCastException,
        // rather than at the first tap.
        this.onArticlesItemClickedListener = (OnArticlesItemClickedListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_article_items, parent, false);
        return new ArticleObjectHolder(view);
    }

    @Override
    protected void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only rows of type 1 reach here, so the item at this position is expected to be an
        // Article.
        super.onBindCustomViewHolder(holder, position);
        ((ArticleObjectHolder) holder).cvArticleItem.setData((Article) objects.get(position), onArticleClickListener);
    }

    public static class ArticleObjectHolder extends RecyclerView.ViewHolder {

        CVArticleItem cvArticleItem;

        public ArticleObjectHolder(View itemView) {
            super(itemView);
            cvArticleItem = (CVArticleItem) itemView.findViewById(R.id.cvArticle);
        }
    }

    public interface OnArticlesItemClickedListener {
        public void onArticleClicked(Article article);
    }
}
