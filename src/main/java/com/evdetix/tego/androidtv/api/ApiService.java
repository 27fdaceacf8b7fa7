/*
 * Declares the endpoints as Retrofit methods whose paths resolve against whichever base URL
 * ApiClient built, so "Channels" against .../stb/v2/ gives .../stb/v2/Channels. Several methods
 * are aliases of one request: four POST to ConnectMobile, and pairs share Channels,
 * Video/Categories, Video/Movies, Video/MovieDetails, Video/SeriesDetails and Video/Watching.
 */
package com.evdetix.tego.androidtv.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ApiService {
    /**
     * Each QueryMap entry becomes one URL query parameter; a null value in the map makes Retrofit
     * throw.
     */
    @GET("Channels")
    Call<JsonElement> getChannels(@QueryMap Map<String, String> map);

    /**
     * Observable results need the RxJava2 adapter, which only the stb Retrofit instances have.
     */
    @GET("Epg")
    Observable<JsonElement> getEpg(@QueryMap Map<String, String> map);

    @GET("Video/Movies")
    Observable<JsonElement> getMovies(@QueryMap Map<String, String> map);

    @GET("Video/MovieDetails")
    Call<JsonElement> getMovieDetails(@QueryMap Map<String, String> map);

    @GET("Video/SeriesDetails")
    Call<JsonElement> getSeriesDetails(@QueryMap Map<String, String> map);

    @GET("Video/Watching")
    Call<JsonElement> getWatching(@QueryMap Map<String, String> map);

    @GET("Video/Categories")
    Call<JsonElement> getCategories(@QueryMap Map<String, String> map);

    @POST("ConnectMobile")
    Call<JsonElement> connectMobile(@Body JsonObject jsonObject);

    @POST("ConnectMobile")
    Call<JsonElement> post(@Body JsonObject jsonObject);

    @POST("ConnectMobile")
    Call<JsonElement> postRequest(@Body JsonObject jsonObject);

    @POST("ConnectMobile")
    Call<JsonElement> login(@Body JsonObject jsonObject);

    @GET("Channels")
    Call<JsonElement> authenticate(@QueryMap Map<String, String> map);

    @GET("Video/Categories")
    Call<JsonElement> getVodCategories(@QueryMap Map<String, String> map);

    @GET("Video/Movies")
    Observable<JsonElement> getCategoryMovies(@QueryMap Map<String, String> map);

    @GET("Video/MovieDetails")
    Call<JsonElement> getMovieInfo(@QueryMap Map<String, String> map);

    @GET("Video/SeriesDetails")
    Call<JsonElement> getSeries(@QueryMap Map<String, String> map);

    /**
     * A GET on the same path as getWatching, so any update travels only in the query parameters.
     */
    @GET("Video/Watching")
    Call<JsonElement> updateMoviePlayback(@QueryMap Map<String, String> map);
}
