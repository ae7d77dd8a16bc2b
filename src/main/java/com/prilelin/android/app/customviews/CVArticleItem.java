/*
 * Card-style row that shows an article's author, headline and optional round image, and reports
 * taps with the bound Article. init inflates the layout and caches the child views; it runs from
 * the attribute constructor only, so setData relies on that constructor having been used. setData
 * can be called again on the same view, and each call replaces the text, the image and the click
 * handler.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Article;

import de.hdodenhof.circleimageview.CircleImageView;

public class CVArticleItem extends ForegroundLinearLayout {

    public CircleImageView ivNews;
    public MobilliumTextView tvTitle;
    public MobilliumTextView tvContent;
    public CardView cardView;
    public ForegroundLinearLayout llForeground;
    Context mContext;
    OnArticleClickListener onArticleClickListener;
    Article currentData = null;

    public CVArticleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CVArticleItem(Context context) {
        super(context);

    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.customview_article_item, this);

        cardView = (CardView) findViewById(R.id.cardView);
        tvTitle = (MobilliumTextView) findViewById(R.id.tvTitle);
        tvContent = (MobilliumTextView) findViewById(R.id.tvContent);
        ivNews = (CircleImageView) findViewById(R.id.ivNews);
        ivNews = (CircleImageView) findViewById(R.id.ivNews);
        llForeground = (ForegroundLinearLayout) findViewById(R.id.llForeground);
        // The pressed-state drawable goes on llForeground, which is also the view that receives
        // clicks in setData.
        llForeground.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.flat_button_dark));
    }

    public void setData(final Article article, final OnArticleClickListener onArticleClickListener) {
        this.currentData = article;
        this.onArticleClickListener = onArticleClickListener;
        tvTitle.setText(article.getAuthor());
        tvContent.setText(article.getHeadline());

        // An empty or null URL makes Glide clear the image view and cancel any earlier load into
        // it. Without this, a reused row could keep the previous article's picture.
        if (!TextUtils.isEmpty(article.getImageurl())) {
            Glide.with(getContext())
                    .load(article.getImageurl()).placeholder(R.drawable.img_placeholder).dontAnimate().into(ivNews);
        } else {
            Glide.clear(ivNews);
        }

        // A new listener is set on every call, so a tap reports the article from the latest
        // setData.
        llForeground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onArticleClickListener.onArticleClick(article);
            }
        });

    }

    public interface OnArticleClickListener {
        public void onArticleClick(Article article);
    }
}
