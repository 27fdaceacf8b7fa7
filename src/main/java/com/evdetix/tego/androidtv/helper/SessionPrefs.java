/*
 * Keeps one app-wide wrapper over the private TEGO_DATA preferences file. The first getInstance
 * call opens the file with the given context, and later calls return that instance. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.evdetix.tego.androidtv.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {

  private static SessionPrefs instance = null;
  private static SharedPreferences prefs;

  private SessionPrefs(Context context) {
    prefs = context.getSharedPreferences("TEGO_DATA",
        context.MODE_PRIVATE);
  }

  public static synchronized SessionPrefs getInstance(Context context) {
    if (instance == null)
      instance = new SessionPrefs(context);
    return instance;
  }

  public void clear() {
    prefs.edit().clear().apply();
  }

  public String getString(String key) {
    return (prefs.getString(key, ""));
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

}
