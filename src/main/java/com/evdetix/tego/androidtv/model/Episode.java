/*
 * Holds one episode as Gson parses it from JSON, and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step, handling the same fields
 * in the same order. The platform reaches that constructor through CREATOR.
 */
package com.evdetix.tego.androidtv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Episode implements Parcelable {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("vod_position")
    @Expose
    public Integer vodPosition;

    @SerializedName("caption")
    @Expose
    public String caption;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("vod_ott_url")
    @Expose
    public String vodOttUrl;

    @SerializedName("vod_pre_roll")
    @Expose
    public String vodPreRoll;

    @SerializedName("vod_mid_roll")
    @Expose
    public String vodMidRoll;

    @SerializedName("vod_trailer_ott_url")
    @Expose
    public String vodTrailerOttUrl;

    @SerializedName("icon_url")
    @Expose
    public String iconUrl;

    public String posterUrl;

    @SerializedName("resume")
    @Expose
    public Integer resume;

    protected Episode(Parcel in) {
        this.id = in.readString();
        // A flag byte comes before each nullable Integer: 0 means null and no int follows, 1 means
        // an int follows. Reading the int without checking the flag would shift every later field.
        if (in.readByte() == 0) {
            vodPosition = null;
        } else {
            vodPosition = in.readInt();
        }
        this.caption = in.readString();
        this.description = in.readString();
        this.vodOttUrl = in.readString();
        this.vodPreRoll = in.readString();
        this.vodMidRoll = in.readString();
        this.vodTrailerOttUrl = in.readString();
        this.iconUrl = in.readString();
        this.posterUrl = in.readString();

        // Unlike vodPosition, a null resume written with flag 0 comes back as 0, so a restored
        // Episode never has a null resume.
        if (in.readByte() == 0) {
            resume = 0;
        } else {
            resume = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout, so any new field must go at the same place in the
        // constructor.
        dest.writeString(this.id);
        if (vodPosition == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(vodPosition);
        }
        dest.writeString(this.caption);
        dest.writeString(this.description);
        dest.writeString(this.vodOttUrl);
        dest.writeString(this.vodPreRoll);
        dest.writeString(this.vodMidRoll);
        dest.writeString(this.vodTrailerOttUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.posterUrl);
        if (resume == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(resume);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
