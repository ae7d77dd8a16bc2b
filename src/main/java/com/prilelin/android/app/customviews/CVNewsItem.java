/*
 * Inflates a news card layout into itself and binds a Manset item to it: headline and spot text go
 * to the two text views, and the image URL goes to Glide, or the image is cleared when there is
 * none. The click handler is on the inner foreground layout. Each click first raises a counter in
 * the app's shared preferences and then passes the bound item to the caller's listener. Only the
 * two-argument constructor inflates the layout and looks up the child views, and setData relies on
 * those views.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Manset;

public class CVNewsItem extends ForegroundLinearLayout{

    public CardView cardView;
    public MobilliumTextView tvTitle, tvContent;
    public ImageView ivNews;
    public ForegroundLinearLayout llForeground;

    Manset currentData = null;
    Context mContext;
    OnItemClickListener onItemClickListener;

    /**
     * Receives the Manset that was passed to setData when the click handler was installed.
     */
    public interface OnItemClickListener{
        public void onClick(Manset manset);
    }

    public CVNewsItem(Context context) {
        super(context);
    }

    public CVNewsItem(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mContext = context;
        init();
    }

    public void init(){
        // Inflating with this as root attaches the layout's views to this view, which is why
        // findViewById below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.customview_news_item, this);

        cardView = findViewById(R.id.cardView);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        ivNews = findViewById(R.id.ivNews);
        llForeground = findViewById(R.id.llForeground);

        // The drawable is set as the inner layout's foreground, so it is drawn over the card
        // content rather than behind it.
        llForeground.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.flat_button_dark));
    }

    public void setData(final Manset manset, final OnItemClickListener onItemClickListener){
        currentData = manset;
        this.onItemClickListener = onItemClickListener;

        tvTitle.setText(manset.getHeadline());
        tvContent.setText(manset.getSpotHtml());

        // TextUtils.isEmpty is true for both null and "", so either case clears the image instead
        // of loading it. Glide.clear also cancels a pending load, so a reused view does not keep
        // the previous item's picture.
        if(!TextUtils.isEmpty(manset.getImageurl()))
            Glide.with(getContext())
                    .load(manset.getImageurl())
                    .placeholder(R.drawable.img_placeholder)
                    .into(ivNews);
        else
            Glide.clear(ivNews);

        // Each setData call replaces the handler. The anonymous class captures the manset
        // argument, not the currentData field.
        llForeground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value defaults to 0 when the key is missing, so the first click stores 1.
                // apply() writes the new value asynchronously.
                int currentVal = ApplicationClass.getmSharedPrefs().getInt("CounterAD", 0) + 1;
                ApplicationClass.getmPrefsEditor().putInt("CounterAD", currentVal).apply();

                onItemClickListener.onClick(manset);
            }
        });
    }

}
