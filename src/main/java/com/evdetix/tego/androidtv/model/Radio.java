/*
 * Holds one radio station as Gson parses it, and is serializable so it can be passed on whole.
 * radioId and radioPosition are Integer and stay null when their keys are absent. The rest,
 * including the stream URL and status, are raw strings.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Radio implements Serializable {
    @SerializedName("mid_roll")
    @Expose
    public String midRoll;
    @SerializedName("pre_roll")
    @Expose
    public String preRoll;
    @SerializedName("radio_description")
    @Expose
    public String radioDescription;
    @SerializedName("radio_id")
    @Expose
    public Integer radioId;
    @SerializedName("radio_image")
    @Expose
    public String radioImage;
    @SerializedName("radio_image_wide")
    @Expose
    public String radioImageWide;
    @SerializedName("radio_name_long")
    @Expose
    public String radioNameLong;
    @SerializedName("radio_name_short")
    @Expose
    public String radioNameShort;
    @SerializedName("radio_status")
    @Expose
    public String radioStatus;
    @SerializedName("radio_url")
    @Expose
    public String radioUrl;
    @SerializedName("radio_position")
    @Expose
    public Integer radioPosition;
}
