/*
 * Binds Sports items into landscape cards from item_card_landscape, loading matchPoster into
 * imgView as a center-cropped bitmap through Glide. There is no null check; the wide placeholder
 * is the placeholder and also the error image, so a null or failing URL leaves that placeholder
 * showing. A later bind into the same card replaces the earlier request. onUnbindViewHolder does
 * nothing.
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
import com.evdetix.tego.androidtv.model.Sports;

public class SportsPresenter extends Presenter {
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Sports data = (Sports) item;

        View cardView = viewHolder.view;
        cardView.setFocusable(true);

        ImageView imgView = cardView.findViewById(R.id.imgView);

        // centerCrop fills the card and trims whatever overflows, e.g. the sides of a wider
        // poster.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_wide_placeholder)
                .error(R.drawable.ic_wide_placeholder)
                .centerCrop();

        RequestBuilder<Bitmap> requestBuilder = Glide.with(imgView.getContext())
                .asBitmap();
        requestBuilder.load(data.matchPoster);
        requestBuilder
                .apply(options)
                .into(imgView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root layout attributes of item_card_landscape are not applied to
        // the card.
        View cardView = layoutInflater.inflate(R.layout.item_card_landscape, null);
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
