/*
 * Describes one subscription package. Alternate key names let this one class take both VOD and
 * live package JSON.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.SerializedName;

public class Package {
    /**
     * Plain string tags for the two package kinds; nothing in this class assigns packageType or
     * compares it to them.
     */
    public static final String LIVE_PACKAGE = "LIVE_TV";
    public static final String VOD_PACKAGE = "SVOD";

    @SerializedName("active")
    public String active;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("id")
    public String id;
    /**
     * Gson reads vodp_id or livep_id into pId; if one object holds both keys, the one met last
     * wins. The two lines below work the same way.
     */
    @SerializedName(value = "vodp_id", alternate = "livep_id")
    public String pId;
    @SerializedName(value = "vodpackage_no_expiry", alternate = "livepackage_no_expiry")
    public String packageNoExpiry;
    @SerializedName("PackageStatus")
    public String packageStatus;
    public String packageType;
    @SerializedName(value = "vodpackage_name_short", alternate = "livepackage_name")
    public String packageNameShort;
    @SerializedName("start_date")
    public String startDate;

    public boolean dontShow;

    /**
     * Leaves out packageType and dontShow, so two packages that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "Package{" +
                "end_date = '" + endDate + '\'' +
                ",active = '" + active + '\'' +
                ",id = '" + id + '\'' +
                ",p_id = '" + pId + '\'' +
                ",package_no_expiry = '" + packageNoExpiry + '\'' +
                ",packageStatus = '" + packageStatus + '\'' +
                ",package_name_short = '" + packageNameShort + '\'' +
                ",start_date = '" + startDate + '\'' +
                "}";
    }
}
