/*
 * Binds Episode items into portrait cards for a Leanback row. onCreateViewHolder inflates
 * item_card_portrait, and onBindViewHolder loads the episode's posterUrl into the card's imgView
 * through Glide as a center-cropped bitmap. A missing URL leaves the portrait placeholder with any
 * pending load cleared. onUnbindViewHolder does nothing, so the image stays until the card is
 * bound again.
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
import com.evdetix.tego.androidtv.model.Episode;

public class EpisodePresenter extends Presenter {
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Episode data = (Episode) item;

        View cardView = viewHolder.view;
        // Focus is enabled on every bind so D-pad navigation can land on the card.
        cardView.setFocusable(true);

        ImageView imgView = cardView.findViewById(R.id.imgView);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_portrait_placeholder)
                .centerCrop();

        // A null posterUrl starts no request; the card is cleared to the placeholder instead.
        if (data.posterUrl != null) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(imgView.getContext())
                    .asBitmap();
            requestBuilder.load(data.posterUrl);
            requestBuilder
                    .apply(options)
                    .into(imgView);
        } else {
            // Clearing first cancels a request left from this card's previous item, which could
            // otherwise finish later and replace the placeholder set below.
            Glide.with(imgView.getContext()).clear(imgView);
            imgView.setImageResource(R.drawable.ic_portrait_placeholder);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root layout attributes of item_card_portrait are not applied to
        // the card.
        View cardView = layoutInflater.inflate(R.layout.item_card_portrait, null);
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
