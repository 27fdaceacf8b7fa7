/*
 * Shows LiveEvent items as landscape cards in a Leanback row. The card comes from
 * item_card_landscape, and its imgView receives liveEventImage, loaded by Glide as a
 * center-cropped bitmap. Unlike the portrait presenters it makes no null check; the wide
 * placeholder is set as both the placeholder and the error image, so a null or failing URL ends on
 * that placeholder. Unbinding does nothing.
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
import com.evdetix.tego.androidtv.model.LiveEvent;

public class LiveEventPresenter extends Presenter {
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        LiveEvent data = (LiveEvent) item;

        View cardView = viewHolder.view;
        cardView.setFocusable(true);

        ImageView imgView = cardView.findViewById(R.id.imgView);

        // The error image is set as well as the placeholder, so a failed load still shows the wide
        // placeholder rather than an empty card.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_wide_placeholder)
                .error(R.drawable.ic_wide_placeholder)
                .centerCrop();

        // Each bind starts a new request into the same ImageView; Glide cancels the earlier
        // request for that view, so a recycled card does not keep loading its old image.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(imgView.getContext())
                .asBitmap();
        requestBuilder.load(data.liveEventImage);
        requestBuilder
                .apply(options)
                .into(imgView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = layoutInflater.inflate(R.layout.item_card_landscape, null);
        return new ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
