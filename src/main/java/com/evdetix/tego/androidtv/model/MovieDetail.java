/*
 * Holds the full detail of one title as Gson parses it, and can be passed on by Java
 * serialization. Most values, including duration, year, price and balance, stay strings.
 * count_purchased, id, vod_encrypted, resume and svod_subscription are Integer, so each is null
 * when its key is missing. Serializing it also serializes the subscriptionStatus list, which works
 * because SubscriptionStatus is Serializable and Gson fills a List field with an ArrayList.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the value Java derives changes whenever fields are added or
 * removed.
 */
public class MovieDetail implements Serializable {
    @SerializedName("actors")
    @Expose
    public String actors;

    @SerializedName("category")
    @Expose
    public String category;

    @SerializedName("content_rating")
    @Expose
    public String contentRating;

    @SerializedName("content_rating_image")
    @Expose
    public String contentRatingImage;

    @SerializedName("count_purchased")
    @Expose
    public Integer countPurchased;

    @SerializedName("country")
    @Expose
    public String country;

    @SerializedName("date_end")
    @Expose
    public String dateEnd;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("director")
    @Expose
    public String director;

    @SerializedName("duration")
    @Expose
    public String duration;

    @SerializedName("genre")
    @Expose
    public String genre;

    @SerializedName("id")
    @Expose
    public Integer id;

    @SerializedName("imdb_id")
    @Expose
    public String imdbId;

    @SerializedName("landscape_poster_url")
    @Expose
    public String landscapePosterUrl;

    @SerializedName("length")
    @Expose
    public String length;

    @SerializedName("movie_iptv_url")
    @Expose
    public String movieIptvUrl;

    @SerializedName("movie_url")
    @Expose
    public String movieUrl;

    @SerializedName("name_short")
    @Expose
    public String nameShort;

    @SerializedName("poster_url")
    @Expose
    public String posterUrl;

    @SerializedName("price")
    @Expose
    public String price;

    @SerializedName("producer")
    @Expose
    public String producer;

    @SerializedName("trailer_url")
    @Expose
    public String trailerUrl;

    @SerializedName("trailer_iptv_url")
    @Expose
    public String trailerIptvUrl;

    @SerializedName("wide_poster_url")
    @Expose
    public String widePosterUrl;

    @SerializedName("year")
    @Expose
    public String year;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("customer_balance")
    @Expose
    public String customerBalance;

    @SerializedName("alepo_message")
    @Expose
    public String alepoMessage;

    @SerializedName("is_series")
    @Expose
    public String isSeries;

    @SerializedName("backdrop_url")
    @Expose
    public String backdropUrl;

    /**
     * Stays null when the JSON has no subscription_status key, so callers must check before
     * iterating. The entries use the same keys as SubscriptionStatusParcel but are its
     * Serializable form.
     */
    @SerializedName("subscription_status")
    @Expose
    public List<SubscriptionStatus> subscriptionStatus = null;
    @SerializedName("ticket_status")
    @Expose
    public String ticketStatus;

    /**
     * These are Integer rather than int, so a missing resume is null, not 0.
     */
    @SerializedName("vod_encrypted")
    @Expose
    public Integer vodEncrypted;

    @SerializedName("resume")
    @Expose
    public Integer resume;

    @SerializedName("mid_roll")
    @Expose
    public String midRoll;

    @SerializedName("pre_roll")
    @Expose
    public String preRoll;

    @SerializedName("svod_subscription")
    @Expose
    public Integer svodSubscription;

}
