/*
 * Holds a series with its seasons and subscription entries; Gson fills it from JSON and it moves
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order: eight strings, then the season list, then the subscription
 * list. The nested lists are written with writeTypedList and read back with createTypedArrayList,
 * which needs a CREATOR on Season and on SubscriptionStatusParcel.
 */
package com.evdetix.tego.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Series implements Parcelable {

    protected Series(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.svodSubscription = in.readString();
        this.nameShort = in.readString();
        this.nameLong = in.readString();
        this.description = in.readString();
        this.backgroundImage = in.readString();
        this.ticketStatus = in.readString();
        // createTypedArrayList uses the element type's CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.seasonArrayList = in.createTypedArrayList(Season.CREATOR);
        this.subscriptionStatusParcelArrayList = in.createTypedArrayList(SubscriptionStatusParcel.CREATOR);
    }

    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("image")
    @Expose
    public String image;

    @SerializedName("svod_subscription")
    @Expose
    public String svodSubscription;

    @SerializedName("name_short")
    @Expose
    public String nameShort;

    @SerializedName("name_long")
    @Expose
    public String nameLong;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("backdrop")
    @Expose
    public String backgroundImage;

    /**
     * The empty default applies only when this field initializer runs; the Parcel constructor
     * overwrites it with whatever was written, null included.
     */
    @SerializedName("ticket_status")
    @Expose
    public String ticketStatus = "";

    @SerializedName("seasons")
    @Expose
    public ArrayList<Season> seasonArrayList;

    @SerializedName("subscription_status")
    @Expose
    public ArrayList<SubscriptionStatusParcel> subscriptionStatusParcelArrayList;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.svodSubscription);
        dest.writeString(this.nameShort);
        dest.writeString(this.nameLong);
        dest.writeString(this.description);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.ticketStatus);
        dest.writeTypedList(this.seasonArrayList);
        dest.writeTypedList(this.subscriptionStatusParcelArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
