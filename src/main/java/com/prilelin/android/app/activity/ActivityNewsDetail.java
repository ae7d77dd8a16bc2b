/*
 * Shows one news item passed in as a parcelable "data" extra: header image, headline, date, HTML
 * body in a WebView, optional photo and video gallery cards, up to three approved comments and two
 * banner ads. onCreate builds the views, fills them from the item through setMansetData, then
 * fetches comments; the item must be present, since later handlers read it without a null check. A
 * hidden bottom sheet holds the comment form, and BOTTOM_STATE mirrors that sheet's state so the
 * menu, the comment button and back-press can close the sheet before doing anything else. Sharing,
 * font size and comment posting run through dialogs and service calls whose callbacks update the
 * same views.
 */
package com.prilelin.android.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterCommentList;
import com.prilelin.android.app.customviews.CVRedButton;
import com.prilelin.android.app.customviews.ForegroundLinearLayout;
import com.prilelin.android.app.customviews.MobilliumEditText;
import com.prilelin.android.app.customviews.MobilliumTextView;
import com.prilelin.android.app.fragments.FontSizeFragment;
import com.prilelin.android.app.fragments.FragmentPhotoPager;
import com.prilelin.android.app.models.Comment;
import com.prilelin.android.app.models.Gallery;
import com.prilelin.android.app.models.Manset;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;
import com.briteria.easydialog.EasyDialog;
import com.briteria.easydialog.callbacks.DialogButtonCallback;
import com.briteria.easydialog.customviews.CVSelectionItem;
import com.briteria.easydialog.dialogs.BaseDialogFragment;
import com.briteria.easydialog.models.SelectionModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Also acts as the font-size dialog's listener and as the click listener for the gallery cards and
 * comment buttons wired in setMansetData.
 */
public class ActivityNewsDetail extends BaseActivity implements FontSizeFragment.OnSeekbarEventListener, View.OnClickListener
{
    private Toolbar toolbar;

    private Manset manset;
    private MobilliumTextView tvNewsAdress, tvCommentsTitle, tvNewsHeader;
    private ImageView ivNews;
    private WebView webViewContent;
    private RecyclerView recyclerView;
    private ProgressBar progressBar3;
    private CVRedButton btTumYorumlar, btYorumGonder, btYorumYap;
    private ForegroundLinearLayout llFotoGaleri, llVideoGaleri;
    private CardView cvFotoGaleri, cvVideoGaleri;
    private MobilliumEditText etComment;
    private LinearLayout focusableView;

    private ArrayList<Object> mainArrayList = new ArrayList<>();
    private AdapterCommentList adapterCommentList;
    private RecyclerView.LayoutManager layoutManager;
    private boolean isGalleryLoaded = false;
    private Gallery selectedGallery = null;
    /**
     * Caps how many approved comments from the first request are added to the list on this screen.
     */
    private int maxCommentSize = 3; //Detayda gösterilecek yorum sayısı
    /**
     * Start page passed to the photo pager; it is never changed here, so the pager always opens on
     * the first image.
     */
    private int lastIndexOfGallery = 0;
    /**
     * Default font step, replaced by the stored size when the intent carries extras.
     */
    private int currentFontValue = 8;
    /**
     * Kept current by the keyboard visibility listener so the keyboard is only shown or hidden
     * when needed.
     */
    private boolean isKeyboardOpen = false;

    FrameLayout frContainer;
    BottomSheetBehavior behavior;
    View bottomSheet;

    /**
     * Local copy of the sheet state; only hidden and expanded are ever assigned by the sheet
     * callback.
     */
    private final int STATE_HIDDEN = 0;
    private final int STATE_EXPANDED = 1;
    private final int STATE_COLLAPSED = 2;

    private int BOTTOM_STATE = STATE_HIDDEN;
    /**
     * Last slide offset recorded when a drag closed the keyboard, compared in onSlide.
     */
    private float oldSlideOffset=0f;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before createViews, which looks up every view in it.
        setContentView(R.layout.activity_news_detail);

