/*
 * Hosts a VOD category list fragment under a title from the "title" extra, with a search field
 * whose every text change is sent to the fragment as a filter. Key presses go through a KeyHandler
 * built with this activity as its callback, and onKey decides which codes move focus to search,
 * clear it or leave the screen. Public views and setEmptyState let other classes switch between
 * the detail panel and a no-data message.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.core.helper.input.KeyCallback;
import com.evdetix.tego.androidtv.core.helper.input.KeyHandler;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.ui.fragment.VODCategoryListFragment;

public class VODCategoryActivity extends BaseActivity implements KeyCallback {

    /**
     * Public and assigned only in initViews, so they stay null until onCreate has run it.
     */
    public ImageView portraitImage;
    public ImageView bannerImage;
    public AppCompatTextView movieNameView;
    public AppCompatTextView descriptionView;
    public RelativeLayout portraitLayout;
    public RelativeLayout mainLayout;
    public AppCompatTextView noDataView;

    private VODCategoryListFragment listFragment;
    private KeyHandler keyHandler;

    /**
     * bindViews runs before titleView, searchCard and searchInput are touched, and the fragment
     * lookup needs the layout set in onCreate.
     */
    private void initViews() {
        bindViews();
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("title"));
        searchCard.setVisibility(View.VISIBLE);
        portraitImage = findViewById(R.id.imgPortrait);
        bannerImage = findViewById(R.id.imgBanner);
        movieNameView = findViewById(R.id.txtMovieName);
        descriptionView = findViewById(R.id.txtDescription);
        portraitLayout = findViewById(R.id.rlPortrait);
        mainLayout = findViewById(R.id.rlMain);
        noDataView = findViewById(R.id.tvNoData);

        keyHandler = new KeyHandler(this);
        listFragment = (VODCategoryListFragment) getSupportFragmentManager().findFragmentById(R.id.video_on_demang_fragment);

        // Each change sends the full current text, so clearing the field passes an empty query and
        // the fragment filter decides what that shows.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listFragment.applySearchFilter(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Starts unfocusable; onKey makes it focusable only when the list's selectedIndex is 0.
        searchInput.setFocusable(false);
    }

    /**
     * true hides the main layout and banner and shows the no-data text; false shows both and
     * removes the text with GONE. A null argument throws on unboxing.
     */
    public void setEmptyState(Boolean isEmpty) {
        mainLayout.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        bannerImage.setVisibility(!isEmpty ? View.VISIBLE : View.INVISIBLE);
        noDataView.setVisibility(!isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_category);
        initViews();
    }

    /**
     * Every key-down goes to KeyHandler, and its result is returned as this event's handled flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyHandler.handleKey(keyCode, event);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Codes 4102 to 4105 are taken with no action and return false; 4101 and 4106 act first
        // and also return false.
        switch(keyCode) {
            case 4101: {
                // Move focus up to the search field from the first row
                if (listFragment.selectedIndex == 0) {
                    searchInput.setFocusable(true);
                    searchInput.requestFocus();
                }
            }
            return false;
            case 4102:
            case 4103:
            case 4104:
            case 4105:
            return false;
            case 4106: {
                // With text in the search field this key clears it; only an already empty field
                // leaves the screen.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    searchInput.setText("");
                } else {
                    onBackPressed();
                }
            }
            return false;
        }
        // Other codes call the superclass onKeyDown directly, not this class's override, so they
        // are not routed back into KeyHandler.
        return super.onKeyDown(keyCode, event);
    }
}
