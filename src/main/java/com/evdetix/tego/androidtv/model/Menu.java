/*
 * Describes one menu entry as Gson parses it, with its type kept as a raw string.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Menu {
    /**
     * These tags are exact, case-sensitive strings with mixed casing and an underscore, as in
     * Live_TV; nothing in this class maps type onto them.
     */
    public static final String TYPE_LIVE_EVENT = "Events";
    public static final String TYPE_SPORT_EVENT = "Sports";
    public static final String TYPE_SETTING = "Setting";
    public static final String TYPE_RADIO = "Radio";
    public static final String TYPE_VOD = "VOD";
    public static final String TYPE_LIVE_TV = "Live_TV";

    @SerializedName("category_id")
    @Expose
    public Integer categoryId;

    @SerializedName("id")
    @Expose
    public Integer id;

    @SerializedName("menuItemName")
    @Expose
    public String menuItemName;

    @SerializedName("poster_url")
    @Expose
    public String posterUrl;

    @SerializedName("position")
    @Expose
    public Integer position;

    @SerializedName("type")
    @Expose
    public String type;

}
