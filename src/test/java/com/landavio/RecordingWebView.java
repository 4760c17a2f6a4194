package com.landavio;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping every script the app sends to a page in AppDriver.scripts. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        AppDriver.scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
