/*
 * Receives a request's outcome as success JSON, a failure error or a finish, each tagged with the
 * request code.
 */
package com.evdetix.tego.androidtv.network;

import com.google.gson.JsonObject;

public interface ResponseCallback<T> {

    void onSuccess(int requestCode, JsonObject object);

    void onFailure(int requestCode, Throwable error);

    void onFinish(int requestCode);
}
