/*
 * Gallery grid cell showing a thumbnail, a caption and, for one gallery type, a play icon, with a
 * progress bar while the thumbnail loads. init is reached through the attribute constructor. It
 * inflates the layout, finds the child views and adds a pressed-state foreground to the parent
 * layout. setData resets the icon and progress state on every call and starts a Glide load into a
 * custom target that hides the bar when loading ends either way. It also sets the cell's click
 * handler to report the bound Gallery.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.Gallery;

public class CVGalleryItem extends LinearLayout {

    public ImageView ivGallery;
    public ImageView ivPlayIcon;
    public MobilliumTextView tvTitle;
    private ProgressBar progressBar;
    private ForegroundLinearLayout llParent;
    Context mContext;
    OnItemClickListener onItemClickListener;
    Gallery currentData = null;

    public CVGalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CVGalleryItem(Context context) {
        super(context);

    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.customview_gallery_item, this);

        tvTitle = (MobilliumTextView) findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        ivPlayIcon = (ImageView) findViewById(R.id.ivPlayIcon);
        llParent = (ForegroundLinearLayout) findViewById(R.id.llParent);
        llParent.setForeground(ContextCompat.getDrawable(mContext, R.drawable.flat_button_dark));
    }

    public void setData(final Gallery  gallery, final OnItemClickListener   onItemClickListener) {
        this.currentData = gallery;
        this.onItemClickListener = onItemClickListener;

        // Type 9 shows the play icon and any other type hides it. Both branches are needed because
        // a recycled cell may still show the icon from its previous data.
        if (gallery.getType() == 9){
            ivPlayIcon.setVisibility(VISIBLE);
        }else {
            ivPlayIcon.setVisibility(GONE);
        }

        tvTitle.setText(gallery.getDesc());
        // The bar is made indeterminate and visible before each load, because an earlier load on
        // this cell will have hidden it.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        // MULTIPLY tints the spinner's drawable with the grey color resource.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(),R.color.grey),
                PorterDuff.Mode.MULTIPLY);

        Glide.with(getContext())
                .load(gallery.getTumb()).into(new GlideDrawableImageViewTarget(ivGallery) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                // Calling super first lets the Glide target put the drawable into ivGallery before
                // the spinner is hidden.
                super.onResourceReady(drawable, anim);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The spinner is hidden on failure too, so a thumbnail that fails to load does not
                // leave the bar spinning.
                super.onLoadFailed(e, errorDrawable);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }
        });;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the Gallery captured for this call, and each setData
                // replaces the handler.
                onItemClickListener.onGalleryItemClick(gallery);
            }
        });

    }

    public interface OnItemClickListener {
        public void onGalleryItemClick(Gallery gallery);
    }
}
