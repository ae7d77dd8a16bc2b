/*
 * Shows a paged list of articles with an optional filter by writer, and ad slots mixed into the
 * first page. onCreate requests the unfiltered first page and, separately, the writer list. The
 * filter button stays inert until the writer list has arrived. Choosing a writer in the dialog, or
 * removing the filter, clears the adapter and restarts at page 0. Later pages come from the
 * adapter's scroll listener through makeRequest. Both paths share mainArrayList, filterId and
 * isFilterActive, so the next page follows whichever filter is current.
 */
package com.prilelin.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterArticleList;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterWriters;
import com.prilelin.android.app.customviews.CVRedButton;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.models.Article;
import com.prilelin.android.app.models.Writer;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityArticlesList extends BaseActivity implements AdapterBase.OnLoadListener, AdapterArticleList.OnArticlesItemClickedListener, AdapterWriters.OnWritersClickedListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager, layoutManagerDialog;
    /**
     * Backing list handed to the article adapter; it holds Article items and any banner items the
     * adapter inserts.
     */
    private ArrayList<Object> mainArrayList = new ArrayList<>();
    /**
     * Writer objects filled by getWriters and reused by every filter dialog, so their selected
     * flags carry over between dialogs.
     */
    private ArrayList<Object> writerArrayList = new ArrayList<>();
    private AdapterWriters adapterWriters;
    private AdapterArticleList adapterArticleList;
    AlertDialog alertDialog;
    private MobilliumTextView tvCategory;
    private ImageView btnFilter;
    private CVRedButton btnRemoveFilter;
    /**
     * Passed to each article request; it is reset here for page 0 and cleared after any response,
     * so later pages are requested with null.
     */
    private String loadingText = "Yükleniyor...";
    String filterId;
    boolean isFilterActive = false;
    /**
     * Set only after the writer list has parsed; the filter button checks it so the dialog never
     * opens on an empty list.
     */
    boolean isWritersDone = false;
    /**
     * Counts the page-0 requests; an answer made for an earlier count belongs to a list that has
     * since been cleared, and is dropped.
     */
    private int listRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Views are bound before setListeners, which reads btnFilter and btnRemoveFilter, and
        // before the first request, whose callback uses recyclerView.
        createCallBacks();
        createViews();
        createToolbar();
        setListeners();
        makeWriterRequest(0,null);
        getWriters();
    }

    @Override
    protected void createViews() {
        super.createViews();
        toolbar= findViewById(R.id.toolbar);
        recyclerView= findViewById(R.id.recyclerView);
        tvCategory= findViewById(R.id.tvCategory);
        btnFilter= findViewById(R.id.btnFilter);
        btnRemoveFilter= findViewById(R.id.btnRemoveFilter);
        btnFilter.setVisibility(View.VISIBLE);
        tvCategory.setText("YAZARLAR");
        tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_yazarlar,0,0,0);
        AdView mAdView = (AdView) findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    private void createToolbar() {
        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the writer list is loaded does nothing; if getWriters failed, the
                // flag stays false and the button never responds.
                if(isWritersDone)
                showArticleDialog();

            }
        });
        btnRemoveFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears articles and the filter flag before requesting page 0 unfiltered, then
                // unmarks every writer so the next dialog shows no selection.
                btnRemoveFilter.setVisibility(View.GONE);
                if(adapterArticleList!=null)
                    adapterArticleList.removeAllItems();
                isFilterActive = false;
                makeWriterRequest(0,null);
                for (int i = 0; i <writerArrayList.size() ; i++) {
                        ((Writer)writerArrayList.get(i)).setSelected(false);
                }
            }
        });
    }

    private void getWriters()
    {
        Map<String,String> params = new HashMap<>();
        // On failure the list and flag are left unchanged; on success the old writers are
        // replaced, so a repeated call does not duplicate them.
        ServiceOperations.serviceReq(this, 0, "yazarlar", params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                if (e == null) {
                    Type listType = new TypeToken<List<Writer>>(){}.getType();
                    ArrayList<Writer> temp= new Gson().fromJson(result, listType);
                        writerArrayList.clear();
                        writerArrayList.addAll(temp);

                    isWritersDone = true;
                }

            }
        });
    }

    private void showArticleDialog()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_article_list, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        alertDialog = dialogBuilder.create();
        alertDialog.show();

        RecyclerView rvArticleList = dialogView.findViewById(R.id.recyclerView);

        // A new adapter is built on each opening over the same shared list, with pagination off
        // because the writer list arrives in one response.
        adapterWriters = new AdapterWriters(writerArrayList,this);
        adapterWriters.setPaginationEnabled(false);
       layoutManagerDialog = new LinearLayoutManager(this);

        rvArticleList.setAdapter(adapterWriters);
        rvArticleList.setLayoutManager(layoutManagerDialog);
    }

    @Override
    public void onWriterClicked(Writer writer) {
        // Dismisses the dialog, clears loaded articles and stores the clicked writer's category
        // id, so makeRequest keeps paging within this writer.
        alertDialog.dismiss();
        btnRemoveFilter.setVisibility(View.VISIBLE);
        if(adapterArticleList!=null)
            adapterArticleList.removeAllItems();
        filterId = writer.getArticle_cat_id();
        isFilterActive = true;
        makeWriterRequest(0, filterId);

        // Only the clicked writer stays marked, because the flags live on the shared objects the
        // next dialog shows.
        for (int i = 0; i <writerArrayList.size() ; i++) {
            ((Writer)writerArrayList.get(i)).setSelected(false);
        }
        writer.setSelected(true);

    }

    private void makeWriterRequest(int page, String writerid)
    {
        // The page value is sent as the pagination parameter; makeRequest passes the count of
        // loaded articles, not a page index.
        if(page==0)
            loadingText = "Yükleniyor...";
        final int request = page == 0 ? ++listRequest : listRequest;
        Map<String,String> params = new HashMap<>();
        String offset = "makale?pagination="+page;
        // An empty or null writer id selects the unfiltered endpoint; otherwise the writer
        // endpoint also carries the category id.
        if(!TextUtils.isEmpty(writerid))
        {
            offset = "yazar_makale?pagination="+ page + "&article_cat=" + writerid;
        }
        ServiceOperations.serviceReq(this, 0, offset, params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                if (request != listRequest)
                    return;
                // Runs on success and failure alike, so the loading row from the scroll listener
                // is always removed.
                loadingText=null;
                if(adapterArticleList!=null)
                    adapterArticleList.hideLoadingItem();
                if (e == null) {
                    Type listType = new TypeToken<List<Article>>(){}.getType();
                    ArrayList<Article> temp= new Gson().fromJson(result, listType);

                    // The adapter and layout manager are created only on the first successful
                    // response; later pages and filter changes reuse them.
                    if( adapterArticleList == null) {
                        adapterArticleList = new AdapterArticleList(mainArrayList,ActivityArticlesList.this,ActivityArticlesList.this);
                        adapterArticleList.setPaginationEnabled(true);
                        adapterArticleList.setPaginationListener(recyclerView);
                        layoutManager = new LinearLayoutManager(ActivityArticlesList.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapterArticleList);
                        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
                    }
                    for(int i=0; i<temp.size(); i++)
                    {
                        // Each article is appended at the current end, after the items already
                        // shown.
                        adapterArticleList.addItem(temp.get(i), adapterArticleList.getItemCount());
                    }
                    // Ads go only into the first page, at positions 3, 8 and 12, each added only
                    // if the list is already longer than that position. For example, 24 articles
                    // get all three; 6 articles get only the one at 3.
                    if(page==0)
                    {
                        if(adapterArticleList.getItemCount()>3)
                        {
                            adapterArticleList.addBannerItem(3,-3,getString(R.string.rect_ad_unit_id));
                        }
                        if(adapterArticleList.getItemCount()>8)
                        {
                            adapterArticleList.addBannerItem(8,-3,getString(R.string.rect_ad_unit_id));
                        }
                        if(adapterArticleList.getItemCount()>12)
                            adapterArticleList.addBannerItem(12,-2,getString(R.string.banner_ad_unit_id));
                    }
                    // Stops any fling so the appended items do not keep the list scrolling.
                    recyclerView.stopScroll();
                    recyclerView.stopNestedScroll();

                    // A full page of 24 or more keeps pagination on; a shorter page is taken as
                    // the last, and no further requests follow.
                    if(temp.size() >= 24)
                        adapterArticleList.setPaginationEnabled(true);
                    else
                        adapterArticleList.setPaginationEnabled(false);
                }
            }
        },loadingText);
    }

    @Override
    public void makeRequest(int page) {

        // Subtracts inserted ads so the offset counts only articles; for example 27 items with 3
        // ads request offset 24.
        int size = mainArrayList.size();
        if(adapterArticleList!=null)
            size = mainArrayList.size() - adapterArticleList.getAdCount();
        if(isFilterActive)
            makeWriterRequest(size,filterId);
        else
            makeWriterRequest(size,null);
    }

    @Override
    public void onArticleClicked(Article article) {
        Intent intent= new Intent(this,ActivityArticleDetail.class);
        intent.putExtra("data",article);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled here and reports true; every other item goes to the superclass result.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }
    @Override
    public void onBackPressed() {
        // Finishes with the reverse slide of the animation used when the detail screen opens.
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
    }
}
