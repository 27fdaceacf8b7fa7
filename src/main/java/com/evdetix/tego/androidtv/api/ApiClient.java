/*
 * Builds Retrofit-backed ApiService instances for four base URLs (mobile and set-top-box paths on
 * two hosts) and sends Call-based requests to a ResponseCallback. The mobile, stb and dev stb
 * Retrofit objects are built on first use and kept in static fields. The dev mobile one is rebuilt
 * on every call. Only the two stb variants register the RxJava2 call adapter, so only they can
 * serve ApiService methods that return Observable. requestData checks connectivity first, then
 * hands the call to enqueueWithCallback, which unwraps the body as a JsonObject and reports the
 * result under the caller's request code.
 */
package com.evdetix.tego.androidtv.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evdetix.tego.androidtv.common.helper.ConnectionChecker;
import com.evdetix.tego.androidtv.network.ResponseCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiClient {
    private static Retrofit mobileRetrofit;
    private static Retrofit stbRetrofit;
    private static Retrofit devStbRetrofit;
    private static Retrofit devMobileRetrofit;
    public static String keyString = "YOUR_SECRET_KEY";
    /**
     * Seconds used for the read, connect and write timeouts when a client is built; a later change
     * reaches only clients not yet cached, and every getDevMobileApi call.
     */
    public static int timeout = 10;

    /**
     * The system property tego.backend (e.g. http://127.0.0.1:8080) replaces the scheme and host
     * of the API URLs; without it the given hosts are used.
     */
    private static String baseUrl(String url) {
        String backend = System.getProperty("tego.backend");
        return backend == null ? url : backend + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * Enqueues the call when the device is online, otherwise reports the request as finished.
     */
    public static void requestData(Context context, final int requestCode, Call<JsonElement> call, final ResponseCallback<JsonObject> callback) {
        try {
            // Offline, only onFinish is called, never onSuccess or onFailure, so onFinish alone
            // marks the end of such a request.
            if (!ConnectionChecker.isOnline(context)) {
                callback.onFinish(requestCode);
                return;
            }
            enqueueWithCallback(requestCode, call, callback);
        } catch (Exception ex) {
            // An exception from the connectivity check or from enqueue is printed and swallowed,
            // and then no callback method runs.
            ex.printStackTrace();
        }
    }

    public static ApiService getMobileApi() {
        // Built once; later calls return a new ApiService proxy over the same Retrofit and OkHttp
        // client.
        if (null == mobileRetrofit) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            // No RxJava2 adapter is added, so only Call-returning ApiService methods work here;
            // invoking an Observable method makes Retrofit throw IllegalArgumentException.
            mobileRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl("https://crm.service.example/api/ui/mobile/v2/"))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mobileRetrofit.create(ApiService.class);
    }

    public static ApiService getStbApi() {
        if (null == stbRetrofit) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            // The RxJava2 adapter lets getEpg, getMovies and getCategoryMovies return Observable;
            // create() sets no scheduler, so the request runs synchronously on the subscribing
            // thread.
            stbRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl("https://crm.service.example/api/ui/stb/v2/"))
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return stbRetrofit.create(ApiService.class);
    }

    public static ApiService getDevStbApi() {
        if (null == devStbRetrofit) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            devStbRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl("https://dev.service.example/api/ui/stb/v2/"))
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return devStbRetrofit.create(ApiService.class);
    }

    public static ApiService getDevMobileApi() {
        // There is no null check here: each call builds a new OkHttp client and Retrofit and
        // replaces devMobileRetrofit.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
        devMobileRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl("https://dev.service.example/api/ui/mobile/v2/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return devMobileRetrofit.create(ApiService.class);
    }

    private static void enqueueWithCallback(final int requestCode, Call<JsonElement> call, final ResponseCallback<JsonObject> callback) {
        Callback<JsonElement> mCallback = new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // Retrofit gives a null body for a non-2xx response, and getAsJsonObject
                    // throws for a JSON array or primitive; both land in the catch and become
                    // onFailure, as does an exception thrown inside onSuccess itself.
                    callback.onSuccess(requestCode, response.body().getAsJsonObject());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailure(requestCode, ex);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network errors, timeouts and cancellation arrive here; neither path calls
                // onFinish.
                callback.onFailure(requestCode, t);
            }
        };

        // On Android, Retrofit delivers both callbacks on the main thread.
        call.enqueue(mCallback);
    }
}
