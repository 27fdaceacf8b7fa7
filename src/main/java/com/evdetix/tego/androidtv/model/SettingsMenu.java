package com.evdetix.tego.androidtv.model;

/**
 * An entry of the settings list on the home screen.
 */
public class SettingsMenu {
    private final String name;

    public SettingsMenu(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
