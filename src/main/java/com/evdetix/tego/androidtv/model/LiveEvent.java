/*
 * Carries one live event as Gson parses it from live_event_ keys plus ad roll, price and trailer
 * keys, and can be passed on by Java serialization. Every field is a raw String, so dates,
 * durations, positions and prices stay as text and are parsed by whatever code reads them.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes it, and instances of the old shape then fail to deserialize.
 */
public class LiveEvent implements Serializable {
    @SerializedName("live_event_actors")
    @Expose
    public String liveEventActors;

    @SerializedName("live_event_category")
    @Expose
    public String liveEventCategory;

    @SerializedName("live_event_date")
    @Expose
    public String liveEventDate;

    @SerializedName("live_event_description")
    @Expose
    public String liveEventDescription;

    @SerializedName("live_event_duration")
    @Expose
    public String liveEventDuration;

    @SerializedName("live_event_facebook")
    @Expose
    public String liveEventFacebook;

    @SerializedName("live_event_id")
    @Expose
    public String liveEventId;

    @SerializedName("live_event_image")
    @Expose
    public String liveEventImage;

    @SerializedName("live_event_image_wide")
    @Expose
    public String liveEventImageWide;

    @SerializedName("live_event_instagram")
    @Expose
    public String liveEventInstagram;

    @SerializedName("live_event_name_long")
    @Expose
    public String liveEventNameLong;

    @SerializedName("live_event_name_short")
    @Expose
    public String liveEventNameShort;

    @SerializedName("live_event_position")
    @Expose
    public String liveEventPosition;

    @SerializedName("live_event_producer")
    @Expose
    public String liveEventProducer;

    @SerializedName("live_event_status")
    @Expose
    public String liveEventStatus;

    @SerializedName("live_event_twitter")
    @Expose
    public String liveEventTwitter;

    @SerializedName("live_event_url")
    @Expose
    public String liveEventUrl;

    @SerializedName("live_event_youtube")
    @Expose
    public String liveEventYoutube;

    @SerializedName("mid_roll")
    @Expose
    public String midRoll;

    @SerializedName("pre_roll")
    @Expose
    public String preRoll;

    @SerializedName("price")
    @Expose
    public String price;

    @SerializedName("trailer_url")
    @Expose
    public String trailerUrl;

}
