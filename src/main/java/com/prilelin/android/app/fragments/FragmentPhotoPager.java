/*
 * A ViewPager whose adapter builds each page as a bare ImageView and lets Glide load the url at
 * that index with a placeholder. Pages are added to and removed from the pager directly, and the
 * ImageView itself serves as the page key.
 */
package com.prilelin.android.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilelin.android.app.R;

import java.util.ArrayList;

/**
 * Shows the pictures whose urls it gets under "url" full screen, one a page, starting at "pos".
 */
public class FragmentPhotoPager extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_pager, container, false);
        final ArrayList<String> urls = getArguments().getStringArrayList("url");
        ViewPager pager = (ViewPager) view.findViewById(R.id.photoPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing "url" list gives zero pages instead of failing.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // instantiateItem returns the ImageView, so the page and its key are the same
                // object.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide.with on this fragment ties the load to the fragment's lifecycle, so it
                // stops when the fragment does.
                Glide.with(FragmentPhotoPager.this).load(urls.get(position)).placeholder(R.drawable.img_placeholder).into(imageView);
                parent.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // Set after the adapter; ViewPager clamps a position past the last page to the last one.
        pager.setCurrentItem(getArguments().getInt("pos", 0));
        return view;
    }
}
