/*
 * Reads and writes string values in one of two private SharedPreferences files, chosen on each
 * call by the type argument, through a single shared instance.
 */
package com.landavio.demo;

import android.content.Context;
import android.content.SharedPreferences;

import com.landavio.demo.activity.MainApplication;

/**
 * The page's key/value stores: session values (cleared whenever an activity is destroyed) and
 * local values (kept).
 */
public class SharedPreferConfig {
    public static final String TYPE_Session = "kuang_session";
    public static final String TYPE_Local = "kuang_local";

    private static final SharedPreferConfig instance = new SharedPreferConfig();

    public static SharedPreferConfig getInstance() {
        return instance;
    }

    /**
     * The type string is the file name, so TYPE_Session and TYPE_Local are separate stores;
     * MainApplication.mContext must be set before any call.
     */
    private SharedPreferences store(String type) {
        return MainApplication.mContext.getSharedPreferences(type, Context.MODE_PRIVATE);
    }

    public boolean setString(String key, String value, String type) {
        // commit writes synchronously and returns whether the write reached disk, and setString,
        // remove and clear each pass that result back to the caller.
        return store(type).edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue, String type) {
        return store(type).getString(key, defaultValue);
    }

    public boolean remove(String key, String type) {
        return store(type).edit().remove(key).commit();
    }

    public boolean clear(String type) {
        return store(type).edit().clear().commit();
    }
}
