/*
 * Starts the Stetho debugging bridge when the process starts and creates the empty, app-wide menus
 * list that other code fills and reads.
 */
package com.evdetix.tego.androidtv.core;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.evdetix.tego.androidtv.model.Menu;

import java.util.ArrayList;

public class BaseApplication extends Application {
    public ArrayList<Menu> menus;

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);
        menus = new ArrayList<>();
    }
}
