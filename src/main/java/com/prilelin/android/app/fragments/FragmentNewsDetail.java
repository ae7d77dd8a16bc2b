/*
 * Shows one news item: a header image, headline, date, the HTML body in a WebView, optional photo
 * and video gallery cards, a rectangle ad and up to three approved comments. newInstance puts the
 * Manset into the arguments, and onCreateView reads it back, binds the views, starts the comments
 * request and then fills the page in setMansetData. The fragment stays registered on the
 * application event bus from onAttach to onDetach, so font-size and scroll-to-top events can reach
 * it in that window. onDetach also destroys the WebView and the ad. The photo gallery is fetched
 * on the first tap and shown as a FragmentPhotoPager on the back stack.
 */
package com.prilelin.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.BaseFragment;
import com.prilelin.android.app.R;
import com.prilelin.android.app.activity.ActivityCommentsList;
import com.prilelin.android.app.activity.ActivityGalleryVideo;
import com.prilelin.android.app.activity.ActivityNewsPager;
import com.prilelin.android.app.adapter.AdapterCommentList;
import com.prilelin.android.app.customviews.CVRedButton;
import com.prilelin.android.app.customviews.ForegroundLinearLayout;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.events.ScrolToTopEvent;
import com.prilelin.android.app.models.Comment;
import com.prilelin.android.app.models.Gallery;
import com.prilelin.android.app.models.Manset;
import com.prilelin.android.app.utils.FontSizeEvent;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the gallery cards and comment buttons; setMansetData attaches this listener
 * to each of them depending on the Manset's flags.
 */
public class FragmentNewsDetail extends BaseFragment implements View.OnClickListener{
    /**
     * News item being shown; onCreateView replaces it with the copy stored in the arguments under
     * "data".
     */
    private Manset manset;
    private ImageView ivNews;
    private WebView webViewContent;
    private CVRedButton btTumYorumlar;
    private CVRedButton btYorumYap;

    private MobilliumTextView tvNewsHeader;
    private MobilliumTextView tvNewsAdress;
    private NestedScrollView nestedScrollView;

