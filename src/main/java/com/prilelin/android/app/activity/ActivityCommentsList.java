/*
 * Lists the approved comments for one news item and lets the user post a new one from a bottom
 * sheet. The news id comes from the launching intent; with no extras, no comments are requested
 * and no id is set. Comment pages come from the adapter's scroll listener through makeRequest and
 * accumulate in mainArrayList. A floating button opens the sheet, and its send button posts the
 * text and hides the sheet again. BOTTOM_STATE mirrors the sheet's state, and isKeyboardOpen
 * mirrors keyboard visibility, so opening, sending and the back key act on the current state.
 */
package com.prilelin.android.app.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilelin.android.app.ApplicationClass;
import com.prilelin.android.app.BaseActivity;
import com.prilelin.android.app.R;
import com.prilelin.android.app.adapter.AdapterBase;
import com.prilelin.android.app.adapter.AdapterCommentList;
import com.prilelin.android.app.customviews.CVRedButton;
import com.prilelin.android.app.customviews.MobilliumEditText;
import com.prilelin.android.app.models.Comment;
import com.prilelin.android.app.webservice.ServiceCallback;
import com.prilelin.android.app.webservice.ServiceException;
import com.prilelin.android.app.webservice.ServiceOperations;
import com.briteria.easydialog.EasyDialog;
import com.briteria.easydialog.callbacks.DialogButtonCallback;
import com.briteria.easydialog.dialogs.BaseDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ActivityCommentsList extends BaseActivity implements AdapterBase.OnLoadListener, View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Object> mainArrayList = new ArrayList<>();
    /** Comments the server has returned so far, shown or not; the next page starts after them. */
    private int receivedComments = 0;
    private AdapterCommentList adapterCommentList;
    private String newsId;
    private LinearLayout focusableView;
    private MobilliumEditText etComment;
    private CVRedButton btYorumGonder;

    FloatingActionButton fabCreate;
    FrameLayout frContainer;
    View bottomSheet;
    BottomSheetBehavior behavior;
    private boolean isKeyboardOpen = false;
    private final int STATE_HIDDEN = 0;
    private final int STATE_EXPANDED = 1;
    private final int STATE_COLLAPSED = 2;
    /**
     * Mirrors the sheet state using the constants above; it starts hidden to match the initial
     * sheet state set in createViews.
     */
    private int BOTTOM_STATE = 0;
    /**
     * Starts at 0 and is updated only inside onSlide's dismissal branch.
     */
    private float oldSlideOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        createCallBacks();
        createViews();
        setListeners();
        createToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newsId = extras.getString("newsId");
            makeNewsRequest(0);
        }

        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Kept so the send dialog and the FAB only hide or show the keyboard when
                        // it is not already in that state.
                        isKeyboardOpen = isOpen;
                    }
                });
    }

    @Override
    protected void createViews() {
        super.createViews();
        toolbar= findViewById(R.id.toolbar);
        recyclerView= findViewById(R.id.recyclerView);
        etComment = findViewById(R.id.etComment);
        focusableView= findViewById(R.id.focusableView);
        fabCreate= findViewById(R.id.fabCreate);
        btYorumGonder= findViewById(R.id.btYorumGonder);
        // Moves focus to a neutral view so the comment field does not take focus, and open the
        // keyboard, when the screen appears.
        etComment.clearFocus();
        focusableView.requestFocus();
        bottomSheet= findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        // Hideable with zero peek height, so the sheet is either fully hidden or expanded, and it
        // starts hidden.
        behavior.setHideable(true);
        behavior.setPeekHeight(0);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every state other than expanded is recorded as hidden, so the collapsed constant
                // is never assigned here.
                if(newState == BottomSheetBehavior.STATE_EXPANDED)
                {
                    BOTTOM_STATE = STATE_EXPANDED;
                }
                else if(newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    BOTTOM_STATE = STATE_HIDDEN;
                }
                else
                {
                    BOTTOM_STATE = STATE_HIDDEN;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Fires only while the comment field has focus and the offset is at or below the
                // last recorded value, which begins at 0. It moves focus away, closes the keyboard
                // and brings the FAB back.
                if(etComment.hasFocus() && oldSlideOffset>=slideOffset)
                {
                    focusableView.requestFocus();
                    etComment.clearFocus();
                    oldSlideOffset=slideOffset;
                    hideSoftKeyboard(ActivityCommentsList.this);
                    fabCreate.show();
                }
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

    }


    public void triggerBottomSheet()
    {
        // Toggles the sheet: hidden expands it, and expanded or collapsed hides it. The state
        // field itself is updated later by the callback.
        if(BOTTOM_STATE == STATE_HIDDEN)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        else if(BOTTOM_STATE == STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else if(BOTTOM_STATE == STATE_COLLAPSED)
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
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
        fabCreate.setOnClickListener(this);
        btYorumGonder.setOnClickListener(this);
    }

    @Override
    public void makeRequest(int page) {
        // The number of comments received so far, approved or not, is sent as the pagination
        // value, so the server returns comments after those.
        makeNewsRequest(receivedComments);
    }

    private void makeNewsRequest(int page)
    {
        Map<String,String> params = new HashMap<>();
        params.put("item_id",newsId);
        params.put("item_type","news");
        params.put("pagination",page+"");
        ServiceOperations.serviceReq(this, 0, "yorumlar", params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                // Removes the loading row whether the request succeeded or failed.
                if(adapterCommentList!=null)
                    adapterCommentList.hideLoadingItem();
                if (e == null) {
                    Type listType = new TypeToken<List<Comment>>(){}.getType();
                    ArrayList<Comment> temp= new Gson().fromJson(result, listType);
                    receivedComments += temp.size();
                    // The adapter and layout manager are created on the first successful response
                    // only and reused for later pages.
                    if( adapterCommentList == null) {
                        adapterCommentList = new AdapterCommentList(mainArrayList,ActivityCommentsList.this,ActivityCommentsList.this);
                        adapterCommentList.setPaginationEnabled(true);
                        adapterCommentList.setPaginationListener(recyclerView);
                        layoutManager = new LinearLayoutManager(ActivityCommentsList.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapterCommentList);
                        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
                    }
                    for(int i=0; i<temp.size(); i++)
                    {
                        // Only comments whose status is true are shown, so a page may add fewer
                        // rows than it returned.
                        if(temp.get(i).isStatus())
                        adapterCommentList.addItem(temp.get(i), adapterCommentList.getItemCount());
                    }
                    // The next-page decision uses the raw returned count. For example, 24 returned
                    // with 20 approved still enables paging.
                    if(temp.size() >= 24)
                        adapterCommentList.setPaginationEnabled(true);
                    else
                        adapterCommentList.setPaginationEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Back first closes an open sheet; only with the sheet hidden does it leave the screen.
        if(BOTTOM_STATE!=STATE_HIDDEN)
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else {
            finish();
            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_exit);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.fabCreate:
                // Opens the sheet only when hidden, hides the FAB while the sheet is up, and shows
                // the keyboard only if it is closed.
                if(BOTTOM_STATE == STATE_HIDDEN) {
                    triggerBottomSheet();
                    fabCreate.hide();
                    if(!isKeyboardOpen)
                    showKeyboard(etComment);
                }
                break;
            case R.id.btYorumGonder:
                // Blank text is ignored. Otherwise a progress dialog covers the request, and the
                // sheet is hidden if it is expanded.
                if(!TextUtils.isEmpty(etComment.getText().toString())) {
                    startProgressDialog("Yorumunuz gönderiliyor...");
                    sendComment(etComment.getText().toString());
                    if(BOTTOM_STATE==STATE_EXPANDED)
                    triggerBottomSheet();
                }


        }
    }

    private void sendComment(String message)
    {
        Map<String,String> params = new HashMap<>();
        params.put("item_id",newsId);
        params.put("item_type","news");
        params.put("name","");
        params.put("subject","");
        params.put("message",message);
        // The device address from the base class is sent with the comment.
        params.put("ip",getLocalIpAddress());

        ServiceOperations.serviceReq(this, 0, "yorum_ekle", params, new ServiceCallback() {
            @Override
            public void done(String result, ServiceException e) {
                // The progress dialog closes on any outcome. Only on success are the field cleared
                // and the confirmation shown, so a failed send keeps the text.
                closeProgressDialog();
                if (e == null) {
                    etComment.setText("");
                    showDialog();
                }
            }
        });
    }

    private void showDialog()
    {

        // Closes the keyboard, if open, before the confirmation dialog appears.
        if(isKeyboardOpen)
            hideSoftKeyboard(this);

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
                       // The only button just dismisses the dialog; touching outside also cancels
                       // it.
                       dialog.dismiss();
                    }
                })
                .build();
    }
}
