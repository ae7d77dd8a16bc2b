/*
 * Displays one comment's name, message and date stamp in text views inside a card. init inflates
 * the layout and looks up the views, and only the attribute constructor calls it. setData copies
 * the three fields from the Comment as given, with no date formatting.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Comment;

/**
 * Atılan yorum
 */
public class CVCommentItem extends LinearLayout {

    public ImageView ivComment;
    public MobilliumTextView tvTitle;
    public MobilliumTextView tvDate;
    public MobilliumTextView tvContent;
    public CardView cardView;
    Context mContext;
    Comment currentData = null;

    public CVCommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CVCommentItem(Context context) {
        super(context);

    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.customview_comment_item, this);

        cardView = (CardView) findViewById(R.id.cardView);
        tvTitle = (MobilliumTextView) findViewById(R.id.tvTitle);
        tvContent = (MobilliumTextView) findViewById(R.id.tvContent);
        tvDate = (MobilliumTextView) findViewById(R.id.tvDate);
        ivComment = (ImageView) findViewById(R.id.ivComment);
    }

    /**
     * Each call overwrites all three texts, so a reused view keeps nothing from its previous
     * comment. The image view found in init is not touched here.
     */
    public void setData(final Comment mainCommentArray) {
        this.currentData = mainCommentArray;
        tvTitle.setText(mainCommentArray.getComment_name());
        tvContent.setText(mainCommentArray.getComment_message());
        tvDate.setText(mainCommentArray.getComment_datestamp());
    }
}
