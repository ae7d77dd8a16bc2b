/*
 * Square photo cell that loads a PhotoModel image behind a spinner and reports taps with the bound
 * photo. init is called from the attribute constructor; it inflates the layout and adds a
 * pressed-state foreground to the parent layout. setData shows the spinner, starts a Glide load
 * whose target hides the spinner on success or failure, and installs a click handler. onMeasure
 * makes the height match the width the parent gives.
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
import com.prilelin.android.app.models.PhotoModel;

public class CVGalleryPhotoItem extends LinearLayout {

    private static final double WIDTH_RATIO = 1.0;
    private static final double HEIGHT_RATIO = 1.0;
    private ImageView ivGallery;
    private ProgressBar progressBar;
    private ForegroundLinearLayout llParent;
    Context mContext;
    private OnItemClickListener onItemClickListener;
    private PhotoModel currentData = null;

    public CVGalleryPhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public CVGalleryPhotoItem(Context context) {
        super(context);

    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.customview_gallery_photo_item, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ivGallery = (ImageView) findViewById(R.id.ivGallery);
        llParent = (ForegroundLinearLayout) findViewById(R.id.llParent);
        llParent.setForeground(ContextCompat.getDrawable(mContext, R.drawable.flat_button_dark));
    }

    public void setData(final PhotoModel photoModel,final OnItemClickListener  onItemClickListener) {
        this.currentData = photoModel;
        this.onItemClickListener = onItemClickListener;

        // The spinner is reset to visible and indeterminate on each bind, since a previous load on
        // this recycled cell will have hidden it.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        // MULTIPLY tints the spinner's drawable with the grey color resource.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(),R.color.grey),
                PorterDuff.Mode.MULTIPLY);

        // On failure Glide shows img_logo_toolbar in ivGallery, and onLoadFailed below still hides
        // the spinner.
        Glide.with(getContext())
                .load(photoModel.getImage()).error(R.drawable.img_logo_toolbar).into(new GlideDrawableImageViewTarget(ivGallery) {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                // super puts the loaded drawable into ivGallery before the spinner is removed.
                super.onResourceReady(drawable, anim);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
            }
        });;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads currentData at tap time rather than the captured parameter, so the
                // listener gets the photo bound most recently.
                onItemClickListener.onGalleryPhotoItemClick(currentData);
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // The height comes from the width spec's size, scaled by HEIGHT_RATIO and forced to
        // EXACTLY. With a width of 320 px and a ratio of 1.0, the cell is measured 320 by 320,
        // whatever height the parent offered.
        heightSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightSpec = (int) (HEIGHT_RATIO * heightSpec);

        int newHeightSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
        // The width spec passes through unchanged, so only the height is overridden.
        super.onMeasure(widthMeasureSpec, newHeightSpec);

    }
    public interface OnItemClickListener {
        public void onGalleryPhotoItemClick(PhotoModel photoModel);
    }
}
