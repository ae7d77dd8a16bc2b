/*
 * Shows a swipeable pager of news items that starts at the item passed in the launching intent. It
 * also carries a banner ad, a hideable bottom sheet for writing a comment, and share and font-size
 * actions in the toolbar menu. onCreate reads the item, list, list type and category from the
 * extras, falling back to a list held by ApplicationClass, then builds the views, the sheet, the
 * pager and the listeners in that order. Reaching the last page fetches another page from the web
 * service and appends it. Items fetched this way are also collected and returned to the caller on
 * back. BOTTOM_STATE mirrors the sheet's state so the menu, the back key and the send button can
 * hide or toggle it.
 */
package com.prilelin.android.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterNewsPager;
import com.prilelin.android.app.customviews.CVRedButton;
import com.prilelin.android.app.customviews.MobilliumEditText;
import com.prilelin.android.app.events.ScrolToTopEvent;
import com.prilelin.android.app.fragments.FontSizeFragment;
import com.prilelin.android.app.models.Manset;
import com.prilelin.android.app.utils.FontSizeEvent;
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

public class ActivityNewsPager extends BaseActivity implements FontSizeFragment.OnSeekbarEventListener {

    public static boolean canLoadRectAd = true;
    public AdView myAdView;
    private MobilliumEditText etComment;
    BottomSheetBehavior behavior;
    View bottomSheet;
    private Manset manset;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ArrayList<Manset> mansetArrayList = new ArrayList<>();
    /**
     * Collects the entries produced only for items fetched by paging in this screen; onBackPressed
     * returns it to the caller under "news".
     */
    private ArrayList<Object> pagedNews = new ArrayList<>();
    private boolean isKeyboardOpen = false;
    private boolean canScroll;
    /**
     * Font size step handed to FontSizeFragment. It is replaced by ApplicationClass.getFontSize
     * when extras exist and updated live by onValueChanged.
     */
    private int currentFontValue = 8;
    /**
     * Either "main" or "sidebar" (case-insensitive) selects which fallback list and which paging
     * request are used; any other value gets neither.
     */
    private String type = "";
    private final int STATE_HIDDEN = 0;
    private final int STATE_EXPANDED = 1;
    private final int STATE_COLLAPSED = 2;
    /**
     * Mirror of the sheet's state, kept by the callback in setBottomSheet. It holds one of the
     * three constants above and starts hidden to match the initial setState.
     */
    private int BOTTOM_STATE = 0;
    /**
     * Last slide offset recorded by onSlide; it starts at 0 and changes only when the
     * keyboard-dismiss branch runs.
     */
    private float oldSlideOffset = 0;
    private String loadingText = "Yükleniyor...";
    /**
     * Category id sent as news_cat_id in makeOthersRequest; defaults to 1 when the extra is
     * missing.
     */
    private int currentType = 1;
    private LinearLayout focusableView;

