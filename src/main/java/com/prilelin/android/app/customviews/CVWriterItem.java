/*
 * Inflates a writer row layout with a circular image and binds a Writer to it. The category name
 * becomes the title. The category image loads through Glide with a placeholder, and a check mark
 * is shown when the writer is selected. Clicks on the inner foreground layout pass the bound
 * writer to the listener given to setData. As in the other item views, only the two-argument
 * constructor inflates the layout and finds the child views.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Writer;

import de.hdodenhof.circleimageview.CircleImageView;

public class CVWriterItem extends ForegroundLinearLayout{

    public MobilliumTextView tvTitle;
    public CircleImageView ivNews;
    public ImageView ivChecked;
    public ForegroundLinearLayout llForeground;

    Writer currentData = null;
    Context mContext;
    OnWriterItemClickListener onWriterItemClickListener;

    public interface OnWriterItemClickListener{
        public void onWriterClick(Writer writer);
    }

    public CVWriterItem(Context context) {
        super(context);
    }

    public CVWriterItem(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mContext = context;
        init();
    }

    public void init(){
        LayoutInflater.from(mContext).inflate(R.layout.customview_writers, this);

        tvTitle = findViewById(R.id.tvTitle);
        ivNews = findViewById(R.id.ivNews);
        ivChecked = findViewById(R.id.ivChecked);
        llForeground = findViewById(R.id.llForeground);

        // The drawable is set as the inner layout's foreground, so it is drawn over the row
        // content.
        llForeground.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.flat_button_dark));
    }

    public void setData(final Writer writer, final OnWriterItemClickListener onArticleClickListener){
        currentData = writer;
        this.onWriterItemClickListener = onArticleClickListener;

        tvTitle.setText(writer.getArticle_cat_name());

        // dontAnimate turns off Glide's default crossfade, so the image is set directly. When the
        // image string is null or empty, nothing runs, and the view keeps whatever it showed
        // before.
        if(!TextUtils.isEmpty(writer.getArticle_cat_image()))
            Glide.with(getContext())
                    .load(writer.getArticle_cat_image())
                    .placeholder(R.drawable.img_placeholder)
                    .dontAnimate()
                    .into(ivNews);

        // This only makes the check visible. When isSelected is false, the visibility stays as the
        // layout or an earlier call left it.
        if(writer.isSelected())
            ivChecked.setVisibility(VISIBLE);

        llForeground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls the listener passed as a parameter and the writer captured at bind
                // time, not the stored fields.
                onArticleClickListener.onWriterClick(writer);
            }
        });
    }

}
