/*
 * Caches a WebView's user-agent string in a static field for HTTP requests such as the multipart
 * upload; getUserAgent returns null until setUserAgent has run.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgentUtil {
    private static String userAgent;
    public static void setUserAgent(Context context, WebView webView) {
        WebSettings setting = webView.getSettings();
        userAgent = setting.getUserAgentString();
    }
    public static String getUserAgent() {
        return userAgent;
    }
}
