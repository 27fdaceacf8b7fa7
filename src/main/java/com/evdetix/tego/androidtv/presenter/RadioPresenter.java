/*
 * Binds Radio items into wide cards from item_radio_card, loading radioImageWide into imgView with
 * Glide. Unlike the other wide presenters it scales with fitCenter, so the whole image fits inside
 * the card, possibly with empty bands, rather than being cropped to fill it. The wide placeholder
 * covers loading, failure and a null URL. Unbinding does nothing.
 */
package com.evdetix.tego.androidtv.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.model.Radio;

public class RadioPresenter extends Presenter {
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Radio data = (Radio) item;

        View cardView = viewHolder.view;
        // Made focusable on each bind so the D-pad can select the card.
        cardView.setFocusable(true);

        ImageView imgView = cardView.findViewById(R.id.imgView);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_wide_placeholder)
                .error(R.drawable.ic_wide_placeholder)
                .fitCenter();

        RequestBuilder<Bitmap> requestBuilder = Glide.with(imgView.getContext())
                .asBitmap();
        requestBuilder.load(data.radioImageWide);
        requestBuilder
                .apply(options)
                .into(imgView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the root layout attributes of item_radio_card are not applied.
        View cardView = layoutInflater.inflate(R.layout.item_radio_card, null);
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
