/*
 * Shows one slider item, read from a JSON string argument under "dataV", with its image and
 * headline like PagerFragment. Here a tap opens the item's spot value as a link in whichever app
 * handles ACTION_VIEW. The link is read once at creation. The click is wired only when both the
 * headline and the link are non-empty, and it acts only when the host is ActivityMain. Binding
 * errors are printed, and the partly bound view is still returned.
 */
package com.prilelin.android.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class PagerVitrinovaFragment extends Fragment {

    MobilliumTextView tvTitle;
    ImageView ivSlider;
    Manset manset;
    RelativeLayout rlContainer;
    public ForegroundLinearLayout llForeground;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View homeViewFrag = inflater.inflate(R.layout.fragment_one, container, false);
        Bundle bundle = getArguments();

        try {
            Gson gson = ApplicationClass.getGson();
            manset = gson.fromJson(bundle.getString("dataV"), Manset.class);
            rlContainer = (RelativeLayout) homeViewFrag.findViewById(R.id.rlContainer);
            tvTitle = (MobilliumTextView) homeViewFrag.findViewById(R.id.tvTitle);
            ivSlider = (ImageView) homeViewFrag.findViewById(R.id.ivSlider);
            llForeground= (ForegroundLinearLayout) homeViewFrag.findViewById(R.id.llForeground);
            llForeground.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.flat_button_dark));
            // Here the spot field holds a URL, not article text; it is final so the listener keeps
            // this value.
            final String url = manset.getSpot();


            if(!TextUtils.isEmpty(manset.getHeadline()) && !TextUtils.isEmpty(url)){
                llForeground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside ActivityMain the tap does nothing.
                        if(getActivity() instanceof ActivityMain){

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // Uri.parse accepts any string; the system chooses the handling app
                            // from the link's scheme.
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }
                });
            }
            if(!TextUtils.isEmpty(manset.getImageurl())){
                // Uses a different placeholder image from the one in PagerFragment.
                Glide.with(getContext())
                        .load(manset.getImageurl())
                        .placeholder(R.drawable.img_vitrinova_placeholder)
                        .into(ivSlider);
            }
            tvTitle.setText(manset.getHeadline());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return homeViewFrag;
    }
}
