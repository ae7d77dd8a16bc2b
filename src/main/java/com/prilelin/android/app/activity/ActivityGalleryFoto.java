/*
 * Shows the images of one photo gallery, passed in the "data" extra, as a three-column grid;
 * nothing is fetched from the network. onCreate reads the gallery before building the views,
 * because createViews writes its name into the header and showImages reads its image list. Tapping
 * an image opens FragmentPhotoPager on top of the grid at that image's position, and the back
 * button closes the pager before it closes the screen.
 */
package com.prilelin.android.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterGalleryPhotoList;
import com.prilelin.android.app.customviews.CVGalleryPhotoItem;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.fragments.FragmentPhotoPager;
import com.prilelin.android.app.models.Gallery;
import com.prilelin.android.app.models.PhotoModel;

import java.util.ArrayList;

public class ActivityGalleryFoto extends BaseActivity implements AdapterBase.OnLoadListener, CVGalleryPhotoItem.OnItemClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MobilliumTextView tvPhotoGalleryDetail;

    private ArrayList<Object> galleryArrayList = new ArrayList<Object>();
    private AdapterGalleryPhotoList adapterGalleryList;
    private RecyclerView.LayoutManager layoutManager;
    private int currentType = 8;
    private Gallery galleryObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_photo_list);
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without this extra galleryObject stays null, and createViews then fails when it
            // reads the name, so callers must always supply it.
            galleryObject = bundle.getParcelable("data");
        }
        createCallBacks();
        createViews();
        createToolbar();
        // showImages must follow createViews, which looks up the recyclerView that showImages
        // fills.
        showImages();

    }

    @Override
    protected void createViews() {
        super.createViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvPhotoGalleryDetail = (MobilliumTextView) findViewById(R.id.tvPhotoGalleryDetail);

        tvPhotoGalleryDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mansetler,0, 0,0);
        tvPhotoGalleryDetail.setText(galleryObject.getName());

        AdView myAdView = (AdView)findViewById(R.id.publisherAdView);
        AdRequest publisherAdRequest = new AdRequest.Builder().build();
        myAdView.loadAd(publisherAdRequest);

    }

    private void createToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationClass.restartApp();
            }
        });
    }

    @Override
    protected void createCallBacks() {
        super.createCallBacks();

    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    /**
     * This method is left empty because showImages disables pagination; the whole image list
     * already arrived in the extra.
     */
    @Override
    public void makeRequest(int page) {

    }

    private void showImages() {

        if (adapterGalleryList == null) {
            adapterGalleryList = new AdapterGalleryPhotoList(galleryArrayList, this);
            adapterGalleryList.setPaginationEnabled(false);
            layoutManager = new GridLayoutManager(ActivityGalleryFoto.this, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapterGalleryList);
            ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        }

        // Every image is appended at the end in list order, and an empty list leaves the grid
        // empty.
        for(int i = 0; i < galleryObject.getImages().getImageList().size(); i++)
        {
            adapterGalleryList.addItem( galleryObject.getImages().getImageList().get(i), adapterGalleryList.getItemCount());
        }

        recyclerView.stopScroll();
        recyclerView.stopNestedScroll();

    }

    @Override
    public void onGalleryPhotoItemClick(PhotoModel model) {

        FragmentPhotoPager photoPager = new FragmentPhotoPager();
        Bundle bundle = new Bundle();

        // The pager gets the URL list from getImage() and the clicked model's position. That
        // position must index this same list for the right photo to show first.
        bundle.putStringArrayList("url",galleryObject.getImages().getImage());
        bundle.putInt("pos",model.getPosition());

        photoPager.setArguments(bundle);

        // The pager is added over rlContainer rather than replacing it, so the grid stays
        // underneath, and the back stack entry lets onBackPressed remove only the pager.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rlContainer, photoPager, "comments")
                .addToBackStack(null) // Name can be null
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // While a pager is open, the first back press pops it. The screen finishes with the
        // reverse slide only when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        else {
            finish();
            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
        }
    }
}
