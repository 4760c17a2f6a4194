/*
 * Keeps app settings in one private SharedPreferences file through static accessors that share the
 * instance made by the last getInstance call. Booleans and longs keep their type, and other values
 * are stored as text. Lists are stored as a JSON array string and parsed back element by element
 * with Gson into the requested class.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Kuang's private settings, one SharedPreferences file named at getInstance.
 */
public class AppPreferences {
    private static final Gson GSON = new Gson();
    private static AppPreferences instance;
    private final SharedPreferences preferences;

    private AppPreferences(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Binds the settings to the named file; each start of the app calls it.
     */
    public static AppPreferences getInstance(Context context, String name) {
        // Each call replaces the shared instance, so the static methods read whichever file was
        // named last; until the first call they find instance null.
        instance = new AppPreferences(context, name);
        return instance;
    }

    public static Object getData(String key, Object defaultValue) {
        // The value comes back with the type it was stored as: Boolean, Long or String from
        // putData.
        Object value = instance.preferences.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = instance.preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, Integer included, is stored as its String.valueOf text, so 5 reads
            // back as "5".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The list stored under key as JSON, each element read as type; empty when nothing is stored.
     */
    public static <T> List<T> getListData(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        String json = instance.preferences.getString(key, null);
        if (json != null) {
            // A stored value that is not a JSON array makes getAsJsonArray throw.
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement element : array) {
                list.add(GSON.fromJson(element, type));
            }
        }
        return list;
    }

    public static <T> void putListData(String key, List<T> list) {
        // apply updates the in-memory copy at once and writes the file in the background.
        instance.preferences.edit().putString(key, GSON.toJson(list)).apply();
    }
}
