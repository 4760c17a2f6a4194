// Stand-in for the JsBridge library's page function (see com.apkfuns.jsbridge.JsBridge): apply runs
// it in the page with the values as JSON, on the main thread.
package com.apkfuns.jsbridge.module;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

public class JBCallback {
    private static final JsonSerializer<Object> ORG_JSON = (src, type, context) -> JsonParser.parseString(src.toString());
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON).create();

    private final String id;
    private final WebView webView;

    JBCallback(String id, WebView webView) {
        this.id = id;
        this.webView = webView;
    }

    public void apply(Object... values) {
        if (webView == null) {
            return;
        }
        String script = "__JsBridge.cb(" + GSON.toJson(id) + "," + GSON.toJson(values) + ")";
        Runnable run = () -> webView.evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
