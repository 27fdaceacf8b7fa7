/*
 * Sets up a series screen: onCreate inflates the layout, then setupViews reads a Series parcelable
 * from the "series" extra and finds the banner, title, name and description views.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Series;

public class VODSeriesActivity extends BaseActivity {

    public AppCompatTextView movieNameView;
    public AppCompatTextView seriesTitleView;
    public ImageView bannerImage;
    public AppCompatTextView descriptionView;
    /**
     * Read from the intent in setupViews; it is null if the "series" extra is absent, since
     * getParcelableExtra returns null in that case.
     */
    public Series series;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_series);
        setupViews();
    }

    private void setupViews() {
        series = getIntent().getParcelableExtra("series");

        bannerImage = findViewById(R.id.imgBanner);
        seriesTitleView = findViewById(R.id.txtSeries);
        movieNameView = findViewById(R.id.txtMovieName);
        descriptionView = findViewById(R.id.txtDescription);
    }
}
