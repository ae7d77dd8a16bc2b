/*
 * Runs the main news screen. At start it resolves an article id from launch extras or deep-link
 * data, keeps a per-install UUID, then requests the headline slider, the first news page and a
 * popup ad in parallel. Each web-service callback fills shared lists: headlines feed a fragment
 * pager with an ad slide inserted, and news items feed a paginated RecyclerView with banner rows
 * mixed in. Taps on headlines, news rows and drawer items start other activities, and news
 * returned from the news pager is appended to the list. A refresh button re-runs both content
 * requests behind a progress dialog that closes only when both answers and a one-second timer are
 * done.
 */
package com.prilelin.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterDrawerList;
import com.prilelin.android.app.adapter.AdapterMainList;
import com.prilelin.android.app.customviews.CVDrawerItem;
import com.prilelin.android.app.customviews.MobilliumButton;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.events.PagerMainPageEvent;
import com.prilelin.android.app.fragments.PagerFragment;
import com.prilelin.android.app.fragments.PagerVitrinovaFragment;
import com.prilelin.android.app.models.DrawerItem;
import com.prilelin.android.app.models.Manset;
import com.prilelin.android.app.models.ResponsePopup;
import com.prilelin.android.app.models.ResponseSlider;
import com.prilelin.android.app.utils.DividerItemDecoration;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;
import com.prilelin.android.app.webservice.ServiceOperationsVitrinova;
import com.briteria.easydialog.EasyDialog;
import com.briteria.easydialog.callbacks.DialogButtonCallback;
import com.briteria.easydialog.dialogs.BaseDialogFragment;
import com.onesignal.OneSignal;
import com.squareup.otto.Subscribe;
import com.pelteno.insider.Insider;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivityMain extends BaseActivity implements AdapterBase.OnLoadListener, AdapterMainList.OnNewsItemClickedListener,
        CVDrawerItem.OnItemClickListener {

    /**
     * Request code for the news pager started from a list row; onActivityResult acts on results
     * only when they carry this code.
     */
    public static final int FROM_MAIN_LIST = 888;
    public static final int FROM_OTHER_LIST = 777;
    public static final int FROM_MAIN_PAGER = 999;
    /**
     * Headlines for the top pager, refilled on each headline response, with each item's position
     * set to its index in that response.
     */
    private ArrayList<Manset> mansetArrayList = new ArrayList<>();
    /**
     * Backing list of the main RecyclerView, shared with the adapter, so it holds news items mixed
     * with banner entries; offsets for pagination must subtract the adapter's ad count.
     */
    private ArrayList<Object> mainArrayList = new ArrayList<>();
    private ArrayList<Object> drawerArrayList = new ArrayList<>();
    private Manset selectedManset = null;
    ImageView btnRefresh;
    boolean flag = true;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PageIndicator indicator;
    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerViewDrawer;
    private RecyclerView.LayoutManager layoutManagerDrawer;
    private ViewPagerAdapter adapterPager;
    private AdapterMainList adapterMainList;
    private AdapterDrawerList adapterDrawerList;
    int lastVertical = 0;
    private String loadingText = "Yükleniyor...";
    private boolean firstVisible = true;
    private boolean canAnimate = false;
    long milis;
    private AppBarLayout appBar;
    private boolean canShowIntAd = true;
    /**
     * Set true for a pager tap and false for a list tap; the shown code only writes it.
     */
    boolean isPagerNews;
    /**
     * Article id to open on arrival, taken from extras or deep-link data; cleared once matched so
     * later headline reloads don't reopen it.
     */
    String haberID;
    /**
     * These three flags gate the refresh dialog: each becomes true when its part finishes, and
     * makeRefresh resets all three.
     */
    boolean timerRefreshDone;
    boolean mansetRefreshDone;
    boolean haberRefreshDone;
    /**
     * Install-wide id read from shared preferences under "uuID", sent as the "code" parameter of
     * both ad requests.
     */
    String generateUUID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationClass.getEventBus().register(this);

        OneSignal.clearOneSignalNotifications();

        // The "haberid" extra wins over "articleId" when both are present; deep-link data checked
        // next overrides either when its text is non-empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("haberid")) {
                haberID = extras.getString("haberid", "");
            } else if (extras.containsKey("articleId")) {
                haberID = extras.getString("articleId", "");
            }

            Log.i("OneSignal", "customkey in Main " + haberID);
        }

        Object yourDeepLinkObject = Insider.Instance.getDeepLinkData("articleId");
        if (yourDeepLinkObject != null && yourDeepLinkObject.toString().length() > 0) {
            haberID = yourDeepLinkObject.toString();
        }

        // A UUID is generated and committed only when none is stored, so every later launch sends
        // the same value.
        generateUUID = ApplicationClass.mSharedPrefs.getString("uuID", null);
        if (generateUUID == null) {
            generateUUID = createGenerateUUID();
            ApplicationClass.getmPrefsEditor().putString("uuID", generateUUID).commit();
        }

        // Order matters: views must exist before the toolbar, drawer and listeners use them, and
        // the requests come last because their callbacks touch the RecyclerView, pager and
        // indicator.
        setIntersititial();
        createCallBacks();
        createViews();
        createToolbar();
        createNavigationDrawer();
        setListeners();
        makeMansetRequest();
        makeNewsRequest(0);
        makeVitrinovaPopupRequest();

    }


    private void setIntersititial() {


    }

    /**
     * Otto delivers pager page events here while the activity is registered (from onCreate until
     * onDestroy); the event's page is passed on but makeRequest computes its own offset.
     */
    @Subscribe
    public void getPagerEvent(PagerMainPageEvent event) {

        makeRequest(event.getPage());

    }


    protected void createViews() {
        super.createViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewDrawer = (RecyclerView) findViewById(R.id.left_drawer);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);

        // The slider is sized from the screen: width less 30dp, height half that width plus 90dp.
        // Example at density 3 on a 1080px screen: width 1080 - 90 = 990, height 495 + 270 =
        // 765px.
        int width = ApplicationClass.getScreenWidth(this) - ApplicationClass.convertDpiToPixel(this, 30);
        int height = (width / 2) + ApplicationClass.convertDpiToPixel(this, 90);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;

        // The banner ad at the bottom of the layout is loaded once with a default request.
        AdView myAdView = (AdView) findViewById(R.id.publisherAdView);
        AdRequest publisherAdRequest = new AdRequest.Builder()
                .build();
        myAdView.loadAd(publisherAdRequest);

    }

    private void createToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
    }

    private void createNavigationDrawer() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Binding the toggle to the toolbar gives it the drawer icon; syncState aligns that icon
        // with the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();

        // Each item's numeric id is what onDrawerItemClick switches on, so ids and targets must be
        // changed together; list order is only display order.
        drawerArrayList.add(new DrawerItem(1, getString(R.string.drawer_football), R.drawable.icon_m_futbol));
        drawerArrayList.add(new DrawerItem(2, getString(R.string.drawer_basketball), R.drawable.icon_m_basketbol));
        drawerArrayList.add(new DrawerItem(3, getString(R.string.drawer_volleyball), R.drawable.icon_m_voleybol));
        drawerArrayList.add(new DrawerItem(4, getString(R.string.drawer_handball), R.drawable.icon_m_hentbol));
        drawerArrayList.add(new DrawerItem(5, getString(R.string.drawer_others), R.drawable.icon_m_digerspor));
        drawerArrayList.add(new DrawerItem(11, getString(R.string.drawer_writers), R.drawable.icon_m_yazarlar));
        drawerArrayList.add(new DrawerItem(7, getString(R.string.drawer_table), R.drawable.icon_m_puandurumu));
        drawerArrayList.add(new DrawerItem(8, getString(R.string.drawer_photos), R.drawable.icon_m_fotogaleri));
        drawerArrayList.add(new DrawerItem(9, getString(R.string.drawer_videos), R.drawable.icon_m_videogaleri));
        drawerArrayList.add(new DrawerItem(10, getString(R.string.drawer_about_us), R.drawable.icon_m_hakkimizda));
        layoutManagerDrawer = new LinearLayoutManager(this);

        adapterDrawerList = new AdapterDrawerList(drawerArrayList, this);

        recyclerViewDrawer.setLayoutManager(layoutManagerDrawer);
        recyclerViewDrawer.addItemDecoration(new DividerItemDecoration(this, R.drawable.drawer_divider));
        recyclerViewDrawer.setAdapter(adapterDrawerList);


    }

    /**
     * Sends the headline and first-page news requests again and shows a blocking dialog; flags are
     * reset after the requests start, which is fine because callbacks arrive later on the main
     * thread.
     */
    public void makeRefresh() {
        startProgressDialog("Yenileniyor...");

        makeMansetRequest();
        makeNewsRequest(0);

        timerRefreshDone = false;
        mansetRefreshDone = false;
        haberRefreshDone = false;

        // Minimum display time for the dialog: even if both responses come back at once, it stays
        // up at least one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timerRefreshDone = true;
                controlRefreshDone();
            }
        }, 1000);




    }

    /**
     * Called from both request callbacks and the timer; only the last of the three to finish
     * closes the dialog. During the first load the timer flag is false, so nothing is closed then.
     */
    public void controlRefreshDone() {
        if (haberRefreshDone & mansetRefreshDone && timerRefreshDone) {
            closeProgressDialog();
        }
    }

    @Override
    protected void createCallBacks() {
        super.createCallBacks();

    }

    protected void setListeners() {
        super.setListeners();
        btnRefresh.setOnClickListener(this);

    }

    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.btnRefresh:
                // Refresh is ignored while either the headline or the news request from the
                // previous load is still pending.
                if (haberRefreshDone & mansetRefreshDone) {
                    makeRefresh();

                }
                break;

            default:
                break;
        }
    }

    /**
     * Pagination hook from the adapter. The service parameter is an item offset, not a page
     * number: with 27 rows of which 3 are banners, the next request asks for pagination=24.
     */
    @Override
    public void makeRequest(int page) {
        int size = mainArrayList.size();
        if(adapterMainList != null)
            size = mainArrayList.size() - adapterMainList.getAdCount();
        makeNewsRequest(size);
    }



    /**
     * Rebuilds the slider from mansetArrayList: the adapter is created once and cleared on later
     * loads, then gets one PagerFragment per headline with the headline as JSON under "data". Any
     * exception is printed and the slider is left as built so far.
     */
    private void setupPager() {
        try {

            if (adapterPager == null) {
                adapterPager = new ViewPagerAdapter(getSupportFragmentManager());
            } else {
                adapterPager.clearFragments();
            }

            int size = mansetArrayList.size();

            for (int i = 0; i < size; i++) {

                PagerFragment current = new PagerFragment();

                Bundle b = new Bundle();
                b.putString("data", ApplicationClass.getGson().toJson(mansetArrayList.get(i)));
                current.setArguments(b);

                adapterPager.addFrag(current, mansetArrayList.get(i));
            }

            for (int k = 0; k < mansetArrayList.size() - 1; k++) {
                PagerFragment currentFragment = (PagerFragment) adapterPager.getItem(k);
                currentFragment.refreshData(mansetArrayList.get(k));
            }


            // The adapter is set again on each rebuild so the pager picks up the new fragment
            // list, and the indicator is rebound to it.
            viewPager.setAdapter(adapterPager);

            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);

            // The ad slide is requested only after the headline fragments exist, because it is
            // inserted relative to them.
            addReklam();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one advertisement slide and inserts it into the slider. The response is repacked as
     * a Manset: image URL as imageurl, title as headline and the target URI in the spot field,
     * passed as JSON under "dataV".
     */
    private void addReklam() {

        final Map<String, String> params = new HashMap<>();

        params.put("code", generateUUID);
        params.put("platform", "android");
        ServiceOperationsVitrinova.serviceReq(this, 0, "advertisement-slider", params, new ServiceCallback() {

            @Override
            public void done(String result, ServiceException e) {


                if (e == null) {
                    ResponseSlider responseSlider = ApplicationClass.getGson().fromJson(result, ResponseSlider.class);

                    PagerVitrinovaFragment currentVitrinova = new PagerVitrinovaFragment();

                    Manset mansetTemp = new Manset();
                    mansetTemp.setImageurl(responseSlider.getImage().getUrl());
                    mansetTemp.setHeadline(responseSlider.getTitle());
                    mansetTemp.setSpot(responseSlider.getUri());

                    Bundle bundle = new Bundle();
                    bundle.putString("dataV", ApplicationClass.getGson().toJson(mansetTemp));
                    currentVitrinova.setArguments(bundle);

                    // Inserted at index 2, or at the end if fewer slides exist: with 5 headlines
                    // it becomes the third slide, with 1 it becomes the second.
                    adapterPager.addFragToPosition(currentVitrinova, mansetTemp, Math.min(2, adapterPager.getCount()));

                    adapterPager.notifyDataSetChanged();
                }

            }

        });
    }

    /**
     * Loads the headline list. The done flag is set before the error check, so a failed request
     * still lets the refresh dialog close.
     */
    private void makeMansetRequest() {
        Map<String, String> params = new HashMap<>();
        ServiceOperations.serviceReq(this, 0, "manset", params, new ServiceCallback() {

            @Override
            public void done(String result, ServiceException e) {

                mansetRefreshDone = true;
                controlRefreshDone();

                if (e == null) {
                    Type listType = new TypeToken<List<Manset>>() {
                    }.getType();
                    ArrayList<Manset> temp = new Gson().fromJson(result, listType);
                    // Positions are the index within this response, so they line up with the order
                    // passed to ActivityNewsPager.
                    for (int i = 0; i < temp.size(); i++) {
                        temp.get(i).setPosition(i);
                    }
                    mansetArrayList.clear();
                    mansetArrayList.addAll(temp);

                    setupPager();

                    // Runs after the headlines are replaced, so an id from a notification or deep
                    // link is matched against fresh data.
                    matchIdFromNotification();

                }

            }
        });
    }

    /**
     * Opens the news pager for each headline whose id equals haberID, ignoring case. Clearing
     * haberID on a match keeps later refreshes and new intents from opening it again.
     */
    private void matchIdFromNotification() {
        for (int i = 0; i < mansetArrayList.size(); i++) {

            if (mansetArrayList.get(i).getNewsid().equalsIgnoreCase(haberID)) {


                haberID = "";
                Intent intent = new Intent(ActivityMain.this, ActivityNewsPager.class);

                intent.putExtra("data", mansetArrayList.get(i));
                intent.putExtra("dataList", mansetArrayList);
                intent.putExtra("type", "main");
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);

            }

        }
    }

    /**
     * Loads news starting at the given item offset. Offset 0 replaces the list and adds banners;
     * any other value appends. loadingText is passed with the call, and the first response sets it
     * to null so later calls pass null.
     */
    public void makeNewsRequest(final int page) {
        Map<String, String> params = new HashMap<>();

        ServiceOperations.serviceReq(this, 0, "haber?pagination=" + page, params, new ServiceCallback() {

            @Override
            public void done(String result, ServiceException e) {

                // Marked done and the loading row removed before the error check, so a failed page
                // still ends the refresh wait and the spinner.
                haberRefreshDone = true;
                controlRefreshDone();

                loadingText = null;
                if (adapterMainList != null)
                    adapterMainList.hideLoadingItem();

                if (e == null) {


                    ArrayList<Manset> temp;
                    temp = ApplicationClass.getGson().fromJson(result, new TypeToken<List<Manset>>() {
                    }.getType());

                    // The adapter and layout manager are created on the first successful response
                    // only, then reused for every later page.
                    if (adapterMainList == null) {
                        adapterMainList = new AdapterMainList(mainArrayList, ActivityMain.this, ActivityMain.this);
                        adapterMainList.setPaginationEnabled(true);
                        adapterMainList.setPaginationListener(recyclerView);

                        layoutManager = new LinearLayoutManager(ActivityMain.this);

                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapterMainList);
                        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
                    }

                    if (page == 0)
                        adapterMainList.removeAllItems();

                    // Each item is appended at the end and then tagged with the adapter's news
                    // count minus one, which is the number onActivityResult later compares with
                    // the returned "pos".
                    for (int i = 0; i < temp.size(); i++) {
                        adapterMainList.addItem(temp.get(i), adapterMainList.getItemCount());
                        temp.get(i).setPosition(adapterMainList.getHaberCount() - 1);
                    }

                    // Banner rows go in only after a first page; a failure while inserting them is
                    // printed and the news stays shown.
                    if (page == 0) {

                        try {
                            adapterMainList.addBannerItem(3, -3, getString(R.string.rect_ad_unit_id));
                            adapterMainList.addBannerItem(8, -3, getString(R.string.rect_ad_unit_id));
                            adapterMainList.addBannerItem(12, -2, getString(R.string.banner_ad_unit_id));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // A page of 24 or more items means more may follow, so pagination stays on; a
                    // shorter page turns it off.
                    if (temp.size() >= 24) {
                        adapterMainList.setPaginationEnabled(true);
                    } else {
                        adapterMainList.setPaginationEnabled(false);
                    }

                    // The shared list is published to ApplicationClass after each successful page.
                    ApplicationClass.setMainNewsList(mainArrayList);
                }

            }

        }, loadingText);
    }

    /**
     * Requests a popup ad for this install. On success a non-cancelable dialog shows title,
     * content, button text and an optional image, so only the close button or leaving the screen
     * removes it.
     */
    private void makeVitrinovaPopupRequest() {

        final Map<String, String> params = new HashMap<>();
        params.put("code", generateUUID);
        params.put("platform", "android");
        ServiceOperationsVitrinova.serviceReq(this, 0, "advertisement-popup", params, new ServiceCallback() {

            @Override
            public void done(String result, ServiceException e) {

                if (e == null) {

                    final ResponsePopup responsePopup = ApplicationClass.getGson().fromJson(result, ResponsePopup.class);

                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMain.this);
                    View dialogView = inflater.inflate(R.layout.dialog_vitrinova_popup, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    alertDialog.show();

                    ScrollView svPopUp = (ScrollView) dialogView.findViewById(R.id.nsvPopup);
                    LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.llPopup);
                    RelativeLayout layout1 = (RelativeLayout) dialogView.findViewById(R.id.rlImage);
                    MobilliumButton btPositive = (MobilliumButton) dialogView.findViewById(R.id.btKabul);
                    MobilliumButton btNegative = (MobilliumButton) dialogView.findViewById(R.id.btKapat);
                    MobilliumTextView tvTitle = (MobilliumTextView) dialogView.findViewById(R.id.tvTitle);
                    MobilliumTextView tvContent = (MobilliumTextView) dialogView.findViewById(R.id.tvContent);
                    final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
                    final ImageView ivPopup = (ImageView) dialogView.findViewById(R.id.ivPopup);

                    btPositive.setText(responsePopup.getButton());
                    tvTitle.setText(responsePopup.getTitle());
                    tvContent.setText(responsePopup.getContent());

                    // Content longer than 300 characters caps the scroll area at 300dp so the
                    // buttons stay reachable; shorter content keeps the layout's own height.
                    if (responsePopup.getContent().length() > 300) {
                        LinearLayout.LayoutParams mLayoutParams =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        ApplicationClass.convertDpiToPixel(getApplicationContext(), 300)
                                );

                        svPopUp.setLayoutParams(mLayoutParams);
                    }


                    // The image is loaded only when its URL is non-empty; the progress bar is
                    // hidden once a bitmap arrives.
                    if (!TextUtils.isEmpty(responsePopup.getImage().getUrl())) {
                        Glide.with(ActivityMain.this).load(responsePopup.getImage().getUrl()).asBitmap().error(R.drawable.img_vitrinova_placeholder).
                                placeholder(R.drawable.img_vitrinova_placeholder).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                ivPopup.setImageBitmap(bitmap);

                                progressBar.setVisibility(View.GONE);
                                progressBar.setIndeterminate(false);
                            }

                        });

                    }

                    // The accept button opens the popup's URI with ACTION_VIEW and leaves the
                    // dialog open.
                    btPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = responsePopup.getUri();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }

                    });

                    btNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });


                }

            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only RESULT_OK from FROM_MAIN_LIST: the "news" list returned by the pager is
        // appended to the main list, then the list scrolls to the first news item whose position
        // equals the "pos" extra (0 if absent).
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FROM_MAIN_LIST) {




                ArrayList<Object> newTempList = new ArrayList<>(data.getExtras().getParcelableArrayList("news"));

                for (int i = 0; i < newTempList.size(); i++) {
                    adapterMainList.addItem(newTempList.get(i), adapterMainList.getItemCount());
                }

                ApplicationClass.setMainNewsList(mainArrayList);

                for (int i = 0; i < mainArrayList.size(); i++) {
                    if (mainArrayList.get(i) instanceof Manset) {
                        Manset selected = (Manset) mainArrayList.get(i);
                        if (selected.getPosition() == data.getIntExtra("pos", 0)) {
                            recyclerView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Random type-4 UUID as text; called only when none is stored yet.
     */
    public String createGenerateUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * List tap: builds the pager's list from the Manset entries of mainArrayList, skipping banner
     * rows. The local list shadows the headline field, which stays untouched.
     */
    @Override
    public void onClicked(Manset manset) {

        isPagerNews = false;
        selectedManset = manset;
        int currentCount = ApplicationClass.getmSharedPrefs().getInt("CounterAD", 0);


        ArrayList<Manset> mansetArrayList = new ArrayList<>();
        for (int i = 0; i < mainArrayList.size(); i++) {
            if (mainArrayList.get(i) instanceof Manset) {
                Manset temp = (Manset) mainArrayList.get(i);
                mansetArrayList.add(temp);
            }
        }

        Intent intent = new Intent(ActivityMain.this, ActivityNewsPager.class);

        intent.putExtra("data", manset);
        // The list is attached only when it has fewer than 100 entries; otherwise the pager gets
        // only the tapped item.
        if (mansetArrayList.size() < 100) {
            intent.putParcelableArrayListExtra("dataList", mansetArrayList);
        }
        intent.putExtra("type", "main");
        // Started for a result so news loaded inside the pager can come back through
        // onActivityResult.
        startActivityForResult(intent, FROM_MAIN_LIST);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);

    }

    /**
     * Slider tap: passes the headline list, also only when under 100 entries, and starts without a
     * result, so nothing is appended on return.
     */
    public void onPagerClicked(Manset manset) {

        isPagerNews = true;
        selectedManset = manset;
        int currentCount = ApplicationClass.getmSharedPrefs().getInt("CounterAD", 0);

        Intent intent = new Intent(ActivityMain.this, ActivityNewsPager.class);

        intent.putExtra("data", manset);
        if (mansetArrayList.size() < 100) {
            intent.putParcelableArrayListExtra("dataList", mansetArrayList);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);


    }

    /**
     * Maps drawer ids to screens: 1 to 5 open the news list with the id as type, 7 a web page, 8
     * and 9 the gallery with the id as type, 10 about, 11 the articles list. Any other id leaves
     * intent null and nothing starts.
     */
    @Override
    public void onDrawerItemClick(DrawerItem item) {

        Intent intent = null;
        switch (item.getId()) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                intent = new Intent(ActivityMain.this, ActivityNewsList.class);
                intent.putExtra("type", item.getId());
                break;

            case 7:
                intent = new Intent(ActivityMain.this, ActivityWebView.class);
                intent.putExtra("url", "http://news-portal.example/page/puandurumu");
                break;

            case 8:
                intent = new Intent(ActivityMain.this, ActivityGallery.class);
                intent.putExtra("type", item.getId());
                break;

            case 9:
                intent = new Intent(ActivityMain.this, ActivityGallery.class);
                intent.putExtra("type", item.getId());
                break;


            case 10:
                intent = new Intent(ActivityMain.this, ActivityAbout.class);
                break;

            case 11:
                intent = new Intent(ActivityMain.this, ActivityArticlesList.class);
                break;

            default:
                break;


        }

        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
        }

    }


    /**
     * Back first closes an open drawer; otherwise it asks for confirmation. The positive button
     * only dismisses, while the negative one dismisses and finishes the activity 400 ms later.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            new EasyDialog.Builder(ActivityMain.this)
                    .type(-1)
                    .dialogFont("Regular.otf")
                    .content("Uygulamadan çıkmak istediğinize emin misiniz?")
                    .addPositiveButton("HAYIR", new DialogButtonCallback() {
                        @Override
                        public void onClick(BaseDialogFragment dialog) {
                            dialog.dismiss();
                        }

                    })

                    .addNegativeButton("EVET", new DialogButtonCallback() {
                        @Override
                        public void onClick(BaseDialogFragment dialog) {
                            dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 400);



                        }

                    }).iconBgColor(R.color.black).icon(R.drawable.logo_haber1903)
                    .build();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so no pager events reach a
        // destroyed activity.
        ApplicationClass.getEventBus().unregister(this);
    }

    /**
     * Slider adapter that keeps fragments and their headline titles in two parallel lists; every
     * add or clear touches both so a title index always matches its fragment.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one, so setupPager can cast and call
            // the fragments it added.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, Manset manset) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(manset.getHeadline());
        }

        public void clearFragments() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        /**
         * Inserts into both lists at the same index; pos must be between 0 and getCount(), or
         * List.add throws.
         */
        public void addFragToPosition(Fragment fragment, Manset manset, int pos) {
            mFragmentList.add(pos, fragment);
            mFragmentTitleList.add(pos, manset.getHeadline());

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Looks the drawer up again, so this works whether or not createNavigationDrawer has run.
     */
    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Reads the article id from a new intent with the same rules as onCreate and matches it
     * against the headlines already loaded at once. If none match, the id is kept for the next
     * headline response.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("INSIDER", "New intent called");


        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("haberid")) {
                haberID = extras.getString("haberid", "");
            } else if (extras.containsKey("articleId")) {
                haberID = extras.getString("articleId", "");
            }

            Log.i("OneSignal", "customkey in Main " + haberID);
        }

        Object yourDeepLinkObject = Insider.Instance.getDeepLinkData("articleId");
        if (yourDeepLinkObject != null && yourDeepLinkObject.toString().length() > 0) {
            haberID = yourDeepLinkObject.toString();
        }
        matchIdFromNotification();



    }
}
