/*
 * Holds the summary of one movie as Gson parses it, light enough to pass between screens by Java
 * serialization. Only svodSubscription is numeric; price, balance and the series flag stay
 * strings.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Movie implements Serializable {
    @SerializedName("caption")
    @Expose
    public String caption;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("genre")
    @Expose
    public String genre;

    @SerializedName("poster_url")
    @Expose
    public String posterUrl;

    @SerializedName("landscape_poster_url")
    @Expose
    public String landscapePosterUrl;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("category")
    @Expose
    public String category;

    @SerializedName("svod_subscription")
    @Expose
    public Integer svodSubscription;

    @SerializedName("price")
    @Expose
    public String price;

    @SerializedName("is_series")
    @Expose
    public String isSeries;

    @SerializedName("customer_balance")
    @Expose
    public String customerBalance;

    @SerializedName("alepo_message")
    @Expose
    public String alepoMessage;

    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
     * changes; package access is enough for Java serialization to find it.
     */
    static final long serialVersionUID = 727566175075960653L;

}
