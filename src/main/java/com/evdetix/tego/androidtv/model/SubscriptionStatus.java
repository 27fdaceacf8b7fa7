/*
 * Holds one subscription entry for a VOD package, and is serializable so it can travel inside
 * MovieDetail's subscription list. Gson fills the private fields directly by reflection, not
 * through the setters, so any logic added to a setter would not run during parsing.
 * SubscriptionStatusParcel maps the same nine keys and is the Parcelable form that Series uses.
 * All values, including dates and the adult and no-expiry flags, are raw strings with no checks
 * here.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the derived one changes with the field set, and a
 * MovieDetail serialized earlier could fail to read back.
 */
public class SubscriptionStatus implements Serializable {


    @SerializedName("vodpackage_id")
    @Expose
    private String vodpackageId;
    @SerializedName("vodpackage_name_short")
    @Expose
    private String vodpackageNameShort;
    @SerializedName("vodpackage_is_adult")
    @Expose
    private String vodpackageIsAdult;
    @SerializedName("vodpackage_no_expiry")
    @Expose
    private String vodpackageNoExpiry;
    @SerializedName("vodpackage_type")
    @Expose
    private String vodpackageType;
    @SerializedName("vodpackage_subscription_url")
    @Expose
    private String vodpackageSubscriptionUrl;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    @SerializedName("vod_id")
    @Expose
    private String vodId;

    /**
     * Each getter and setter only reads or writes its matching field; the setters accept null and
     * any text, with no date or flag checks.
     */
    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVodpackageId() {
        return vodpackageId;
    }

    public String getVodpackageIsAdult() {
        return vodpackageIsAdult;
    }

    public String getVodpackageNameShort() {
        return vodpackageNameShort;
    }

    public String getVodpackageNoExpiry() {
        return vodpackageNoExpiry;
    }

    public String getVodpackageSubscriptionUrl() {
        return vodpackageSubscriptionUrl;
    }

    public String getVodpackageType() {
        return vodpackageType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public void setVodpackageId(String vodpackageId) {
        this.vodpackageId = vodpackageId;
    }

    public void setVodpackageIsAdult(String vodpackageIsAdult) {
        this.vodpackageIsAdult = vodpackageIsAdult;
    }

    public void setVodpackageNameShort(String vodpackageNameShort) {
        this.vodpackageNameShort = vodpackageNameShort;
    }

    public void setVodpackageNoExpiry(String vodpackageNoExpiry) {
        this.vodpackageNoExpiry = vodpackageNoExpiry;
    }

    public void setVodpackageSubscriptionUrl(String vodpackageSubscriptionUrl) {
        this.vodpackageSubscriptionUrl = vodpackageSubscriptionUrl;
    }

    public void setVodpackageType(String vodpackageType) {
        this.vodpackageType = vodpackageType;
    }
}
