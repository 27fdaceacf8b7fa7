/*
 * Holds a VOD category with its movies, and derives a display title from the caption.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VODCategory {
    @SerializedName("id")
    public String id;

    @SerializedName("caption")
    public String caption;

    @SerializedName("poster_url")
    public String imageUrl;

    public ArrayList<Movie> movieArrayList;

    public int state;

    public String title = "";

    /**
     * Takes the third slash-separated part of caption and caches it, so "a/b/Drama" gives Drama.
     * With fewer parts or a null caption the lookup throws, and caption itself is used.
     */
    public String getTitle() {
        try {
            if (title.isEmpty()) {
                String[] aStr = caption.split("/");
                title = aStr[2];
            }
        } catch (Exception ex) {
            title = caption;
        }
        return title;
    }
}
