/*
 * Shows one slider item as an image with its headline; the item is a Manset read from a JSON
 * string argument under "data". When the headline is present, a tap made while the host is
 * ActivityMain raises the "CounterAD" counter in shared preferences and hands the item to the
 * activity's onPagerClicked. Any exception while binding is printed, and the view is returned as
 * far as it was bound.
 */
package com.prilelin.android.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.R;
import com.prilelin.android.app.activity.ActivityMain;
import com.prilelin.android.app.customviews.ForegroundLinearLayout;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.models.Manset;

public class PagerFragment extends Fragment {
    MobilliumTextView tvTitle;
    ImageView ivSlider;
    Manset manset;
    RelativeLayout rlContainer;
    public ForegroundLinearLayout llForeground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        Bundle bundle = getArguments();

        try {
            Gson gson = ApplicationClass.getGson();
            // The item arrives as JSON, not as a parcelable; a missing or unparseable value ends
            // in the catch below.
            manset = gson.fromJson(bundle.getString("data"), Manset.class);
            rlContainer = (RelativeLayout) rootView.findViewById(R.id.rlContainer);
            tvTitle = (MobilliumTextView) rootView.findViewById(R.id.tvTitle);
            ivSlider = (ImageView) rootView.findViewById(R.id.ivSlider);
            llForeground= (ForegroundLinearLayout) rootView.findViewById(R.id.llForeground);
            llForeground.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.flat_button_dark));


            if(!TextUtils.isEmpty(manset.getHeadline())){
                llForeground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() instanceof ActivityMain){
                            // The counter is read, raised by one and written back on each tap,
                            // e.g. 4 becomes 5; apply saves it asynchronously.
                            int currentVal = ApplicationClass.getmSharedPrefs().getInt("CounterAD",0)+1;
                            ApplicationClass.getmPrefsEditor().putInt("CounterAD",currentVal).apply();
                            ((ActivityMain)getActivity()).onPagerClicked(manset);

                        }
                    }
                });
            }
            if(!TextUtils.isEmpty(manset.getImageurl())){
                // The placeholder shows until the image loads; with no URL the view keeps its
                // layout content.
                Glide.with(getContext())
                        .load(manset.getImageurl())
                        .placeholder(R.drawable.img_placeholder_slider)
                        .into(ivSlider);
            }
            tvTitle.setText(manset.getHeadline());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }


    /**
     * Replaces only the field: the title and image stay as bound, but the click listener reads the
     * field, so later taps pass the new item.
     */
    public void refreshData(Manset manset){
        this.manset = manset;
    }

}
