/*
 * Reads int settings from the app's private preferences file "telmelix" through one lazily made
 * instance.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, in one SharedPreferences file.
 */
public class PreferencesManager {

    private static PreferencesManager instance;
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        // The application context keeps the instance from holding on to the activity that first
        // asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("telmelix", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    /**
     * Gives defaultValue when the key has never been stored.
     */
    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
