package com.landavio.demo.JsModule;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Answers page calls through the callbacks the page passed in, and writes into the page that
 * JsRegisterMethodUtils registered last.
 */
public class JsBridgeTools extends JsModule {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    static WebView webView;

    @Override
    public String getModuleName() {
        return "tools";
    }

    public static void callSuccessHandlerResutl(JBMap dataMap, Object result) {
        callHandlerResutl("success", dataMap, result);
    }

    public static void callErrorHandlerResutl(JBMap dataMap, Object result) {
        callHandlerResutl("fail", dataMap, result);
    }

    public static void callCompleteHandlerResutl(JBMap dataMap, Object result) {
        callHandlerResutl("complete", dataMap, result);
    }

    public static void callProgressHandlerResutl(JBMap dataMap, Object result) {
        callHandlerResutl("progress", dataMap, result);
    }

    /**
     * Runs the page function passed under name; nothing happens when the page passed none.
     */
    public static void callHandlerResutl(String name, JBMap dataMap, Object result) {
        JBCallback callback = dataMap.getCallback(name);
        if (callback != null) {
            callback.apply(result);
        }
    }

    /**
     * Each entry becomes a property of the page's kuang object.
     */
    public static void injectPropertyToWebView(Map<String, Object> params) {
        StringBuilder js = new StringBuilder("window.kuang=window.kuang||{};");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            js.append("kuang[").append(GSON.toJson(entry.getKey())).append("]=")
                    .append(GSON.toJson(entry.getValue())).append(";");
        }
        evaluate(js.toString());
    }

    public static void injectVconsoleToWebView() {
        evaluate("(function(){var s=document.createElement('script');"
                + "s.src='https://unpkg.com/vconsole@latest/dist/vconsole.min.js';"
                + "s.onload=function(){window.vConsole=new window.VConsole();};"
                + "document.body.appendChild(s);})();");
    }

    /**
     * Calls the page's load-ready function, when the page has one.
     */
    public static void isReady() {
        String method = JsBridgeConfig.getSetting().getLoadReadyMethod();
        evaluate("typeof " + method + "=='function'&&" + method + "();");
    }

    /**
     * The page's back handler, when it set one, is dropped.
     */
    public static void removeGobackListener() {
        evaluate("window.kuang&&delete kuang.onBackPress;");
    }

    private static void evaluate(String script) {
        WebView page = webView;
        if (page == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            page.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> page.evaluateJavascript(script, null));
        }
    }
}
