/*
 * Hosts the app's main WebView. It loads a saved home page or the "url" intent extra, bridges
 * JavaScript to native code through JsBridge, and switches to a bundled offline page in three
 * cases: no connection, a matching load error, or a page that does not finish within 5 seconds.
 * Results from native features arrive in onActivityResult and in the recorder and screenshot
 * callbacks, which pass them to three static listener slots that other code fills. The static
 * fields instance, rlMain and scrollMenu let static helpers reach the current activity's views and
 * are refreshed on every resume. EventBus registration spans onCreate to onDestroy.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.landavio.R;
import com.landavio.demo.ImageLoader;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.JsModule.JsRegisterMethodUtils;
import com.landavio.demo.Utils.FileUtil;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.UserAgentUtil;
import com.landavio.demo.model.EventMessage;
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

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {
    /**
     * onReceivedError treats this code as offline whatever host the failed request had.
     */
    public final static int CODE_TIME_OUT = WebViewClient.ERROR_TIMEOUT;
    /**
     * Static view and activity references are set in onCreate and again in onResume; screenShot
     * reads them, so it needs an activity to have been created first.
     */
    public static RelativeLayout rlMain;
    public static Activity instance;
    private Toolbar toolbar;
    private TextView tvTitle;
    private ImageView ivPageClose;
    private ImageView ivBack;
    private ImageView ivLoad;


    private static ScrollMenu scrollMenu;
    private int mProgress = 0;
    private WebView mWebView;
    private String url = "";
    private String title = "";
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * with no history always shows the toast.
     */
    private Long firstPressedTime = 0L;
    private JsBridge jsBridge;
    /**
     * Runs the 5-second page-load timeout on the main thread. onPageStarted replaces any pending
     * check, and onDestroy drops it.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * The listener slots are static so they can be set without an activity reference, and each
     * setter replaces the previous listener. The payment slot also receives picked file paths,
     * recorder states and screenshot paths.
     */
    private static onListener mListener;
    private static onCameraListener mCameraListener;
    private static onPayListener mPayListener;

    @Override
    protected void onPause() {
        super.onPause();
        // Page lifecycle changes are forwarded as the strings "pause" and "resume" to a listener
        // held by KuangUtil, if one is set.
        if (KuangUtil.getPageStateChangeListener() != null) {
            KuangUtil.getPageStateChangeListener().onChange("pause");
        }
    }

    /**
     * 相册选择事件
     */
    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * 相机事件
     */
    public static void setCameraListener(onCameraListener listener) {
        mCameraListener = listener;
    }

    /**
     * 支付事件
     */
    public static void setPayListener(onPayListener listener) {
        mPayListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        // Installs the resize helper on the content root, so the layout follows the visible area
        // when the keyboard opens.
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .init();
        Intent intent = getIntent();
        // url is null when the extra is missing; toJsStringLiteral then turns it into the text
        // "null" inside a quoted string.
        url = intent.getStringExtra("url");
        ZoomMediaLoader.getInstance().init(new ImageLoader());
        findView();
        initEventBus();
        initRecordEvent();
    }

    private void initStaticView() {
        scrollMenu = findViewById(R.id.scrollMenu);
        rlMain = findViewById(R.id.rl_main);
    }

    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    private void findView() {
        initStaticView();
        // Cookies are enabled before the first load so the start page can already set them.
        CookieManager.getInstance().setAcceptCookie(true);
        jsBridge = JsBridge.loadModule();

        ivLoad = findViewById(R.id.iv_load);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tv_title);
        ivPageClose = findViewById(R.id.iv_page_close);
        ivBack = findViewById(R.id.iv_back);


        scrollMenu.setOpenHorizontalSlide(true);
        ivLoad.setVisibility(View.GONE);
        // The loading drawable stays as the background until onPageFinished clears it.
        rlMain.setBackgroundResource(R.drawable.loading);
        mWebView = findViewById(R.id.webview);
        ivBack.setOnClickListener(view -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
        ivPageClose.setOnClickListener(view -> {
            finish();
        });
        settingWebView(mWebView);

        // A non-empty saved "homePage" preference wins over the intent URL. Otherwise a bootstrap
        // page shows a loading image and redirects to url after 1 ms. The asset base URL lets the
        // relative img/loading.png resolve against bundled assets.
        if (SPUtils.getInstance().getString("homePage").length() > 0) {
            mWebView.loadUrl(SPUtils.getInstance().getString("homePage"));
        } else {
            String readyUrl = "<html><body style='background-image: url(img/loading.png); background-position:center; background-repeat:no-repeat; background-size:100% 100%; -moz-background-size:100% 100%;'><script>setTimeout(function(){window.location.href=" + toJsStringLiteral(url) + ";},1); </script></html>";
            mWebView.loadDataWithBaseURL("file:///android_asset/", readyUrl, "text/html", "utf-8", null);
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Shows the bundled 404 page and marks the WebView as offline, which sets navigator.onLine to
     * false for page scripts. The timeout, the error handler and the no-connection check all end
     * here.
     */
    private void loadOfflineHtml(WebView view) {
        String readyUrl = "file:///android_asset/404/404.html";
        view.loadUrl(readyUrl);
        view.setNetworkAvailable(false);

    }

    /**
     * On API 23 and later, any active network that reports capabilities counts as connected. Older
     * versions use NetworkInfo.isConnected. Any exception, such as a null ConnectivityManager,
     * yields false.
     */
    private static boolean checkInternetConnection(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                return networkCapabilities != null;
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Re-points the static fields at this instance, so static helpers reach the activity now
        // in front.
        instance = this;
        initStaticView();
        super.onResume();
        if (KuangUtil.getPageStateChangeListener() != null) {
            KuangUtil.getPageStateChangeListener().onChange("resume");
        }

    }

    private void settingWebView(WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Before KitKat, images wait until onPageFinished turns automatic loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String appCacheDir = this.getFilesDir().getAbsolutePath() + "KUANGCACHE";
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // HTTPS pages may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        String ua = webView.getSettings().getUserAgentString();
        // Appends " Kuang/" plus the version to the default agent, so pages can tell they run
        // inside this app.
        webView.getSettings().setUserAgentString(ua + " Kuang/" + KuangUtil.kuangVersion);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, newProgress);
                mProgress = newProgress;
                // Once progress passes 25, every further progress callback re-applies the user
                // agent, re-registers the bridge methods and signals readiness, so these calls
                // repeat several times per page load.
                if (newProgress > 25) {
                    UserAgentUtil.setUserAgent(MainActivity.this, webView);
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);
                    JsBridgeTools.isReady();
                }

            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultVal
                    , JsPromptResult result) {
                // JsBridge uses prompt() as its channel. Messages it recognises are consumed, and
                // any other prompt gets the default dialog.
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultVal, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("JsBridgeDebug", consoleMessage.message());
                // Returning true marks the message as handled, so it is only logged under the
                // JsBridgeDebug tag.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // True from page start until onPageFinished; the delayed timeout runnable reads it.
            private boolean timeout = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-HTTP(S) schemes such as tel: or mailto: go to the system through
                // ACTION_VIEW. If starting the activity throws, the exception is logged and the
                // WebView still does not load the URL.
                if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        // Otherwise allow the OS to handle it
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.i("web", "shouldOverrideUrlLoading Exception:" + e);
                        return true;
                    }
                }

                // For HTTP(S) links, having no connection shows the offline page instead.
                // Returning false lets the WebView load the link itself.
                boolean isConnected = checkInternetConnection(MainActivity.this);
                Log.e("Connect", "isConnected=" + isConnected + "url ===" + url);
                if (!isConnected) {
                    loadOfflineHtml(view);
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load; no certificate is accepted despite an error.
                handler.cancel();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Log.e("Connect", "request==" + request.getUrl() + "error=" + error.getErrorCode());

                try {
                    // url here is the activity's starting URL, because this override has no url
                    // parameter. A timeout, or a failure on the starting URL's host, shows the
                    // offline page. Failures on other hosts are only logged. A request with no
                    // host throws, and the exception is only printed.
                    Uri loadUrl = Uri.parse(url);
                    Uri reqUrl = request.getUrl();
                    if (error.getErrorCode() == CODE_TIME_OUT || reqUrl.getHost().equals(loadUrl.getHost())) {
                        loadOfflineHtml(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                timeout = true;
                // If onPageFinished has not cleared the flag within 5000 ms, the offline page is
                // loaded; that load starts a new page and a new timer.
                Runnable runnable = () -> {
                    if (timeout) {
                        loadOfflineHtml(mWebView);
                    }
                };
                // Each page gets its own 5 s; the previous page's wait ends here.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(runnable, 5000L);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag turns the pending timeout runnable into a no-op.
                timeout = false;
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // Drops the loading background and shows the WebView.
                rlMain.setBackground(null);
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                ivLoad.setVisibility(View.GONE);

                String curTitle = view.getTitle();
                // The toolbar follows the page title only while the title field is empty.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(curTitle)) {
                    tvTitle.setText(curTitle);
                }
                // When progress passed 60, readiness is signalled once more after 1000 ms. new
                // Handler() binds to the main looper, because WebView callbacks run on the UI
                // thread.
                if (mProgress > 60) {

                    new Handler().postDelayed(new Runnable() {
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
        List<String> cameraResult = null;
        List<LocalMedia> selectList = null;
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // The payment SDK's "pay_result" string goes to the payment listener unchanged.
            String result = data.getExtras().getString("pay_result");
            if (mPayListener != null) {
                mPayListener.OnListener(result);
            }
        } else if (requestCode == 1009 && data != null) {
            // Request 1009 returns a picked file. Its content URI is turned into a path by
            // FileUtil and sent to the payment listener.
            Uri uri = data.getData();
            String path = FileUtil.getPath(this, uri);
            if (mPayListener != null) {
                mPayListener.OnListener(path);
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The gallery selection is logged item by item, then passed to the gallery listener
            // with a null map.
            selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                Log.i("kuang", "是否压缩:" + media.isCompressed());
                Log.i("kuang", "压缩:" + media.getCompressPath());
                Log.i("kuang", "原图:" + media.getPath());
                Log.i("kuang", "绝对路径:" + media.getRealPath());
                Log.i("kuang", "是否裁剪:" + media.isCut());
                Log.i("kuang", "裁剪:" + media.getCutPath());
                Log.i("kuang", "是否开启原图:" + media.isOriginal());
                Log.i("kuang", "原图路径:" + media.getOriginalPath());
                Log.i("kuang", "Android Q 特有Path:" + media.getAndroidQToPath());
                Log.i("kuang", "宽高: " + media.getWidth() + "x" + media.getHeight());
                Log.i("kuang", "Size: " + media.getSize());
            }
            if (mListener != null) {
                mListener.OnListener(null, selectList);
            }
        } else if (requestCode == 101) {
            if (data != null) {
                // Request 101 reads the paths in "CAMERA_PATH". When there is no result intent,
                // the camera listener still runs, with a null list.
                cameraResult = data.getStringArrayListExtra("CAMERA_PATH");
            }
            if (mCameraListener != null) {
                mCameraListener.OnCameraListener(null, cameraResult);
            }
        }
    }

    private void initRecordEvent() {

        // Recorder states become the strings "pause", "recording" and "stop", and errors become
        // "failed", all sent to the payment listener. Any other state is ignored.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                switch (state) {
                    case PAUSE:
                        if (mPayListener != null) {
                            mPayListener.OnListener("pause");
                        }
                        break;
                    case RECORDING:
                        if (mPayListener != null) {
                            mPayListener.OnListener("recording");
                        }
                        break;
                    case STOP:
                        if (mPayListener != null) {
                            mPayListener.OnListener("stop");
                        }
                        break;
                }
            }

            @Override
            public void onError(String error) {
                if (mPayListener != null) {
                    mPayListener.OnListener("failed");
                }

            }
        });
    }


    public interface onListener {
        void OnListener(Map map, List<LocalMedia> info);
    }

    public interface onCameraListener {
        void OnCameraListener(Map map, List<String> path);
    }

    public interface onPayListener {
        void OnListener(String status);
    }

    public static void screenShot() {
        // Captures rlMain from the last created or resumed activity and reports the saved file
        // path through the payment listener.
        ScreenShotTools.Companion.getInstance().takeCapture(instance, rlMain, new IScreenShotCallBack() {

            @Override
            public void onResult(ScreenBitmap screenBitmap) {

                Log.d("看看", screenBitmap.getFilePath());
                if (mPayListener != null) {
                    mPayListener.OnListener(screenBitmap.getFilePath());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout first; otherwise it could fire after mWebView is set to null
        // below and call loadOfflineHtml with null.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // Blanks the page, clears history and detaches the WebView from its parent before
            // destroy releases it.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        jsBridge.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onReceiveMsg(EventMessage message) {
        if (message != null) {
            if (EventMessage.TYPE_LOAD_URL == message.getType()) {
                // A TYPE_LOAD_URL event reloads the intent's starting URL, not the saved home
                // page.
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }

        // Exits only if the previous toast press was under 2000 ms ago. For example, a press at
        // 10,000 ms shows the toast, a press at 11,500 ms exits, and a press at 12,100 ms would
        // show the toast again.
        if ((System.currentTimeMillis() - firstPressedTime) < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }
    }
}
