/*
 * Lists one category's news from the yan_haberler service and pages by how many news items are
 * already shown. onCreate reads the category, builds the views and requests offset 0. The first
 * successful answer creates the adapter, and later requests come from its end-of-list scroll
 * through makeRequest. Each response hides the loading row, appends its items and leaves paging on
 * only after a full page of 24.
 */
package com.prilelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterMainList;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.models.Manset;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One sport's news (drawer items 1-5, extra "type"), 24 a page, more at the list's end. A tapped
 * item opens the reader on this list.
 */
public class ActivityNewsList extends BaseActivity implements AdapterBase.OnLoadListener, AdapterMainList.OnNewsItemClickedListener {
    /**
     * The same number is sent as news_cat_id, so entry i is the title for category i + 1.
     */
    private static final int[] CATEGORY_TITLES = {R.string.drawer_football, R.string.drawer_basketball,
            R.string.drawer_volleyball, R.string.drawer_handball, R.string.drawer_others};

    private RecyclerView recyclerView;
    private ArrayList<Object> newsArrayList = new ArrayList<>();
    private AdapterMainList adapterNewsList;
    private int currentType = 1;
    /**
     * Passed as the request's loading message only until the first response, which sets it to null
     * for every later page.
     */
    private String loadingText = "Yükleniyor...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // Read before createViews, whose title index is (type - 1) mod 5: types 1 to 5 pick the
        // titles in order, and type 6 wraps back to the first.
        currentType = getIntent().getIntExtra("type", 1);
        createViews();
        makeNewsRequest(0);
    }

    @Override
    protected void createViews() {
        super.createViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationClass.restartApp();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ((MobilliumTextView) findViewById(R.id.tvCategory)).setText(getString(CATEGORY_TITLES[(currentType - 1) % CATEGORY_TITLES.length]));
        ((AdView) findViewById(R.id.publisherAdView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void makeRequest(int page) {
        // The page argument is ignored. The offset sent is the number of news items loaded, for
        // example 24 after one full page, so loading and banner rows do not shift it.
        makeNewsRequest(adapterNewsList == null ? 0 : adapterNewsList.getHaberCount());
    }

    private void makeNewsRequest(final int page) {
        ServiceOperations.serviceReq(this, 0, "yan_haberler?news_cat_id=" + currentType + "&pagination=" + page,
                new HashMap<String, String>(), new ServiceCallback() {
                    @Override
                    public void done(String result, ServiceException e) {
                        // The loading row and flag are cleared before the error check, so after a
                        // failed request the next scroll can try again.
                        loadingText = null;
                        if (adapterNewsList != null) {
                            adapterNewsList.hideLoadingItem();
                        }
                        if (e != null) {
                            return;
                        }
                        ArrayList<Manset> temp = ApplicationClass.getGson().fromJson(result, new TypeToken<List<Manset>>() {
                        }.getType());
                        // The adapter is built on the first successful response only, so until
                        // then makeRequest sends offset 0.
                        if (adapterNewsList == null) {
                            adapterNewsList = new AdapterMainList(newsArrayList, ActivityNewsList.this, ActivityNewsList.this);
                            adapterNewsList.setPaginationListener(recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(ActivityNewsList.this));
                            recyclerView.setAdapter(adapterNewsList);
                        }
                        addNews(temp);
                        // A page shorter than 24, say 10 items, turns paging off, and no further
                        // request comes from scrolling.
                        adapterNewsList.setPaginationEnabled(temp.size() >= 24);
                    }
                }, loadingText);
    }

    private void addNews(List<Manset> news) {
        for (Manset item : news) {
            adapterNewsList.addItem(item, adapterNewsList.getItemCount());
            // Position is the item's zero-based index among news items only: with 24 news items
            // and 2 banner rows, the next item gets 24.
            item.setPosition(adapterNewsList.getHaberCount() - 1);
        }
        // Passes the adapter's own backing list after every addition.
        ApplicationClass.setOtherNewsList(newsArrayList);
    }

    @Override
    public void onClicked(Manset manset) {
        Intent intent = new Intent(this, ActivityNewsPager.class);
        intent.putExtra("data", manset);
        intent.putExtra("type", "sidebar");
        intent.putExtra("newsType", currentType);
        // Opened for a result so that news the pager hands back can be appended here.
        startActivityForResult(intent, ActivityMain.FROM_OTHER_LIST);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityMain.FROM_OTHER_LIST && resultCode == RESULT_OK && data != null) {
            // Items returned under "news" go through addNews, so they get positions and reach the
            // shared list too.
            ArrayList<Manset> fetched = data.getParcelableArrayListExtra("news");
            if (fetched != null) {
                addNews(fetched);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
