/*
 * Shows a browse screen for live events that hosts a LiveEventFragment and shows details for the
 * highlighted item. Each selection change in the fragment's rows fills the header, description,
 * start time and banner from the selected LiveEvent. onCreate inflates the data-binding layout
 * before setupViews runs. setupViews calls BaseActivity's bindViews before using titleView, and
 * takes the screen title from the "title" intent extra.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.ActivityLiveEventBinding;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.LiveEvent;
import com.evdetix.tego.androidtv.ui.fragment.LiveEventFragment;

public class LiveEventActivity extends BaseActivity {

    public ActivityLiveEventBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live_event);
        setupViews();
    }

    private void setupViews() {
        bindViews();
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("title"));

        // The fragment is looked up in the layout inflated by setContentView, so this lookup only
        // works after onCreate has set the content view.
        LiveEventFragment liveEventFragment = (LiveEventFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        liveEventFragment.setOnItemViewSelectedListener(itemListener);
    }

    /**
     * Forwards every selection change to bindEvent. When the item is null, nothing is updated, so
     * the previously shown event's details stay on screen.
     */
    OnItemViewSelectedListener itemListener = (Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) -> bindEvent(itemViewHolder, item, rowViewHolder, row);

    private void bindEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            // Items in this fragment's rows are expected to be LiveEvent instances; any other type
            // would fail this cast.
            LiveEvent event = (LiveEvent) item;

            binding.txtHeader.setText(event.liveEventNameLong);
            binding.txtDescription.setText(event.liveEventDescription);
            // The text is the event_starting string, a space, then the UTC date formatted by
            // ApiHelper. The pattern gives weekday, day, month name, year, 12-hour time with
            // seconds, an AM/PM marker and the time zone.
            binding.txtEventDateTime.setText(getString(R.string.event_starting) + " " + ApiHelper.formatUtcDateTime(event.liveEventDate, "EEE, d MMM yyyy hh:mm:ss a z"));

            // An image URL that is null or empty skips loading, so the banner keeps the image of
            // the last event that had one.
            if (!TextUtils.isEmpty(event.liveEventImage)) {
                RequestBuilder<Drawable> builder = Glide.with(this).load(event.liveEventImage).apply(new RequestOptions().centerCrop());
                // Fades the new image in over 300 ms instead of swapping it abruptly.
                builder.transition(DrawableTransitionOptions.withCrossFade(300));
                builder.into(binding.imgBanner);
            }
        }
    }
}
