/*
 * Checks that ApiClient.requestData, when Robolectric reports no active network, ends the request
 * through onFinish with the caller's request code. It never reaches onSuccess or onFailure; either
 * of those throws and fails the test.
 */
package com.evdetix.tego.androidtv.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdetix.tego.androidtv.network.ResponseCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiClient.requestData, through which every screen calls the backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Test
    public void requestDataReportsFinishedWithoutANetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the app see the device as offline before the
        // request is made.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A one-element array lets the anonymous callback write the code it receives. It stays 0
        // if onFinish never runs, so the assert against 9001 fails.
        final int[] finished = {0};
        ApiClient.requestData(context, 9001, ApiClient.getDevMobileApi().login(new JsonObject()), new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(int code, JsonObject object) {
                throw new AssertionError("sent while offline");
            }

            @Override
            public void onFailure(int code, Throwable error) {
                throw new AssertionError("sent while offline");
            }

            @Override
            public void onFinish(int code) {
                finished[0] = code;
            }
        });
        // The callbacks are posted to the main looper, so it is drained before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9001, finished[0]);
    }
}
