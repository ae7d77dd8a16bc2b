/*
 * Drawer menu row that shows a title and an icon and forwards taps with the bound DrawerItem. The
 * attribute constructor inflates the layout and puts a pressed-state foreground on the whole row.
 * setData then fills the title, loads the icon and installs a click handler that calls the given
 * listener.
 */
package com.prilelin.android.app.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilelin.android.app.R;
import com.prilelin.android.app.models.DrawerItem;

public class CVDrawerItem extends ForegroundLinearLayout {

    public MobilliumTextView tvTitle;
    public ImageView ivDrawer;
    OnItemClickListener onItemClickListener;
    Context mContext;
    DrawerItem currentData = null;

    public CVDrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CVDrawerItem(Context context) {
        super(context);

    }

    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.customview_drawer_item, this);
        tvTitle = (MobilliumTextView)findViewById(R.id.tvTitle);
        ivDrawer = (ImageView)findViewById(R.id.ivDrawer);
        this.setForeground(ContextCompat.getDrawable(mContext, R.drawable.flat_button_dark));
    }

    public void setData(final DrawerItem item,final OnItemClickListener  onItemClickListener) {
        this.currentData = item;
        this.onItemClickListener = onItemClickListener;

        tvTitle.setText(item.getTitle());
        // The icon is loaded by drawable resource id through Glide rather than set directly on the
        // image view.
        Glide.with(getContext())
                .load(item.getDrawableId())
                .into(ivDrawer);

        // The listener is set on the row itself, so a tap anywhere on the item triggers it, and
        // each call replaces the previous handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onDrawerItemClick(item);
            }
        });

    }

    public interface OnItemClickListener {
        public void onDrawerItemClick(DrawerItem item);
    }
}
