/*
 * Holds one season of a series as Gson reads it from JSON: a caption, an image string and a list
 * of episodes. It also carries a season between Android components as a Parcelable. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. CREATOR is what
 * Android calls to rebuild one Season or an array of them.
 */
package com.evdetix.tego.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One season of a Series: its caption, image and episodes. Parcelable so it travels inside Series.
 */
public class Season implements Parcelable {
    @SerializedName("caption")
    @Expose
    public String caption;

    @SerializedName("image")
    @Expose
    public String image;

    @SerializedName("episodes")
    @Expose
    public ArrayList<Episode> episodeArrayList;

    protected Season(Parcel in) {
        this.caption = in.readString();
        this.image = in.readString();
        // Each episode is rebuilt through Episode.CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.episodeArrayList = in.createTypedArrayList(Episode.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.caption);
        dest.writeString(this.image);
        dest.writeTypedList(this.episodeArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
