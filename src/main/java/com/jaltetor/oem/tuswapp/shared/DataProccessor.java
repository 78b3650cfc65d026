package com.jaltetor.oem.tuswapp.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store in SharedPreferences. Constructing one binds the store to the
 * application, after which the static methods may be called from anywhere.
 */
public class DataProccessor {

    private static final String PREFERENCES = "tuswapp";
    private static SharedPreferences preferences;

    public DataProccessor(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static String getToken(String key) {
        return preferences.getString(key, null);
    }

    public static void setToken(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void setBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }
}
