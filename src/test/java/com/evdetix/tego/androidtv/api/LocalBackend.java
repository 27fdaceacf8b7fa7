package com.evdetix.tego.androidtv.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdetix.tego.androidtv.backend.BackendServer;
import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * Starts the backend stand-in once (port 0) and points ApiClient and the SDK's router at it; delivers ApiClient's
 * callbacks, which Retrofit posts to the main looper.
 */
public final class LocalBackend {
    private static BackendServer server;
    /** Accounts whose tickets the stand-in answers "Active": a purchase that only tests make. */
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            server = new BackendServer(0) {
                @Override
                protected String ticketStatus(String email) {
                    return paid.contains(email) ? "Active" : super.ticketStatus(email);
                }
            };
            String url = server.baseUrl();
            System.setProperty(BackendServer.URL_PROPERTY, url.substring(0, url.length() - 1));
            // The delivery SDK's router is the stand-in too.
            System.setProperty("dna.routerUrl", url + "dna/");
        }
        return server;
    }

    public static void setPaid(String email) {
        paid.add(email);
    }

    /** Signs the account in on a device, which takes it over (forceLogout) as the stand-in keeps devices. */
    public static void signInDevice(String email, String md5, String uuid) throws InterruptedException {
        JsonObject request = new JsonObject(), data = new JsonObject();
        request.addProperty("mode", "boxes");
        request.addProperty("action", "login");
        data.addProperty("email", email);
        data.addProperty("password", md5);
        data.addProperty("uuid", uuid);
        data.addProperty("forceLogout", true);
        request.add("postData", data);
        request(9001, ApiClient.getMobileApi().login(request));
    }

    /** Sends the call through ApiClient.requestData and answers the reply it hands to the callback. */
    public static JsonObject request(int requestCode, Call<JsonElement> call) throws InterruptedException {
        final Object[] reply = new Object[1];
        ApiClient.requestData(org.robolectric.RuntimeEnvironment.getApplication(), requestCode, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(int code, JsonObject object) {
                reply[0] = object;
            }

            @Override
            public void onFailure(int code, Throwable error) {
                reply[0] = error;
            }

            @Override
            public void onFinish(int code) {
                reply[0] = "finished";
            }
        });
        for (int i = 0; i < 400 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!(reply[0] instanceof JsonObject)) throw new AssertionError("no reply: " + reply[0]);
        return (JsonObject) reply[0];
    }
}
