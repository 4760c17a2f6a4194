package com.landavio.demo.JsModule;

import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.landavio.demo.Utils.KuangUtil;

import java.util.HashMap;
import java.util.Map;

public class JsRegisterMethodUtils {

    /**
     * Gives the page in webView the bridge's modules and the kuang properties, and makes it the
     * page that JsBridgeTools writes into.
     */
    public static void registerKuang(JsBridge jsBridge, WebView webView) {
        jsBridge.injectJs(webView);
        JsBridgeTools.webView = webView;
        Map<String, Object> kuang = new HashMap<>();
        kuang.put("deviceInfo", KuangUtil.getDeviceInfo());
        kuang.put("networkInfo", KuangUtil.getNetworkInfo());
        kuang.put("isFirstLaunch", KuangUtil.isFirstLauch());
        kuang.put("launchHistory", KuangUtil.getLauchHistory());
        kuang.put("appVersion", KuangUtil.getAppVerion());
        kuang.put("brightness", KuangUtil.getBrightness());
        JsBridgeTools.injectPropertyToWebView(kuang);
    }
}
