/*
 * Wraps the app's default SharedPreferences for reading and writing int and string values and for
 * removing one key or all keys. Each method fetches the preferences again through the application
 * context, so every instance reads and writes the same store. MainActivity saves the FCM
 * registration token here when it arrives and reads it back when building a subscription request.
 */
package com.miderix.accountmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataProcessor {
    /**
     * The preference key under which the FCM registration token is stored.
     */
    public String firebaseTokenKey = "firebaseToken";
    private Context context;

    public DataProcessor(Context context) {
        this.context = context;
    }

    /**
     * Errors while clearing are swallowed, so callers get no signal if the store could not be
     * emptied.
     */
    public void clearAllPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.clear();
            editor.apply();
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void deletePrefs(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // An absent key is simply skipped rather than treated as an error.
            if (prefs.contains(key)) {
                editor.remove(key);
                editor.apply();
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    public void setInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes to disk before returning, so the value is persisted once this method ends.
        editor.commit();
    }

    /**
     * Returns def when the key has never been set.
     */
    public int getInt(String key, int def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getInt(key, def);
    }

    public void setString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns def when the key is absent; MainActivity passes an empty string, so the token part
     * is still sent before any token has been stored.
     */
    public String getString(String key, String def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString(key, def);
    }
}