    private MobilliumTextView tvCommentsTitle;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AdapterCommentList adapterCommentList;
    /**
     * List given to AdapterCommentList when the adapter is created.
     */
    private ArrayList<Object> mainArrayList =new ArrayList<>();
    /**
     * Upper limit on comments shown on this page; the full list opens in ActivityCommentsList.
     */
    private int maxCommentSize =3;
    /**
     * Start page passed to the photo pager as "pos"; it starts at 0 and nothing in this class
     * changes it.
     */
    private int lastIndexOfGallery=0;
    private ForegroundLinearLayout llFotoGaleri;
    private ForegroundLinearLayout llVideoGaleri;
    private CardView cvFotoGaleri;
    private CardView cvVideoGaleri;
    /**
     * Font step, turned into pixels by adding 9, so 8 gives 17px; onCreateView overwrites this
     * default with the stored size before the content loads.
     */
    private int currentFontValue=8;
    /**
     * Gallery that openGallery shows; setMansetData builds a partial one holding only the ids, and
     * makeGalleryReq replaces it with the matching gallery from the server.
     */
    private Gallery selectedGallery=null;
    /**
     * Set once the gallery request answers, with or without an error; from then on taps call
     * openGallery directly.
     */
    private boolean isGalleryLoaded=false;
    private AdView myAdView2;
    private ProgressBar newsContentProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so bus events can arrive at any point
        // while the fragment is attached.
        ApplicationClass.getEventBus().register(this);
    }
    @Subscribe
    public void getFontSizeFromEvent(FontSizeEvent event){
        currentFontValue = event.getSize();
        // Injects a script that sets the body font size to the step plus 9 pixels, e.g. step 8
        // gives 17px, without reloading the HTML.
        webViewContent.loadUrl("javascript:(function() { document.getElementsByTagName(\"body\")[0].style.fontSize = \""+(currentFontValue+9)+"px\"; })()");
    }
    @Subscribe
    public void scrollToTopEvent(ScrolToTopEvent event){
        // Moves the whole page, not just the WebView, back to the top.
        nestedScrollView.scrollTo(0,0);
    }

    public void setManset(Manset manset) {
        this.manset = manset;
    }
    /**
     * Stores the item both on the field and as a parcelable argument; onCreateView uses the
     * argument copy, so the item survives fragment recreation.
     */
    public static FragmentNewsDetail newInstance(Manset manset) {

        FragmentNewsDetail fragmentNewsDetail = new FragmentNewsDetail();
        fragmentNewsDetail.setManset(manset);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", manset);
        fragmentNewsDetail.setArguments(bundle);
        return fragmentNewsDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        manset = getArguments().getParcelable("data");
        createViews(view);
        setListeners();
        createCallBacks();
        // Needs adapterCommentList, which createViews builds, and the item's news id, so it must
        // run after both are set.
        makeCommentsRequest();
        // Read before setMansetData, which passes it into the HTML it loads.
        currentFontValue = ApplicationClass.getFontSize(getActivity());
        setMansetData();
        return view;
    }

    @Override
    protected void createViews(View view) {
        super.createViews(view);
        tvNewsHeader = (MobilliumTextView) view.findViewById(R.id.tvNewsHeader);
        ivNews = (ImageView) view.findViewById(R.id.ivNews);
        webViewContent = (WebView) view.findViewById(R.id.webViewContent);

        tvNewsHeader = (MobilliumTextView) view.findViewById(R.id.tvNewsHeader);
        tvNewsAdress= (MobilliumTextView) view.findViewById(R.id.tvNewsAdress);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);


        tvCommentsTitle = (MobilliumTextView) view.findViewById(R.id.tvCommentsTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        cvVideoGaleri= (CardView) view.findViewById(R.id.cvVideoGaleri);
        cvFotoGaleri= (CardView) view.findViewById(R.id.cvFotoGaleri);
        llFotoGaleri= (ForegroundLinearLayout) view.findViewById(R.id.llFotoGaleri);
        llVideoGaleri= (ForegroundLinearLayout) view.findViewById(R.id.llVideoGaleri);
        btTumYorumlar= (CVRedButton) view.findViewById(R.id.btTumYorumlar);
        btYorumYap= (CVRedButton) view.findViewById(R.id.btYorumYap);
        newsContentProgress= (ProgressBar) view.findViewById(R.id.progressBar3);

        // The header image is made half as tall as the screen is wide, e.g. a 1080px wide screen
        // gives 540px.
        int width = ApplicationClass.getScreenWidth(getActivity());
        int height = width/2;
        ViewGroup.LayoutParams params = ivNews.getLayoutParams();
        params.height=height;

        myAdView2 =(AdView) view.findViewById(R.id.publisherAdView2);
        // canLoadRectAd is static and shared by every detail page; one failed load turns it off,
        // so later pages hide the ad without requesting one.
        if(ActivityNewsPager.canLoadRectAd) {
            myAdView2.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        ActivityNewsPager.canLoadRectAd = false;
                        myAdView2.setVisibility(View.GONE);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            AdRequest publisherAdRequest2 = new AdRequest.Builder().build();
            myAdView2.loadAd(publisherAdRequest2);
        }else{
            try {
                myAdView2.setVisibility(View.GONE);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Creates and attaches the comment adapter when there is none yet; pagination is off
        // because this list is capped at maxCommentSize.
        if (adapterCommentList == null || recyclerView.getAdapter() == null) {

            adapterCommentList = new AdapterCommentList(mainArrayList, getActivity(), null);
            adapterCommentList.setPaginationEnabled(false);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapterCommentList);
            // Nested scrolling is turned off so the list moves with the outer NestedScrollView
            // rather than scrolling on its own.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.llVideoGaleri:
                Intent intent = new Intent(getActivity(), ActivityGalleryVideo.class);
                intent.putExtra("videoID", manset.getVideogaleriid());
                startActivity(intent);
                break;
            case R.id.llFotoGaleri:
                // The first tap fetches the gallery list; later taps reuse selectedGallery.
                if(isGalleryLoaded) {
                    openGallery();
                }else{
                    makeGalleryReq();
                }
                break;
            case R.id.btYorumYap:
                ((ActivityNewsPager) getActivity()).checkBottomSheetStatus();
                break;

            case R.id.btTumYorumlar:
                Intent intent1 = new Intent(getActivity(), ActivityCommentsList.class);
                intent1.putExtra("newsId", manset.getNewsid());
                startActivity(intent1);
                break;

        }


    }

    private void setMansetData() {
        // The image and the comment count are set only when present; otherwise the layout's
        // defaults stay.
        if(!TextUtils.isEmpty(manset.getImageurl())){
            Glide.with(this)
                    .load(manset.getImageurl())
                    .into(ivNews);
        }

        if(!TextUtils.isEmpty(manset.getComment_count())){

            tvCommentsTitle.setText("Yorumlar ("+manset.getComment_count()+")");
            btTumYorumlar.tvTitle.setText("TÜM YORUMLARI OKU ("+manset.getComment_count()+")");

        }

        tvNewsAdress.setText(manset.getDate());
        tvNewsHeader.setText(manset.getHeadline());
        WebSettings webSettings = webViewContent.getSettings();
        // JavaScript is needed both for the injected font-size script and for the "HTMLOUT" bridge
        // added below; the cache is skipped for this content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webViewContent.addJavascriptInterface(new JavaScriptInterface(this.getActivity()), "HTMLOUT");
        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Hides the spinner through a posted task, then lets the WebView wrap its
                    // content height so the outer scroll view scrolls the whole article.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            newsContentProgress.setIndeterminate(false);
                            newsContentProgress.setVisibility(View.GONE);
                        }
                    });

                    RelativeLayout.LayoutParams vLayoutParams =(RelativeLayout.LayoutParams) view.getLayoutParams();
                    vLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(vLayoutParams);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from following any link tapped inside the
                // article.
                return true;
            }
        });
        // Manset builds the body HTML from the current font step, and it is loaded as UTF-8 text
        // rather than from a URL.
        webViewContent.loadData(manset.getSpotWith(getActivity(), currentFontValue), "text/html; charset=UTF-8", null);

        // "0" means no photo gallery; any other id shows the card, makes it clickable and stores a
        // partial Gallery holding just the ids.
        if(!manset.getFotogaleriid().contentEquals("0")){
            setCardWidth(cvFotoGaleri);
            cvFotoGaleri.setVisibility(View.VISIBLE);
            llFotoGaleri.setOnClickListener(this);
            llFotoGaleri.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.flat_button_dark));
            selectedGallery = new Gallery(manset.getFotogaleriid(),"","","",manset.getAlbum_id(),"");
        }

        // Likewise for video: any id other than "0" shows the card, and a tap passes that id to
        // ActivityGalleryVideo.
        if(!manset.getVideogaleriid().contentEquals("0")){
            setCardWidth(cvVideoGaleri);
            cvVideoGaleri.setVisibility(View.VISIBLE);
            llVideoGaleri.setOnClickListener(this);
            llVideoGaleri.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.flat_button_dark));
        }

        // "1" enables comments; any other value hides both comment buttons, though the comment
        // request still runs.
        if(manset.getNews_comment().contentEquals("1")){
            btTumYorumlar.setVisibility(View.VISIBLE);
            btTumYorumlar.setOnClickListener(this);
            btYorumYap.setOnClickListener(this);

        }else{
            btTumYorumlar.setVisibility(View.GONE);
            btYorumYap.setVisibility(View.GONE);
        }



    }
    private void setCardWidth(View view){
        // Two cards share one row: the screen width minus 45dp, halved. For example, a 1080px
        // screen where 45dp comes to 135px gives 472px per card.
        int widthCard = (ApplicationClass.getScreenWidth(getActivity()) - ApplicationClass.convertDpiToPixel(getActivity(), 45))/2;
        ViewGroup.LayoutParams paramsCard = view.getLayoutParams();
        paramsCard.width= widthCard;
    }

    private void makeCommentsRequest() {
        Map<String,String> params = new HashMap<>();
        // Comments are fetched for this news id with the item type "news".
        params.put("item_id",manset.getNewsid());
        params.put("item_type","news");
        ServiceOperations.serviceReq(getActivity(), 0, "yorumlar", params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                if(e == null){
                    final Type listType = new TypeToken<List<Comment>>() {}.getType();
                    ArrayList<Comment> temp = ApplicationClass.getGson().fromJson(result,listType);
                    // Clears the list before adding, so a repeated response does not stack
                    // comments.
                    adapterCommentList.removeAllItems();
                    // Shows at most maxCommentSize comments whose status is true and skips the
                    // others: with 5 results where the second is false, the first, third and
                    // fourth are shown.
                    int size = temp.size();
                    if(size>maxCommentSize){
                        size = maxCommentSize;
                    }

                    for(int i=0; i<temp.size() && adapterCommentList.getItemCount()<size; i++){
                        if(temp.get(i).isStatus()) {
                            adapterCommentList.addItem(temp.get(i), adapterCommentList.getItemCount());
                        }

                    }

                    // If no approved comment was added, the comments title and the full-list
                    // button are hidden.
                    if(adapterCommentList.getItemCount()==0){
                        tvCommentsTitle.setVisibility(View.GONE);
                        btTumYorumlar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void makeGalleryReq() {
        ((BaseActivity) getActivity()).startProgressDialog("Yükleniyor...");
        String offsetURL="galeri";
        Map<String,String> params = new HashMap<>();
        ServiceOperations.serviceReq(getActivity(), 0, offsetURL, params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                ((BaseActivity) getActivity()).closeProgressDialog();
                // Marked as loaded before the result is checked, so an error also counts as
                // loaded.
                isGalleryLoaded=true;
                if(e == null){
                    final Type listType = new TypeToken<List<Gallery>>() {}.getType();
                    ArrayList<Gallery> temp = new Gson().fromJson(result,listType);
                    // Picks the gallery whose id matches this item's photo gallery id; if none
                    // matches, nothing opens.
                    for (int i=0;i<temp.size();i++){
                        if (manset.getFotogaleriid().contentEquals(temp.get(i).getGaleriid())){
                            selectedGallery = temp.get(i);
                            openGallery();
                            break;
                        }
                    }
                }
            }
        });
    }

    private void openGallery() {
        FragmentPhotoPager fragment = new FragmentPhotoPager();
        Bundle bundle = new Bundle();
        // Passes the image URLs and the start position; the pager is added over rlContainer and
        // pushed on the back stack, so Back returns to the article.
        bundle.putStringArrayList("url",selectedGallery.getImages().getImage());
        bundle.putInt("pos", lastIndexOfGallery);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.rlContainer, fragment, "comments").addToBackStack(null).commit();
    }

    @Override
    public void onDetach() {
        // Releases the WebView and the ad before unregistering from the bus.
        releaseWebView();
        System.gc();
        ApplicationClass.getEventBus().unregister(this);
        super.onDetach();
    }
    private void releaseWebView() {
        // Each view is destroyed and its field set to null, so a second call does nothing.
        if(webViewContent!=null) {
            webViewContent.setTag(null);
            webViewContent.clearHistory();
            webViewContent.removeAllViews();
            webViewContent.destroy();
            webViewContent = null;
        }
        if(myAdView2!=null) {
            myAdView2.setTag(null);
            myAdView2.removeAllViews();
            myAdView2.destroy();
            myAdView2 = null;
        }
    }

    /**
     * Object exposed to page scripts as "HTMLOUT"; both methods only log the text the page passes
     * in.
     */
    public class JavaScriptInterface implements JavascriptCallback {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void processHTML(String toast)
        {
            Log.d("TAG_HTML","processHTML: " +toast);
        }

        @JavascriptInterface
        public void processHTMLEnd(String toast)
        {
            Log.d("TAG_HTML","processHTMLEnd: " +toast);
        }
    }

    /**
     * Marker interface with no methods; JavaScriptInterface implements it.
     */
    public interface JavascriptCallback { }
}
