/*
 * Shows a two-column grid of photo or video galleries fetched from the web service, choosing the
 * endpoint from the "type" extra. onCreate builds the views and toolbar, then requests the first
 * page. The response callback creates the adapter lazily, appends the items, adds a banner on the
 * first page and switches pagination on or off. When the adapter asks for more through
 * makeRequest, the next request is offset by the gallery items already shown. Tapping an item
 * opens ActivityGalleryFoto for photo galleries and ActivityGalleryVideo for everything else.
 */
package com.prilelin.android.app.activity;

import android.content.Intent;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterGalleryList;
import com.prilelin.android.app.customviews.CVGalleryItem;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.models.Gallery;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityGallery extends BaseActivity implements AdapterBase.OnLoadListener, CVGalleryItem.OnItemClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MobilliumTextView tvCategory;
    /**
     * This list is handed to the adapter when the adapter is created. It is typed Object so that
     * it is not limited to Gallery entries, and makeRequest subtracts the adapter's ad count from
     * its size.
     */
    private ArrayList<Object> galleryArrayList = new ArrayList<Object>();
    private AdapterGalleryList adapterGalleryList;
    private RecyclerView.LayoutManager layoutManager;
    // 8 = photo gallery, 9 = video gallery
    private int currentType = 8;
    /**
     * Only the first request carries this text, because the first response sets it to null and
     * every later page load passes null instead.
     */
    private String loadingText = "Yükleniyor...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without a "type" extra, or with no extras at all, the screen stays a photo gallery
            // (8).
            currentType = bundle.getInt("type", 8);
        }
        // createViews must run before makeNewsRequest and setTextHeader, because the response
        // callback uses recyclerView and the header uses tvCategory.
        createCallBacks();
        createViews();
        createToolbar();
        setListeners();
        makeNewsRequest(0);
        setTextHeader();
    }

    @Override
    protected void createViews() {
        super.createViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvCategory = (MobilliumTextView) findViewById(R.id.tvCategory);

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

    @Override
    public void makeRequest(int page) {
        // The next offset is the number of shown entries minus the adapter's ad count, so ads do
        // not shift it. With 25 entries and an ad count of 1, the request asks for pagination=24.
        // The page value the adapter passes in is not used.
        int limit = galleryArrayList.size();
        if(adapterGalleryList != null)
        {
            limit = galleryArrayList.size() - adapterGalleryList.getAdCount();
        }
        makeNewsRequest(limit);
    }


    /**
     * The page argument becomes the pagination query value. A value of 0 marks the first load,
     * which is the only load that gets a banner.
     */
    private void makeNewsRequest(final int page) {
        // "galeri" is used for photo galleries and "videos" only for type 9, so any other type
        // falls back to "galeri".
        String offsetURL = "galeri";
        if (currentType == 9)
            offsetURL = "videos";

        Map<String, String> params = new HashMap<>();
        ServiceOperations.serviceReq(ActivityGallery.this, 0, offsetURL + "?pagination=" + page, params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException exception) {
                // The text is cleared only after this call has already taken it. The loading row
                // is hidden whether or not the call failed.
                loadingText = null;
                if (adapterGalleryList != null) {
                    adapterGalleryList.hideLoadingItem();
                }
                // On failure nothing is added, so if the first request fails the adapter is never
                // created and the grid stays empty.
                if (exception == null) {
                    Type listType = new TypeToken<List<Gallery>>() {}.getType();
                    ArrayList<Gallery> temp = new Gson().fromJson(result, listType);

                    // The adapter is built on the first successful response only, and later pages
                    // reuse it and just append.
                    if(adapterGalleryList == null)
                    {
                        adapterGalleryList = new AdapterGalleryList(galleryArrayList, ActivityGallery.this, ActivityGallery.this);
                        adapterGalleryList.setPaginationEnabled(true);
                        adapterGalleryList.setPaginationListener(recyclerView);

                        layoutManager = new GridLayoutManager(ActivityGallery.this, 2);
                        recyclerView.setLayoutManager(layoutManager);
                        // The span size of 2 equals the column count of the grid set just above.
                        adapterGalleryList.setLoadingSpanSize(2);

                        recyclerView.setAdapter(adapterGalleryList);
                        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
                    }
                    for(int i = 0 ; i < temp.size(); i++)
                    {
                        // Each item is inserted at the current end, so the items keep the order of
                        // the response.
                        adapterGalleryList.addItem(temp.get(i), adapterGalleryList.getItemCount());
                    }

                    // Only the first page gets a banner, and it is added after that page's items.
                    if(page == 0 )
                        adapterGalleryList.addBannerItem(6, GridLayoutManager.LayoutParams.WRAP_CONTENT, getString(R.string.banner_ad_unit_id));

                    // a full page means more items may follow
                    if (temp.size() >= 24) {
                        adapterGalleryList.setPaginationEnabled(true);
                    } else {
                        adapterGalleryList.setPaginationEnabled(false);
                    }
                }
            }
        }, loadingText);
    }

    @Override
    public void onGalleryItemClick(Gallery gallery) {

        Intent intent;
        // Every type other than 8 is treated as video, and only the video id is passed on, not the
        // whole object.
        if(gallery.getType() == 8) {
            intent = new Intent(ActivityGallery.this, ActivityGalleryFoto.class);
            // ActivityGalleryFoto reads this extra with getParcelable and needs it to build its
            // screen.
            intent.putExtra("data",gallery);
        }
        else {
            intent = new Intent(ActivityGallery.this, ActivityGalleryVideo.class);
            intent.putExtra("videoID",gallery.getVideo());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
    }

    public void setTextHeader() {
        // Any other type leaves the header text and icon as the layout defines them.
        switch (currentType) {
            case 8:
                tvCategory.setText("FOTO GALERİ");
                tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_photogallery,0, 0,0);
                break;
            case 9:
                tvCategory.setText("VİDEO GALERİ");
                tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_videogallery, 0, 0,0);
                break;
            default:
                break;
        }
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
        // The screen finishes with the left-to-right slide, which mirrors the right-to-left slide
        // used when a detail screen opens.
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
    }
}