    private CVRedButton btYorumGonder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_pager);

        // The ads SDK is initialised before createViews issues the first banner request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            manset = extras.getParcelable("data");
            // Null when the caller sends no list, which triggers the fallback below.
            mansetArrayList = extras.getParcelableArrayList("dataList");
            type = extras.getString("type", "");
            currentFontValue = ApplicationClass.getFontSize(this);
            currentType = extras.getInt("newsType", 1);
        }

        // With no extras at all, type stays "" so neither branch runs and the list stays empty.
        if (mansetArrayList == null) {
            mansetArrayList = new ArrayList<>();
            if (type.equalsIgnoreCase("main")) {
                mansetArrayList.addAll(ApplicationClass.getMainNewsList());
            } else if (type.equalsIgnoreCase("sidebar")) {
                mansetArrayList.addAll(ApplicationClass.getOtherNewsList());
            }
        }

        // Tracks keyboard visibility so checkBottomSheetStatus does not reopen an open keyboard
        // and showDialog hides it before the confirmation.
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        isKeyboardOpen = isOpen;
                    }
                });

        // Order matters: createViews looks up bottomSheet and viewPager, which setBottomSheet and
        // setupViewPager then use, and setListeners needs manset and the send button.
        createViews();
        setBottomSheet();
        setupViewPager();
        setListeners();
    }

    @Override
    protected void createViews() {
        super.createViews();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        // Tapping the logo restarts the whole app through ApplicationClass instead of navigating
        // back.
        findViewById(R.id.ivLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationClass.restartApp();
            }
        });

        etComment = (MobilliumEditText) findViewById(R.id.etComment);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        focusableView = (LinearLayout) findViewById(R.id.focusableView);
        btYorumGonder = (CVRedButton) findViewById(R.id.btYorumGonder);
        bottomSheet = findViewById(R.id.bottom_sheet);

        myAdView = (AdView) findViewById(R.id.publisherAdView);
        AdRequest publisherAdRequest = new AdRequest.Builder()
                .build();

        myAdView.loadAd(publisherAdRequest);
    }

    public void setupViewPager() {

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        AdapterNewsPager mAdapter = new AdapterNewsPager(getSupportFragmentManager(), mansetArrayList);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // manset always tracks the visible item, so sharing, commenting and the result
                // built in onBackPressed act on it.
                manset = mansetArrayList.get(position);
                setListeners();
                // Armed here and consumed when the scroll settles, so one ScrolToTopEvent is
                // posted per page change.
                canScroll = true;
                // Load the next page when the last item is reached
                if (position == mansetArrayList.size() - 1) {

                    // For example, with 20 items, selecting index 19 requests pagination=20 from
                    // the matching endpoint. A type other than main or sidebar never pages.
                    if (type.equalsIgnoreCase("main")) {
                        makeNewsRequest();
                    } else if (type.equalsIgnoreCase("sidebar")) {
                        makeOthersRequest();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Idle states without a preceding selection, such as a drag that snaps back,
                    // post nothing because canScroll is false.
                    if (canScroll) {
                        canScroll = false;
                        ApplicationClass.getEventBus().post(new ScrolToTopEvent());
                        Log.d("PAGER", "onPageScrollStateChanged: SETTLE");
                    }
                }
            }
        });

        // Requires the extras to carry "data"; its getPosition is the starting page index within
        // mansetArrayList.
        viewPager.setCurrentItem(manset.getPosition());
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    viewPager.removeView(v);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void setBottomSheet() {

        // A peek height of 0 with hideable set means the sheet has no visible collapsed strip; it
        // is either hidden or shown.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setHideable(true);
        behavior.setPeekHeight(0);

        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        behavior.setBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Dragging counts as expanded, so a sheet being pulled gets hidden by the
                        // menu or the back key. Every other state, including collapsed and
                        // settling, is treated as hidden, so STATE_COLLAPSED is never set here.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            BOTTOM_STATE = STATE_EXPANDED;
                        } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            BOTTOM_STATE = STATE_EXPANDED;
                        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            BOTTOM_STATE = STATE_HIDDEN;
                        } else {
                            BOTTOM_STATE = STATE_HIDDEN;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // Runs only while the comment field has focus and the offset is not above
                        // the stored one. Focus then moves to focusableView and the keyboard is
                        // hidden.
                        if (etComment.hasFocus() && oldSlideOffset >= slideOffset) {
                            focusableView.requestFocus();
                            etComment.clearFocus();
                            oldSlideOffset = slideOffset;
                            hideSoftKeyboard(ActivityNewsPager.this);
                        }
                    }
                });
    }

    /**
     * Opens the sheet only when it is hidden, and shows the keyboard on the comment field unless
     * it is already visible; does nothing while the sheet is open.
     */
    public void checkBottomSheetStatus() {
        if (BOTTOM_STATE == STATE_HIDDEN) {
            triggerBottomSheet();
            if (!isKeyboardOpen) {
                showKeyboard(etComment);
            }
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Commenting is offered only when the item's news_comment value is exactly "1"; otherwise
        // the send button is removed from the layout. Each page change applies this to its item.
        if (manset.getNews_comment().contentEquals("1")) {
            btYorumGonder.setVisibility(View.VISIBLE);
            btYorumGonder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(etComment.getText().toString())) {
                        // ApplicationClass decides whether enough time has passed since the last
                        // comment; if not, only a snackbar is shown and nothing is sent.
                        if (!ApplicationClass.canSendComment()) {
                            showSnackbar(etComment, "Son yorumunuzun üzerinden en az 1 dakika geçmiş olmalıdır.");
                        } else {
                            // The progress dialog opened here is closed in sendComment's callback,
                            // whether the request succeeds or fails.
                            startProgressDialog("Yorumunuz gönderiliyor...");
                            sendComment(etComment.getText().toString());
                            // The sheet is closed right away, before the server answers.
                            if (BOTTOM_STATE == STATE_EXPANDED) {
                                triggerBottomSheet();
                            }
                        }
                    } else {
                        showSnackbar(etComment, "Lütfen göndermek istediğiniz yorumunuzu yazınız.");
                    }
                }
            });
        } else {
            btYorumGonder.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the comment for the current manset as item_type news, with empty name and subject,
     * plus the local IP from getLocalIpAddress.
     */
    public void sendComment(String message) {
        Map<String, String> params = new HashMap<>();

        params.put("item_id", manset.getNewsid());
        params.put("item_type", "news");
        params.put("name", "");
        params.put("subject", "");
        params.put("message", message);
        params.put("ip", getLocalIpAddress());

        ServiceOperations.serviceReq(this, 0, "yorum_ekle", params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {

                closeProgressDialog();

                // The field is cleared and the confirmation shown only on success; on error the
                // typed text stays for another try.
                if (e == null) {
                    etComment.setText("");
                    showDialog();
                }
            }
        });
    }

    /**
     * Toggles the sheet: a hidden sheet opens fully, while an expanded or collapsed one is hidden.
     * The actual state arrives later through the callback, which updates BOTTOM_STATE.
     */
    public void triggerBottomSheet() {
        if (BOTTOM_STATE == STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (BOTTOM_STATE == STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (BOTTOM_STATE == STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void showDialog() {

        if (isKeyboardOpen) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and font-size close an open sheet instead of acting, so a second tap is needed
        // while the sheet is showing.
        boolean retValue = true;

        switch (item.getItemId()) {
            case R.id.action_share:

                if (BOTTOM_STATE != STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    showShareDialog();
                }

                break;

            case R.id.action_typo:

                if (BOTTOM_STATE != STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    // Passes this activity as the listener, so slider changes reach onValueChanged
                    // and onCancelled.
                    FontSizeFragment fragment = FontSizeFragment.newInstance(currentFontValue, this);
                    fragment.show(getSupportFragmentManager(), "DIALOG");
                }

                break;


            case android.R.id.home:

                onBackPressed();

                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {

        // Back closes an open sheet first, then pops fragments, and only then finishes with a
        // result.
        if (BOTTOM_STATE != STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                Intent intent = new Intent();
                // Returns only the items fetched by paging, plus the index of the item shown last.
                intent.putExtra("news", pagedNews);
                intent.putExtra("pos", manset.getPosition());
                setResult(RESULT_OK, intent);

                finish();
                overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
            }
        }

        // Runs on every path, re-showing the action bar and the ad even when the activity is
        // finishing.
        getSupportActionBar().show();
        myAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValueChanged(int value) {
        // Posts each slider change on the event bus so open pages can restyle at once; the value
        // is not saved here.
        currentFontValue = value;
        ApplicationClass.getEventBus().post(new FontSizeEvent(currentFontValue));
    }

    @Override
    public void onCancelled() {
        // Saves the latest value when the font dialog reports it was closed.
        ApplicationClass.setFontSize(this, currentFontValue);
    }

    @Override
    protected void onDestroy() {

        // Releases the pager's children and the ad view and drops both references before the base
        // class finishes teardown.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
            viewPager = null;
        }

        if (myAdView != null) {
            myAdView.removeAllViews();
            myAdView.destroy();
            myAdView = null;
        }

        System.gc();

        super.onDestroy();
    }

    /**
     * share dialog
     */
    private void showShareDialog() {

        // The first argument is the id delivered to onShareClick, and each must match a case
        // there.
        ArrayList<SelectionModel> selectionItem = new ArrayList<>();
        selectionItem.add(new SelectionModel(0, R.drawable.icon_sm_facebook, getString(R.string.sm_facebook)));
        selectionItem.add(new SelectionModel(1, R.drawable.icon_sm_twitter, getString(R.string.sm_twitter)));
        selectionItem.add(new SelectionModel(2, R.drawable.icon_sm_mail, getString(R.string.sm_email)));
        selectionItem.add(new SelectionModel(3, R.drawable.icon_sm_sms, getString(R.string.sm_sms)));
        selectionItem.add(new SelectionModel(4, R.drawable.icon_sm_whatsapp, getString(R.string.sm_whatsapp)));
        selectionItem.add(new SelectionModel(5, R.drawable.icon_sm_google, getString(R.string.sm_googleplus)));
        selectionItem.add(new SelectionModel(6, R.drawable.icon_sm_other, getString(R.string.sm_other)));

        new EasyDialog.Builder(this)
                .type(EasyDialog.TYPE_SELECTION)
                .cancelTouchOutside(true)
                .dialogFont("Regular.otf")
                .selectionList(selectionItem)
                .iconBgColor(R.color.black)
                .icon(R.drawable.logo_haber1903)
                .positiveColor(R.color.red)
                .addSelectionCallback(new CVSelectionItem.OnItemClickListener() {
                    @Override
                    public void onSelectionClick(int id, BaseDialogFragment dialogFragment) {
                        // Shares first, then dismisses the dialog.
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
     * Ids without a case fall through the switch with no action.
     */
    public void onShareClick(int id) {
        switch (id) {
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
        }
    }

    private void shareOnFacebook() {

        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, manset.getHeadline() + "\n" + manset.getLink());
            i.setType("text/plain");
            // Binding to one package makes startActivity throw when that app is missing. The catch
            // turns that into a snackbar with a store action for the same package.
            i.setPackage("com.facebook.katana");
            startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbarWithMarketAction(toolbar, "Cihazınızda Facebook uygulaması kurulu değildir.", "com.facebook.katana");
        }
    }

    private void shareOnTwitter() {
        try {
            // findTwitterClient returns null when no listed client is found, so the next line
            // throws and the catch shows the install prompt.
            final Intent shareIntent = findTwitterClient();

            shareIntent.putExtra(Intent.EXTRA_TEXT, manset.getHeadline() + " " + manset.getLink());
            startActivity(Intent.createChooser(shareIntent, "Haberi Paylaş"));
        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbarWithMarketAction(toolbar, "Cihazınızda Twitter uygulaması kurulu değildir.", "com.twitter.android");
        }
    }

    public void shareOnEmail() {

        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, manset.getHeadline());
            email.putExtra(Intent.EXTRA_TEXT, manset.getHeadline() + "\n" + manset.getLink());

            // The message/rfc822 type limits the chooser to apps that accept mail.
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, "Haberi Paylaş"));

        } catch (Exception e) {
            showSnackbar(toolbar, "Cihazınızda Mail uygulaması kurulu değildir.");
        }
    }

    public void shareOnSMS() {
        Intent sendIntent;

        try {
            // ACTION_VIEW with the sms_body extra and the mms-sms directory type opens a messaging
            // app with the text prefilled.
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", manset.getHeadline() + "\n" + manset.getLink());
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbar(toolbar, "Cihazınızda SMS uygulaması kurulu değildir.");
        }
    }

    public void shareOnWhatsapp() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, manset.getHeadline() + "\n" + manset.getLink());
            i.setType("text/plain");
            i.setPackage("com.whatsapp");
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbarWithMarketAction(toolbar, "Cihazınızda Whatsapp uygulaması kurulu değildir.", "com.whatsapp");
        }
    }

    public void shareOnGooglePlus() {
        try {
            // ShareCompat builds the send intent, then setPackage restricts it to a single app, as
            // in the other targeted shares.
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setText(manset.getHeadline() + "\n" + manset.getLink())
                    .setType("text/plain")
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            startActivity(shareIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbarWithMarketAction(toolbar, "Cihazınızda Google Plus uygulaması kurulu değildir.", "com.google.android.apps.plus");
        }
    }

    public void shareOnOthers() {
        try {
            // The chooser is unrestricted and lists every app that accepts plain text.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, manset.getHeadline() + "\n" + manset.getLink()),
                    "Haberi Paylaş"));
        } catch (Exception ex) {
            ex.printStackTrace();
            showSnackbar(toolbar, "Uygulama telefonunuzda kurulu değildir.");
        }
    }

    /**
     * Returns a text share intent bound to the first installed Twitter client, or null if none is found.
     */
    public Intent findTwitterClient() {
        // The order sets the priority: the outer loop walks this array, so an earlier entry wins
        // even if a later one comes first in the query results.
        String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android"
        };
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        // Only activities matching the plain text type in the default category are returned.
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (String twitterApp : twitterApps) {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                // A prefix match, so any package starting with a listed name counts.
                if (p != null && p.startsWith(twitterApp)) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }
        return null;
    }

    public void makeNewsRequest() {
        Map<String, String> params = new HashMap<>();

        // Pagination is the current index plus one; for example, index 19 sends pagination=20.
        ServiceOperations.serviceReq(this, 0, "haber?pagination=" + (viewPager.getCurrentItem() + 1), params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {

                if (e == null) {
                    Type listType = new TypeToken<List<Manset>>() {
                    }.getType();
                    // Gson parses the body into a list of Manset, whose items get positioned and
                    // appended.
                    ArrayList<Manset> temp = new Gson().fromJson(result, listType);

                    for (int i = 0; i < temp.size(); i++) {
                        // Positions continue from the current list size: with 20 items, three new
                        // ones get 20, 21 and 22, matching their pager indexes after the append.
                        pagedNews.add(temp.get(i).setPosition(mansetArrayList.size() + i));
                    }

                    // Appending and then notifying the adapter adds pages after the current one
                    // without moving the user.
                    mansetArrayList.addAll(temp);
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }
        }, loadingText);
    }

    public void makeOthersRequest() {
        Map<String, String> params = new HashMap<>();

        // Pages the same way as makeNewsRequest, with currentType sent as news_cat_id.
        ServiceOperations.serviceReq(this, 0, "yan_haberler?news_cat_id=" + currentType + "&pagination=" + (viewPager.getCurrentItem() + 1), params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                if (e == null) {

                    Type listType = new TypeToken<List<Manset>>() {
                    }.getType();
                    ArrayList<Manset> temp = new Gson().fromJson(result, listType);

                    for (int i = 0; i < temp.size(); i++) {
                        pagedNews.add(temp.get(i).setPosition(mansetArrayList.size() + i));
                    }

                    mansetArrayList.addAll(temp);
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }
        }, loadingText);
    }
}
