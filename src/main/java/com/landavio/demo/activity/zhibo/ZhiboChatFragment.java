/*
 * Builds its WebView inside a ScrollMenu in onCreateView and loads the control page named in the
 * arguments. Once a load's progress passes 25 it registers the bridge and writes the kuang
 * properties. EventBus messages, received on the main thread between onCreate and onDestroy,
 * either switch the menu's horizontal slide or load a new control url. The WebView is destroyed in
 * onDestroyView and the bridge released in onDestroy, so messages after the view is gone are
 * ignored. Subclasses change only the message type that drives the slide.
 */
package com.landavio.demo.activity.zhibo;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.apkfuns.jsbridge.JsBridge;
import com.blankj.utilcode.util.StringUtils;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.JsModule.JsRegisterMethodUtils;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.model.EventMessage;
import com.landavio.demo.widget.ScrollMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播控制页: a full-screen transparent dialog over the streamer's video holding the control page
 * (controlUrl) in a WebView with its own JS bridge, set up as MainActivity sets up its page. The
 * page gets the live status as kuang.liveCurrentStatus. Back closes the live screen.
 */
public class ZhiboChatFragment extends DialogFragment {
    private static final String ARG_CONTROL_URL = "controlUrl";
    private static final String ARG_STATUS = "status";

    private JsBridge jsBridge;
    private ScrollMenu scrollMenu;
    private WebView webView;

    public static ZhiboChatFragment newInstance(String controlUrl, int status) {
        return withArguments(new ZhiboChatFragment(), controlUrl, status);
    }

    /**
     * The url and status live in the fragment's argument Bundle so they survive the fragment being
     * recreated; the type parameter lets subclasses reuse this and keep their own return type.
     */
    static <T extends ZhiboChatFragment> T withArguments(T fragment, String controlUrl, int status) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTROL_URL, controlUrl);
        bundle.putInt(ARG_STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The EventBus type whose message (the page's flag) switches the horizontal slide: "1" closes
     * it, anything else opens it.
     */
    protected int scrollMessageType() {
        return EventMessage.TYPE_CLOSE_PUSH_WEBVIEW_HORIZON_SCROLL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent theme with no frame makes the dialog a see-through layer over the
        // activity.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // One bridge serves every page this fragment's WebView loads until onDestroy releases it.
        jsBridge = JsBridge.loadModule();
        // Registered here and unregistered in onDestroy, so messages can arrive while no view
        // exists; onReceiveMsg checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        scrollMenu = new ScrollMenu(inflater.getContext());
        // fillViewport makes the WebView fill the menu's viewport even when the page content is
        // smaller.
        scrollMenu.setFillViewport(true);
        webView = new WebView(inflater.getContext());
        // A transparent background lets the video beneath show through wherever the page draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        scrollMenu.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Settings and clients are applied before loadUrl, so the first load already runs with
        // scripts enabled and the bridge hook in place.
        settingWebView(requireArguments().getInt(ARG_STATUS));
        String controlUrl = requireArguments().getString(ARG_CONTROL_URL);
        // An empty or missing url leaves the WebView blank until an update message brings one.
        if (!StringUtils.isEmpty(controlUrl)) {
            webView.loadUrl(controlUrl);
        }
        return scrollMenu;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Covers the video without darkening it; the window keeps the focus for the page's inputs.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void settingWebView(int liveCurrentStatus) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A page served over https may not load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Appends " Kuang/" and the version to the default agent, so the page can tell it runs
        // inside the app.
        settings.setUserAgentString(settings.getUserAgentString() + " Kuang/" + KuangUtil.kuangVersion);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // This runs on every progress report above 25, so one load may register the bridge
                // and write the properties several times, each write setting the same kuang keys
                // again.
                if (newProgress > 25) {
                    // registerKuang must come first: it points JsBridgeTools at this view, so the
                    // status write and ready call that follow reach this page.
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);
                    Map<String, Object> status = new HashMap<>();
                    status.put("liveCurrentStatus", liveCurrentStatus);
                    JsBridgeTools.injectPropertyToWebView(status);
                    // The ready call comes after kuang.liveCurrentStatus is set, so the page's
                    // ready function can already read it.
                    JsBridgeTools.isReady();
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The bridge gets first claim on each prompt; any prompt it does not handle falls
                // back to the default behavior.
                return jsBridge.callJsPrompt(message, result) || super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage msg) {
        // Messages can arrive after onDestroyView has cleared webView, and they are dropped then.
        if (msg == null || webView == null) {
            return;
        }
        if (scrollMessageType() == msg.getType()) {
            // "1" closes the slide, and any other message, null included, opens it.
            scrollMenu.setOpenHorizontalSlide(!"1".equals(msg.getMessage()));
        } else if (EventMessage.TYPE_UPDATE_ZHIBO_CONTROL_URL == msg.getType() && !StringUtils.isEmpty(msg.getMessage())) {
            // A non-empty url from the update message replaces the control page in the same
            // WebView and bridge.
            webView.loadUrl(msg.getMessage());
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, as with the back key, closes the whole live screen; getActivity is null once
        // the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The view leaves its parent before it is destroyed, and the field is cleared so that
            // later messages see null and skip.
            scrollMenu.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so the bus keeps no reference once the fragment is
        // gone.
        EventBus.getDefault().unregister(this);
        jsBridge.release();
        super.onDestroy();
    }
}
