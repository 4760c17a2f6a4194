/*
 * Hosts one full-screen WebView that loads either the URL from the launching Intent or a stored
 * home page, and links page JavaScript to native features through JsBridge. onCreate reads the
 * Intent extras, findView sets up the toolbar and loading visuals and starts the load, and
 * settingWebView installs the clients. Those clients register bridge methods once progress passes
 * 25 and hide the loader when a page finishes. Native results such as payments, picked files,
 * images, camera shots, recording state and screenshots come back through static listener fields
 * that callers set beforehand. The static instance, rlMain and scrollMenu are refreshed in
 * onCreate and onResume so the static helpers act on the current activity.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apkfuns.jsbridge.JsBridge;
import com.bear.screenshot.ScreenShotTools;
import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;
import com.landavio.R;
import com.landavio.demo.ImageLoader;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.JsModule.JsRegisterMethodUtils;
import com.landavio.demo.Utils.DataCleanManager;
import com.landavio.demo.Utils.FileUtil;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.UserAgentUtil;
import com.landavio.demo.widget.ScrollMenu;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.pingplusplus.android.Pingpp;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Most recent activity to be created or resumed; closeWebView and screenShot act on it, so an
     * activity must have run onCreate before they are called.
     */
    public static Activity instance = null;
    private WebView mWebView;
    private ImageView ivLoad, ivBack;
    private TextView tvTitle;
    private JsBridge jsBridge;
    /**
     * Last value from onProgressChanged, 0 to 100; onPageFinished reads it to decide whether to
     * signal readiness again.
     */
    private int mProgress = 0;
    private boolean pushIsReady = false;
    /**
     * Both flags come from Intent extras; isNew chooses between the GIF loader with an optional
     * toolbar and the full-background loading drawable, and it also turns off the double-press
     * exit in onBackPressed.
     */
    private boolean isNew = false, hasTitle;
    private String url = "";
    private String title = "";
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press never exits.
     */
    private Long firstPressedTime = 0L;
    private static RelativeLayout rlMain;
    private ImageView ivPageClose;
    private static ScrollMenu scrollMenu;
    /**
     * These static listeners outlive any one activity, and whoever set them receives results from
     * the current instance. mPayListener is shared by several result kinds, so its string must be
     * read in the context of the request that was made.
     */
    private static onListener mListener;
    private static onCameraListener mCameraListener;
    private static onPayListener mPayListener;
    private Toolbar toolbar;

    /**
     * Receives media from the picture selector; this activity always passes the map argument as
     * null.
     */
    public interface onListener {
        void OnListener(Map map, List<LocalMedia> selectList);
    }

    /**
     * Receives paths from the CAMERA_PATH extra; the list is null when no data came back, and the
     * map is passed as null.
     */
    public interface onCameraListener {
        void OnCameraListener(Map map, List<String> selectList);
    }

    /**
     * One-string callback used for payment results, the path from request 1009, the recording
     * states "pause", "recording", "stop" and "failed", and screenshot file paths.
     */
    public interface onPayListener {
        void OnListener(String code);
    }

    /**
     * Each setter replaces the earlier listener; passing null stops that kind of result from being
     * delivered.
     */
    public static void setListener(onListener _listener) {
        mListener = _listener;
    }

    public static void setCameraListener(onCameraListener _listener) {
        mCameraListener = _listener;
    }


    public static void setPayListener(onPayListener _listener) {
        mPayListener = _listener;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reports "pause" to the optional page-state listener; onResume sends "resume", so the
        // listener gets both in lifecycle order.
        if (null != KuangUtil.getPageStateChangeListener()) {
            KuangUtil.getPageStateChangeListener().onChange("pause");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        //沉浸式
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .init();
        // The extras must be read before findView, which branches on isNew and hasTitle and loads
        // url.
        isNew = getIntent().getBooleanExtra("isNew", false);
        url = getIntent().getStringExtra("url");
        hasTitle = getIntent().getBooleanExtra("hasTitle", false);
        // The zoom preview library needs its image loader set before any preview opens.
        ZoomMediaLoader.getInstance().init(new ImageLoader());
        findView();
        initRecordEvent();
    }

    /**
     * 静态属性的view，防止多次重新开启app后，属性仍然是重新开启前的view
     */
    private void initStaticView() {
        scrollMenu = findViewById(R.id.scrollMenu);
        rlMain = findViewById(R.id.rl_main);
    }

    /**
     * Binds views, chooses the loading visual, wires the back and close buttons and starts the
     * load; settingWebView runs only after loadUrl has been called.
     */
    private void findView() {
        initStaticView();
        //启用Cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // The same bridge object answers prompts in onJsPrompt, is passed to method registration,
        // and is released in onDestroy.
        jsBridge = JsBridge.loadModule();
        ivLoad = findViewById(R.id.iv_load);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tv_title);
        ivPageClose = findViewById(R.id.iv_page_close);
        ivBack = findViewById(R.id.iv_back);
        scrollMenu.setOpenHorizontalSlide(true);

        // New pages show a GIF loader over a plain background, with or without a toolbar;
        // otherwise the whole layout shows the loading drawable until onPageFinished clears it.
        if (isNew) {
            if (hasTitle) {
                toolbar.setVisibility(View.VISIBLE);
                title = getIntent().getStringExtra("title");
                String navigationBarColor = getIntent().getStringExtra("navigationBarColor");
                String titleColor = getIntent().getStringExtra("titleColor");
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for other strings; for example, "#FF0000" gives opaque
                // red.
                if (!TextUtils.isEmpty(navigationBarColor)) {
                    toolbar.setBackgroundColor(Color.parseColor(navigationBarColor));
                }
                if (!TextUtils.isEmpty(titleColor)) {
                    tvTitle.setTextColor(Color.parseColor(titleColor));
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
            ivLoad.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH)
                    .load(R.drawable.load)
                    .into(ivLoad);
            rlMain.setBackground(null);
        } else {
            ivLoad.setVisibility(View.GONE);
            rlMain.setBackgroundResource(R.drawable.loading);
        }
        mWebView = findViewById(R.id.webview);
        rlMain = findViewById(R.id.rl_main);
        // The toolbar back button steps back through page history and finishes only when none is
        // left, without the double-press check used by the system back key.
        ivBack.setOnClickListener(view -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
        ivPageClose.setOnClickListener(view -> finish());
        // An empty url falls back to the stored homePage only when that value is non-empty;
        // otherwise url is loaded as given.
        if (TextUtils.isEmpty(url) && SPUtils.getInstance().getString("homePage").length() > 0) {
            mWebView.loadUrl(SPUtils.getInstance().getString("homePage"));
        } else {
            mWebView.loadUrl(url);
        }
        settingWebView(mWebView);
    }


    @Override
    protected void onResume() {
        // Points the static instance and views at this activity again, because another
        // WebViewActivity may have replaced them while this one was in the background.
        instance = this;
        initStaticView();
        super.onResume();
        if (null != KuangUtil.getPageStateChangeListener()) {
            KuangUtil.getPageStateChangeListener().onChange("resume");
        }
    }


    private void settingWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure subresources under the
            // WebView's own rules.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //支持访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        //支持dom操作
        webView.getSettings().setDomStorageEnabled(true);
        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        String oldUA = webView.getSettings().getUserAgentString();
        // Appends " Kuang/" and the version to the default agent string, so pages can read the
        // container version from the user agent.
        webView.getSettings().setUserAgentString(oldUA + " Kuang/" + KuangUtil.kuangVersion);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Turns on the crash reporter's JavaScript monitoring on every progress update.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
                mProgress = newProgress;
                // Above 25, the user agent is set, bridge methods are registered and readiness is
                // signalled. This happens on every later progress callback; for example, progress
                // 10, 30 and 100 runs it twice, so each step must tolerate repeats.
                if (mProgress > 25) {
                    //设置userAgent
                    UserAgentUtil.setUserAgent(WebViewActivity.this, webView);
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);
                    JsBridgeTools.isReady();
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Bridge calls arrive as prompt() messages; when the bridge accepts one, it fills
                // result, and returning true stops the default prompt dialog.
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Console output is logged under JsBridgeDebug, and returning true marks each
                // message as handled.
                Log.d("JsBridgeDebug", cm.message());
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Null and http(s) URLs stay in the WebView. Any other scheme is handed to the
                // system as ACTION_VIEW, and true is returned even when no app can open it, so the
                // WebView never loads such URLs itself.
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    // Otherwise allow the OS to handle things like tel, mailto, etc.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    webView.getContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.i("web", "shouldOverrideUrlLoading Exception:" + e);
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load of any resource whose certificate fails
                // verification.
                handler.cancel();
            }

            @Override
            public void onPageFinished(final WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Finishing any page removes the loading background and GIF and makes the WebView
                // visible.
                rlMain.setBackground(null);
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                ivLoad.setVisibility(View.GONE);
                String title = webView.getTitle();
                // The page's document title fills the toolbar only when no title extra was given.
                if (TextUtils.isEmpty(WebViewActivity.this.title) && !TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                // If progress is above 60 when the page finishes, readiness is signalled again one
                // second later on this callback's main-thread looper.
                if (mProgress > 60) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JsBridgeTools.isReady();
                        }
                    }, 1000);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The payment outcome is read from the pay_result extra and passed as a string to
            // mPayListener.
            String result = data.getExtras().getString("pay_result");
            if (null != mPayListener) {
                mPayListener.OnListener(result);
            }
        } else if (requestCode == 1009) {
            // Request 1009 resolves the returned URI to a file path through FileUtil; the path is
            // null when no data came back.
            String path = data != null ? FileUtil.getPath(this, data.getData()) : null;
            if (null != mPayListener) {
                mPayListener.OnListener(path);
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != mListener) {
                mListener.OnListener(null, selectList);
            }
        } else if (requestCode == 101) {
            // Camera results stay null unless data is present; the listener is still called in
            // that case.
            ArrayList<String> selectList = null;
            if (data != null) {
                selectList = data.getStringArrayListExtra("CAMERA_PATH");
            }
            if (null != mCameraListener) {
                mCameraListener.OnCameraListener(null, selectList);
            }
        } else if (requestCode == 2010 && resultCode == RESULT_OK) {
            DataCleanManager.clearAllCache(ActivityUtils.getTopActivity());
            finish();
        }
    }

    public static void closeWebView() {
        // Finishes whichever activity last set instance, which may not be the caller's own
        // activity.
        instance.finish();
    }

    /**
     * 初始化录音事件
     */
    private void initRecordEvent() {
        // Registered on every onCreate. PAUSE, RECORDING and STOP become "pause", "recording" and
        // "stop" for mPayListener, errors become "failed", and other states send nothing.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                switch (state) {
                    case PAUSE:
                        if (null != mPayListener) {
                            mPayListener.OnListener("pause");
                        }
                        break;
                    case RECORDING:
                        if (null != mPayListener) {
                            mPayListener.OnListener("recording");
                        }
                        break;
                    case STOP:
                        if (null != mPayListener) {
                            mPayListener.OnListener("stop");
                        }
                        break;
                }
            }

            @Override
            public void onError(String error) {
                if (null != mPayListener) {
                    mPayListener.OnListener("failed");
                }
            }
        });
    }


    public static void screenShot() {
        // Captures the current instance's rlMain and reports the saved file path through
        // mPayListener when the capture completes.
        ScreenShotTools.Companion.getInstance().takeCapture(instance, rlMain, new IScreenShotCallBack() {
            @Override
            public void onResult(ScreenBitmap screenBitmap) {
                Log.d("看看", screenBitmap.getFilePath());
                if (null != mPayListener) {
                    mPayListener.OnListener(screenBitmap.getFilePath());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (null != mWebView) {
            // Blanks the page and history, detaches the WebView from its parent and then destroys
            // it, so nothing holds a live, attached WebView after destroy.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Releases the bridge loaded in findView; onDestroy relies on findView having run.
        jsBridge.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first. With no history left, non-new pages exit only on
        // a second press within 2000 ms; for example, presses at 0 and 1500 ms exit, but presses
        // at 0 and 2500 ms show the toast again. New pages ignore the key.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        if (!isNew) {
            if (System.currentTimeMillis() - firstPressedTime < 2000) {
                super.onBackPressed();
            } else {
                Toast.makeText(WebViewActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                firstPressedTime = System.currentTimeMillis();
            }
        }
    }
}