        // Initialises the mobile ads library before the banners in createViews request ads.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        createCallBacks();
        // Views come before setMansetData so that the item data has targets to fill.
        createViews();
        createToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The item drives everything else on the screen; makeCommentsRequest below reads its
            // id even when there are no extras.
            manset = extras.getParcelable("data");
            // Reads the saved font step so the body HTML is built at the size the user last kept.
            currentFontValue = ApplicationClass.getFontSize(this);
            setMansetData();
        }

        makeCommentsRequest();
        // Records every keyboard show and hide in isKeyboardOpen, which the comment button and
        // showDialog consult.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen)
            {
                isKeyboardOpen=isOpen;
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void createViews()
    {
        super.createViews();

        ivNews = findViewById(R.id.ivNews);
        webViewContent = findViewById(R.id.webViewContent);
        tvNewsHeader = findViewById(R.id.tvNewsHeader);
        tvNewsAdress = findViewById(R.id.tvNewsAdress);

        tvCommentsTitle = findViewById(R.id.tvCommentsTitle);
        recyclerView = findViewById(R.id.recyclerView);
        cvVideoGaleri = findViewById(R.id.cvVideoGaleri);
        cvFotoGaleri = findViewById(R.id.cvFotoGaleri);
        llFotoGaleri = findViewById(R.id.llFotoGaleri);
        llVideoGaleri = findViewById(R.id.llVideoGaleri);
        btTumYorumlar = findViewById(R.id.btTumYorumlar);
        btYorumYap = findViewById(R.id.btYorumYap);
        btYorumGonder = findViewById(R.id.btYorumGonder);
        etComment = findViewById(R.id.etComment);
        focusableView = findViewById(R.id.focusableView);
        progressBar3 = findViewById(R.id.progressBar3);

        // Sizes the header image to a 2:1 frame, e.g. a 1080 px wide screen gives a 540 px tall
        // image.
        int width = ApplicationClass.getScreenWidth(this);
        int height = width / 2;
        ViewGroup.LayoutParams params = ivNews.getLayoutParams();
        params.height = height;

        // Parks focus on a dummy view so the comment field does not take focus and open the
        // keyboard when the screen appears.
        etComment.clearFocus();
        focusableView.requestFocus();

        bottomSheet = findViewById(R.id.bottom_sheet);
        // The comment sheet is hideable with zero peek height and starts hidden, so it only
        // appears through triggerBottomSheet.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setHideable(true);
        behavior.setPeekHeight(0);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 3 and 5 are the behaviour's expanded and hidden states; every other state,
                // including dragging and settling, is recorded as hidden.
                if(newState==3){
                    BOTTOM_STATE=STATE_EXPANDED;
                }
                else if(newState==5){
                    BOTTOM_STATE=STATE_HIDDEN;
                }
                else{
                    BOTTOM_STATE=STATE_HIDDEN;
                }
            }

            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // When the user drags the sheet while typing and the offset has not risen above
                // the last recorded one, focus moves off the field and the keyboard is closed.
                if(etComment.hasFocus() && oldSlideOffset>=slideOffset )
                {
                    focusableView.requestFocus();
                    etComment.clearFocus();
                    oldSlideOffset=slideOffset;
                    hideSoftKeyboard(ActivityNewsDetail.this);
                }
            }
        });

        // Hides the top progress bar after a fixed 500 ms, whatever the state of the page or the
        // requests.
        final Handler handler = new Handler();//buradan sayacı başlatıyoruz.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar3.setIndeterminate(false);
                progressBar3.setVisibility(View.GONE);
            }
        }, 500);


        // Each banner gets its own request and loads independently of the other.
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView mAdView2 = findViewById(R.id.publisherAdView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
    }

    private void createToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        // The title is suppressed and the up arrow enabled; the up press is routed to
        // onBackPressed in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Tapping the logo calls ApplicationClass.restartApp instead of navigating back.
        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationClass.restartApp();
            }
        });

    }

    @Override
    protected void createCallBacks()
    {
        super.createCallBacks();
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
    }

    @Override
    public void onClick(View v)
    {
        // Lets the base activity handle its own click ids before this screen's cases.
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.llFotoGaleri:
                // The first tap fetches the gallery list and opens the matching gallery from the
                // callback; once a reply has arrived, taps open selectedGallery without another
                // request.
                if(isGalleryLoaded)
                {
                    openGallery();
                } else {
                    makeGalleryReq();
                }
                break;
            case R.id.llVideoGaleri:
                Intent intent = new Intent(this, ActivityGalleryVideo.class);
                // Only reachable when the video gallery id was not "0", because setMansetData
                // attaches this listener only then.
                intent.putExtra("videoID", manset.getVideogaleriid());
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
                break;
            case R.id.btYorumYap://detayda yorum ekleme yeri
                // Acts only while the sheet is hidden, so repeated taps do not toggle it shut
                // again.
                if(BOTTOM_STATE==STATE_HIDDEN) {
                    triggerBottomSheet();
                    // Skips showing the keyboard when it is already open.
                    if (!isKeyboardOpen) {
                        showKeyboard(etComment);
                    }
                }
                break;
            case R.id.btTumYorumlar:
                Intent intentComments = new Intent(this, ActivityCommentsList.class);
                intentComments.putExtra("newsId", manset.getNewsid());
                startActivity(intentComments);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_exit);
                break;
            case R.id.btYorumGonder:
                // Empty text only shows a prompt; non-empty text still needs
                // ApplicationClass.canSendComment to allow it, otherwise a wait message is shown.
                if (!TextUtils.isEmpty(etComment.getText().toString()))
                {
                    if(ApplicationClass.canSendComment())
                    {
                        // The progress dialog opened here is closed in sendComment's callback, on
                        // success and on failure alike.
                        startProgressDialog("Yorumunuz gönderiliyor...");
                        sendComment(etComment.getText().toString());
                        // Closes the sheet right after the request is started rather than waiting
                        // for the reply.
                        if (BOTTOM_STATE == STATE_EXPANDED) {
                            triggerBottomSheet();
                        }
                    }else{
                        showSnackbar(etComment, "Son yorumunuzun üzerinden en az 1 dakika geçmiş olmalıdır.");
                    }
                } else {
                    showSnackbar(etComment, "Lütfen göndermek istediğiniz yorumunuzu yazınız.");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.action_typo:
                // While the comment sheet is open, the font button only hides the sheet; the font
                // dialog needs a second tap.
                if(BOTTOM_STATE==STATE_HIDDEN)
                {
                    // The dialog starts at the current step and reports changes back through
                    // onValueChanged and onCancelled.
                    FontSizeFragment fragment = FontSizeFragment.newInstance(currentFontValue, this);
                    fragment.show(getSupportFragmentManager(), "DIALOG");
                }else{
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                result = true;
                break;
            case R.id.action_share:
                // Same rule as the font button: an open sheet is closed first and the share dialog
                // is not shown.
                if(BOTTOM_STATE==STATE_HIDDEN)
                {
                    showShareDialog();
                }else{
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                result = true;
                break;
            // Up arrow goes through onBackPressed so it also closes the sheet or pops the gallery
            // first.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showShareDialog()
    {
        // The numeric ids 0 to 6 are the values onShareClick switches on, so the order here and
        // the cases there must stay aligned.
        final ArrayList<SelectionModel> selectionItem = new ArrayList<>();
        selectionItem.add(new SelectionModel(0, R.drawable.icon_sm_facebook, getString(R.string.sm_facebook)));
        selectionItem.add(new SelectionModel(1, R.drawable.icon_sm_twitter, getString(R.string.sm_twitter)));
        selectionItem.add(new SelectionModel(2, R.drawable.icon_sm_mail, getString(R.string.sm_email)));
        selectionItem.add(new SelectionModel(3, R.drawable.icon_sm_sms, getString(R.string.sm_sms)));
        selectionItem.add(new SelectionModel(4, R.drawable.icon_sm_whatsapp, getString(R.string.sm_whatsapp)));
        selectionItem.add(new SelectionModel(5, R.drawable.icon_sm_google, getString(R.string.sm_googleplus)));
        selectionItem.add(new SelectionModel(6, R.drawable.icon_sm_other, getString(R.string.sm_other)));

        new EasyDialog.Builder(this).type(EasyDialog.TYPE_SELECTION)
                .cancelTouchOutside(true)
                .dialogFont("Regular.otf")
                .selectionList(selectionItem)
                .iconBgColor(R.color.black)
                .icon(R.drawable.logo_haber1903)
                .positiveColor(R.color.red)
                .addSelectionCallback(new CVSelectionItem.OnItemClickListener() {
                    @Override
                    public void onSelectionClick(int id, BaseDialogFragment dialogFragment) {
                        // Runs the chosen share action and then dismisses the dialog.
                        onShareClick(id);
                        dialogFragment.dismiss();
                    }
                })
                .addPositiveButton("KAPAT", new DialogButtonCallback() {
                    @Override
                    public void onClick(BaseDialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * Maps a selection id from showShareDialog to one share action; unknown ids do nothing.
     */
    public void onShareClick(int id)
    {
        switch (id)
        {
            case 0:
                shareOnFacebook();
                break;
            case 1:
                shareOnTwitter();
                break;
            case 2:
                shareOnEmail();
                break;
            case 3:
                shareOnSMS();
                break;
            case 4:
                shareOnWhatsapp();
                break;
            case 5:
                shareOnGooglePlus();
                break;
            case 6:
                shareOnOthers();
                break;
            default:
                break;
        }
    }

    private void shareOnFacebook()
    {
        try
        {
            // Targets one fixed package; when it is not installed startActivity throws and the
            // catch offers a store link for that package.
            Intent sendIntent = new Intent().setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, manset.getHeadline()+"\n"+manset.getLink())
                    .setType("text/plain")
                    .setPackage("com.facebook.katana");
            startActivity(sendIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbarWithMarketAction(ivNews, "Cihazınızda Facebook uygulaması kurulu değildir.", "com.facebook.katana");
        }
    }


    private void shareOnTwitter()
    {
        try
        {
            // Gets a send intent already bound to the first preferred client found on the device.
            Intent shareIntent = findTwitterClient();
            // Uses a space between headline and link instead of the newline used by the other
            // share actions.
            shareIntent.putExtra(Intent.EXTRA_TEXT, manset.getHeadline()+" "+manset.getLink());
            startActivity(Intent.createChooser(shareIntent, "Haberi Paylaş"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbarWithMarketAction(ivNews, "Cihazınızda Twitter uygulaması kurulu değildir.", "com.twitter.android");
        }
    }

    public void shareOnEmail()
    {
        try
        {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, manset.getHeadline());
            email.putExtra(Intent.EXTRA_TEXT,  manset.getHeadline()+"\n"+manset.getLink());
            // The rfc822 type narrows the chooser to mail-capable apps; the headline is also the
            // subject.
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, "Haberi Paylaş"));
        }
        catch (Exception e)
        {
            showSnackbar(ivNews, "Cihazınızda Mail uygulaması kurulu değildir.");
        }
    }

    public void shareOnSMS()
    {
        try
        {
            // Opens the messaging app with the text prefilled under the "sms_body" extra rather
            // than sending it.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW)
                    .putExtra("sms_body",manset.getHeadline()+"\n"+manset.getLink())
                    .setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbar(ivNews, "Cihazınızda SMS uygulaması kurulu değildir.");
        }
    }

    public void shareOnWhatsapp()
    {
        try
        {
            // Bound to one package like the first share action, with a store link offered in the
            // catch if it is missing.
            Intent sendIntent = new Intent().setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT,manset.getHeadline()+"\n"+manset.getLink())
                    .setType("text/plain")
                    .setPackage("com.whatsapp");
            startActivity(sendIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbarWithMarketAction(ivNews, "Cihazınızda Whatsapp uygulaması kurulu değildir.", "com.whatsapp");
        }
    }



    public void shareOnGooglePlus()
    {
        try
        {
            // ShareCompat builds the plain-text send intent, which is then pinned to a single
            // package.
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setText(manset.getHeadline()+"\n"+manset.getLink())
                    .setType("text/plain")
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            startActivity(shareIntent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbarWithMarketAction(ivNews, "Cihazınızda Google Plus uygulaması kurulu değildir.", "com.google.android.apps.plus");
        }
    }

    public void shareOnOthers()
    {
        try
        {
            // Unbound send intent shown through a chooser, so any installed app that accepts plain
            // text can take it.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, manset.getHeadline()+"\n"+manset.getLink());
            startActivity(Intent.createChooser(intent, "Haberi Paylaş"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            showSnackbar(ivNews, "Uygulama telefonunuzda kurulu değildir.");
        }
    }

    /**
     * Returns a plain-text send intent pinned to an installed client, or null when none of the
     * listed packages is installed.
     */
    public Intent findTwitterClient()
    {
        // Twitter istemcileri, tercih sırasına göre
        final String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android" };
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        // Lists every activity on the device that accepts a default plain-text send.
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // The outer loop runs over the preference list, so the first listed package that is
        // installed wins even if the resolver lists another client earlier.
        for (String twitterApp : twitterApps) {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                // Prefix match, so any installed package whose name starts with the listed one
                // also counts.
                if (p != null && p.startsWith(twitterApp)) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }
        return null;
    }

    /**
     * Fills the screen from manset; the gallery ids and comment flag must be non-null because they
     * are compared with contentEquals.
     */
    private void setMansetData()
    {
        // The image is loaded only when a URL is present; otherwise the 2:1 frame stays empty.
        if (!TextUtils.isEmpty(manset.getImageurl()))
        {
            Glide.with(this).load(manset.getImageurl()).into(ivNews);
        }

        // The comment count is shown in two places, the section title and the read-all button.
        if (!TextUtils.isEmpty(manset.getComment_count()))
        {
            tvCommentsTitle.setText("Yorumlar (" + manset.getComment_count() + ")");
            btTumYorumlar.tvTitle.setText("TÜM YORUMLARI OKU (" + manset.getComment_count() + ")");
        }

        tvNewsAdress.setText(manset.getDate());
        tvNewsHeader.setText(manset.getHeadline());

        // After the body loads, the WebView is set to wrap its content so the page grows to the
        // HTML height; its parent must be a RelativeLayout or the cast fails.
        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                RelativeLayout.LayoutParams vLayoutParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                vLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                vLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(vLayoutParams);
                super.onPageFinished(view, url);
            }
        });
        // getSpotWith builds the body HTML at the given font step; onValueChanged reloads it the
        // same way.
        webViewContent.loadData(manset.getSpotWith(this,currentFontValue), "text/html; charset=UTF-8", null);

        // A gallery id of "0" means no photo gallery; any other value shows the card and makes it
        // clickable.
        if (!manset.getFotogaleriid().contentEquals("0"))
        {
            setCardWidth(cvFotoGaleri);
            cvFotoGaleri.setVisibility(View.VISIBLE);
            llFotoGaleri.setOnClickListener(this);
            llFotoGaleri.setForeground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.flat_button_dark));

            // Placeholder gallery holding only the ids; makeGalleryReq replaces it with the full
            // entry that has the image list.
            selectedGallery=new Gallery(manset.getFotogaleriid(),"","","",manset.getAlbum_id(),"");
        }

        // Same "0" convention for the video gallery card.
        if (!manset.getVideogaleriid().contentEquals("0"))
        {
            setCardWidth(cvVideoGaleri);
            cvVideoGaleri.setVisibility(View.VISIBLE);
            llVideoGaleri.setOnClickListener(this);
            llVideoGaleri.setForeground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.flat_button_dark));
        }

        // Comments are allowed only when the flag is "1"; otherwise the read-all, write and send
        // buttons are hidden and have no listeners.
        if(manset.getNews_comment().contentEquals("1"))
        {
            btTumYorumlar.setVisibility(View.VISIBLE);
            btTumYorumlar.setOnClickListener(this);

            btYorumYap.setOnClickListener(this);
            btYorumGonder.setOnClickListener(this);
        }else{
            btTumYorumlar.setVisibility(View.GONE);
            btYorumYap.setVisibility(View.GONE);
            btYorumGonder.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the font dialog on each change; the body is rebuilt at the new step but nothing is
     * saved here.
     */
    @Override
    public void onValueChanged(int value)
    {
        currentFontValue = value;
        webViewContent.reload();
        webViewContent.loadData(manset.getSpotWith(this,currentFontValue), "text/html; charset=UTF-8", null);
    }

    @Override
    public void onCancelled()
    {
        // Saves the step when the font dialog closes, so the next detail screen reads it in
        // onCreate.
        ApplicationClass.setFontSize(this,currentFontValue);
    }

    /**
     * Fetches comments for this news id and shows at most maxCommentSize approved ones; on a
     * service error the list and title stay as they are.
     */
    private void makeCommentsRequest()
    {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", manset.getNewsid());
        params.put("item_type", "news");

        ServiceOperations.serviceReq(this, 0, "yorumlar", params, new ServiceCallback()
        {
            @Override
            public void done(String result, ServiceException e)
            {
                if (e == null)
                {
                    Type listType = new TypeToken<List<Comment>>()
                    {
                    }.getType();
                    ArrayList<Comment> temp = new Gson().fromJson(result, listType);
                    // The adapter and layout manager are created once and share mainArrayList, so
                    // a later reply would append to the same list.
                    if (adapterCommentList == null)
                    {
                        adapterCommentList = new AdapterCommentList(mainArrayList, ActivityNewsDetail.this, null);
                        adapterCommentList.setPaginationEnabled(false);
                        layoutManager = new LinearLayoutManager(ActivityNewsDetail.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapterCommentList);
                        // Nested scrolling is off so the list scrolls with the surrounding page
                        // instead of on its own.
                        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
                    }

                    // Limit is the smaller of the reply size and maxCommentSize.
                    int size = temp.size();
                    if (size > maxCommentSize)
                    {
                        size = maxCommentSize;
                    }

                    // Only comments whose status is true are added, until the limit is reached.
                    // E.g. five comments with statuses true, false, true, true, true and a limit
                    // of 3 add the first, third and fourth.
                    for (int i = 0; i < temp.size() && adapterCommentList.getItemCount() < size; i++)
                    {
                        if (temp.get(i).isStatus())
                        {
                            adapterCommentList.addItem(temp.get(i), adapterCommentList.getItemCount());
                        }
                    }

                    //Yorum yoksa başlığı ve hepsini oku butonunu gizle.
                    if (adapterCommentList.getItemCount() == 0)
                    {
                        tvCommentsTitle.setVisibility(View.GONE);
                        btTumYorumlar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sets a card's width so two cards and three gaps of 15 dp fit the screen width: e.g. on a
     * 1080 px screen where 45 dp converts to 135 px, each card is (1080 - 135) / 2 = 472 px.
     */
    private void setCardWidth(View view)
    {
        int padding = 15;
        int widthCard = (ApplicationClass.getScreenWidth(this) - ApplicationClass.convertDpiToPixel(getApplicationContext(), padding * 3)) / 2;
        ViewGroup.LayoutParams paramsCard = view.getLayoutParams();
        paramsCard.width = widthCard;
    }

    /**
     * Opens the sheet when hidden and hides it otherwise; BOTTOM_STATE itself changes later, in
     * the sheet callback.
     */
    public void triggerBottomSheet(){
        {
            if(BOTTOM_STATE==STATE_HIDDEN) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if(BOTTOM_STATE==STATE_EXPANDED){
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if(BOTTOM_STATE==STATE_COLLAPSED){
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    /**
     * Posts the comment with empty name and subject and the device IP from getLocalIpAddress.
     */
    private void sendComment(String message)
    {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", manset.getNewsid());
        params.put("item_type", "news"); //Yorum Tipi
        params.put("name", ""); //Yorumu yapan kullanıcının ismi
        params.put("subject", "");
        params.put("message", message);
        params.put("ip", getLocalIpAddress());

        ServiceOperations.serviceReq(this, 0, "yorum_ekle", params, new ServiceCallback()
        {
            @Override
            public void done(String result, ServiceException e)
            {
                // The progress dialog from the send click is closed on every reply; a failed send
                // shows no message and keeps the typed text.
                closeProgressDialog();
                if (e == null)
                {
                    // On success the field is cleared and a confirmation dialog is shown.
                    etComment.setText("");
                    showDialog();
                }
            }
        });
    }

    private void showDialog()
    {
        // Closes the keyboard first so it does not remain over the dialog.
        if(isKeyboardOpen) {
            hideSoftKeyboard(this);
        }
        new EasyDialog.Builder(this)
                .type(EasyDialog.TYPE_MESSAGE)
                .content("Yorumunuz editörlerimiz tarafından en kısa süre içinde kontrol edilecektir.")
                .title("Yorumunuz Gönderildi!")
                .dialogFont("Regular.otf")
                .titleFont("Bold.otf")
                .cancelTouchOutside(true)
                .addPositiveButton("Tamam", new DialogButtonCallback() {
                    @Override
                    public void onClick(BaseDialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * Requests the full gallery list with no parameters and opens the entry whose id matches this
     * item's photo gallery id.
     */
    private void makeGalleryReq()
    {
        startProgressDialog("Yükleniyor...");
        String offsetURL = "galeri";
        Map<String, String> params = new HashMap<>();
        ServiceOperations.serviceReq(this, 0, offsetURL, params, new ServiceCallback()
        {
            @Override
            public void done(String result, ServiceException e)
            {
                closeProgressDialog();
                // Marked as loaded before the error check, so later taps open selectedGallery
                // directly even if this request failed.
                isGalleryLoaded=true;
                if (e == null)
                {
                    Type listType = new TypeToken<List<Gallery>>() {}.getType();
                    ArrayList<Gallery> temp = new Gson().fromJson(result, listType);

                    // Stops at the first matching id; with no match nothing opens and
                    // selectedGallery keeps its current value.
                    for(int i=0;i< temp.size();i++)
                    {
                        if(manset.getFotogaleriid().contentEquals(temp.get(i).getGaleriid()))
                        {
                            selectedGallery=temp.get(i);
                            openGallery();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the photo pager over the page with the gallery's image URLs and a start page.
     */
    private void openGallery()
    {
        FragmentPhotoPager fragment = new FragmentPhotoPager();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("url", selectedGallery.getImages().getImage());
        bundle.putInt("pos", lastIndexOfGallery);
        fragment.setArguments(bundle);

        // Added to the back stack so onBackPressed pops the pager instead of closing the screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlContainer, fragment, "comments")
                .addToBackStack(null)
                .commit();

    }

    /**
     * Back closes the comment sheet first, then pops the photo pager if one is open, and only then
     * finishes the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(BOTTOM_STATE==STATE_HIDDEN) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
            } else
            {
                finish();
                // Plays the left-to-right transition, the reverse of the one used when opening the
                // galleries and comment list.
                overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
            }
        }else{
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
