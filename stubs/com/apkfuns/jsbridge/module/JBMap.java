// Stand-in for the JsBridge library's object argument (see com.apkfuns.jsbridge.JsBridge): the
// page's JSON with numbers as Double, objects as JBMap, arrays as JBArray, functions as JBCallback.
package com.apkfuns.jsbridge.module;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JBMap extends HashMap<String, Object> {
    private static final String FUNCTION = "[Function]";

    public static JBMap parse(String json, WebView webView) {
        try {
            return (JBMap) convert(new JSONObject(json), webView);
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    private static Object convert(Object value, WebView webView) throws JSONException {
        if (value instanceof JSONObject) {
            JBMap map = new JBMap();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key), webView));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JBArray array = new JBArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                array.add(convert(((JSONArray) value).get(i), webView));
            }
            return array;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String && ((String) value).startsWith(FUNCTION)) {
            return new JBCallback(((String) value).substring(FUNCTION.length()), webView);
        }
        return value == JSONObject.NULL ? null : value;
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null || value instanceof String ? (String) value : JBCallback.GSON.toJson(value);
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue()
                : value instanceof String ? Double.parseDouble((String) value) : 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public JBMap getJBMap(String key) {
        Object value = get(key);
        return value instanceof JBMap ? (JBMap) value : null;
    }

    public JBArray getJBArray(String key) {
        Object value = get(key);
        return value instanceof JBArray ? (JBArray) value : null;
    }

    public JBCallback getCallback(String key) {
        Object value = get(key);
        return value instanceof JBCallback ? (JBCallback) value : null;
    }
}
