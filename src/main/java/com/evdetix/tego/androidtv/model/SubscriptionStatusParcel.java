/*
 * Holds one VOD package subscription entry, parsed by Gson from the same keys as
 * SubscriptionStatus, and can be written into a Parcel, which is how Series carries its
 * subscription list. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.evdetix.tego.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionStatusParcel implements Parcelable {

    /**
     * Series passes this CREATOR to createTypedArrayList, so it must stay public and static for
     * the list to be rebuilt.
     */
    public static final Creator<SubscriptionStatusParcel> CREATOR = new Creator<SubscriptionStatusParcel>() {
        @Override
        public SubscriptionStatusParcel createFromParcel(Parcel in) {
            return new SubscriptionStatusParcel(in);
        }

        @Override
        public SubscriptionStatusParcel[] newArray(int size) {
            return new SubscriptionStatusParcel[size];
        }
    };

    @SerializedName("vodpackage_id")
    @Expose
    public String vodpackageId;
    @SerializedName("vodpackage_name_short")
    @Expose
    public String vodpackageNameShort;
    @SerializedName("vodpackage_is_adult")
    @Expose

    public String vodpackageIsAdult;
    @SerializedName("vodpackage_no_expiry")
    @Expose
    public String vodpackageNoExpiry;
    @SerializedName("vodpackage_type")
    @Expose
    public String vodpackageType;
    @SerializedName("vodpackage_subscription_url")
    @Expose
    public String vodpackageSubscriptionUrl;
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("end_date")
    @Expose

    public String endDate;
    @SerializedName("vod_id")
    @Expose
    public String vodId;

    /**
     * Reads nine strings in exactly the order writeToParcel writes them; swapping or adding a
     * field on one side only shifts every later value into the wrong field.
     */
    protected SubscriptionStatusParcel(Parcel in) {
        this.vodpackageId = in.readString();
        this.vodpackageNameShort = in.readString();
        this.vodpackageIsAdult = in.readString();
        this.vodpackageNoExpiry = in.readString();
        this.vodpackageType = in.readString();
        this.vodpackageSubscriptionUrl = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.vodId = in.readString();
    }

    /**
     * Any field added here must be added to the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vodpackageId);
        dest.writeString(this.vodpackageNameShort);
        dest.writeString(this.vodpackageIsAdult);
        dest.writeString(this.vodpackageNoExpiry);
        dest.writeString(this.vodpackageType);
        dest.writeString(this.vodpackageSubscriptionUrl);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.vodId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
