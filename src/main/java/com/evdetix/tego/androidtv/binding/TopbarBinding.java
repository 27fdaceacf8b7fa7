/*
 * Checks that a view holds the four topbar children by looking up each id in turn. It returns a
 * new TopbarBinding when all four are found. Otherwise it throws a NullPointerException whose
 * message names the first id that was not found.
 */
package com.evdetix.tego.androidtv.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.evdetix.tego.androidtv.R;

public final class TopbarBinding {
    private TopbarBinding(RelativeLayout rootView, CardView cardSearch, AppCompatEditText etSearch, ImageView ivLogo,
            AppCompatTextView txtTitle) {}

    public static TopbarBinding bind(View view) {
        // Tracks which required view was not found, for the error message
        int missingId = R.id.cardSearch;
        CardView cardSearch = (CardView) view.findViewById(R.id.cardSearch);
        // Lookups are nested, so they stop at the first miss, and missingId always names the id
        // whose lookup just failed. For example, if cardSearch and etSearch are found but ivLogo
        // is null, the message names ivLogo.
        if (cardSearch != null) {
            missingId = R.id.etSearch;
            AppCompatEditText etSearch = (AppCompatEditText) view.findViewById(R.id.etSearch);
            if (etSearch != null) {
                missingId = R.id.ivLogo;
                ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
                if (ivLogo != null) {
                    missingId = R.id.txtTitle;
                    AppCompatTextView txtTitle = (AppCompatTextView) view.findViewById(R.id.txtTitle);
                    if (txtTitle != null) {
                        // The passed view is cast to RelativeLayout, so a root of another type
                        // throws ClassCastException even when all four children exist.
                        return new TopbarBinding((RelativeLayout) view, cardSearch, etSearch, ivLogo, txtTitle);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
