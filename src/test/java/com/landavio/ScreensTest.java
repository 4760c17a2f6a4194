/*
 * Checks the settings screen, the main page's WebView shell and bridge basics by driving the app
 * through AppDriver and reading Robolectric shadows of the WebView, toasts and activities. Small
 * helpers read a view's text by id, send a module call after turning single quotes into double
 * quotes, and save an address from settings before restarting the app. Load failures are simulated
 * by calling the page's WebViewClient directly, with a WebResourceRequest proxy that answers only
 * its URL.
 */
package com.landavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.landavio.demo.activity.MainActivity;
import com.landavio.demo.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** Settings, the main page shell, more pages and bridge basics. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Where a failed, offline or slow main-page load ends up, as the checks below expect.
     */
    private static final String OFFLINE = "file:///android_asset/404/404.html";
    private final AppDriver app = AppDriver.consented();

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * Lets JSON be written with single quotes; every apostrophe becomes a double quote, so values
     * cannot contain one.
     */
    private void call(String method, String json) {
        app.call("module." + method, json.replace('\'', '"'));
    }

    private Activity settings() {
        app.startFromOutside(SettingsActivity.class.getName());
        return app.top();
    }

    /**
     * Types an address into settings and saves it, checks that the screen finished with RESULT_OK,
     * and then restarts the app so the main page reads the saved address.
     */
    private void save(String typed) {
        Activity settings = settings();
        app.type("et_url", typed);
        app.click("btn_save");
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        app.restart();
    }

    /**
     * The app is marked debuggable before saving. A blank address then falls back to the built-in
     * address, whose URL carries a time query.
     */
    @Test
    public void settingsSavesTheAddressADebugLaunchOpens() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        save("https://my.example/h5");
        assertEquals("https://my.example/h5", app.page().getUrl());
        settings();
        assertEquals("https://my.example/h5", text("et_url"));
        app.click("tv_back");
        assertEquals(MainActivity.class, app.top().getClass());
        save(" ");
        assertTrue(app.page().getUrl().startsWith("https://nexth5.app.example/app/?time="));
    }

    private WebViewClient client() {
        return shadowOf(app.page()).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(app.page()).getLastLoadedUrl();
    }

    @Test
    public void mainPageAgentTitleOsLinksAndBack() {
        WebView web = app.page();
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Kuang/2.2.3"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(web.getTitle(), text("tv_title"));
        TextView title = (TextView) app.find("tv_title"); // one line, ellipsized, between the icons
        assertTrue(title.getLeft() >= app.find("iv_back").getRight() && title.getRight() <= app.find("iv_page_close").getLeft());
        assertEquals(1, title.getMaxLines());
        assertEquals(android.text.TextUtils.TruncateAt.END, title.getEllipsize());
        // The client takes over a tel: link and returns true; after settle, the dial intent is the
        // first entry in others.
        assertTrue(client().shouldOverrideUrlLoading(web, "tel:10086"));
        app.settle();
        assertEquals("tel:10086", app.others.get(0).intent.getDataString());
        shadowOf(web).pushEntryToHistory("https://h5.app.example/a");
        shadowOf(web).pushEntryToHistory("https://h5.app.example/b");
        // Back first walks the page history; once at its start, one back shows a toast and the
        // next closes the last screen.
        app.back();
        assertEquals("https://h5.app.example/a", web.getUrl());
        app.back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        app.back();
        assertTrue(app.screens.isEmpty());
    }

    /**
     * Reports a connection error for url to the page's client. The proxy answers getUrl with the
     * parsed URL and every other method with false, including isForMainFrame.
     */
    private void failedLoad(String url) {
        var request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : false);
        client().onReceivedError(app.page(), request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return null;
            }
        });
    }

    @Test
    public void failedOfflineOrSlowLoadShowsTheOfflinePage() throws Exception {
        String main = app.page().getUrl();
        // One failed URL leaves the main page as the last load, while the other switches to the
        // offline page.
        failedLoad("https://cdn.example/x.js");
        assertEquals(main, loaded());
        failedLoad("https://h5.app.example/api/list");
        assertEquals(OFFLINE, loaded());

        app.page().loadUrl(main);
        app.settle();
        // With the network reported as none, following a link goes straight to the offline page.
        app.network("none");
        app.link("https://h5.app.example/next");
        assertEquals(OFFLINE, loaded());

        // holdPages keeps pages from finishing, so a load that starts and never ends runs into the
        // timeout: at 4900 ms nothing has been loaded yet, and by 5000 ms the offline page has.
        app.holdPages = true;
        app.restart();
        client().onPageStarted(app.page(), app.page().getUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(loaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OFFLINE, loaded());

        app.holdPages = false; // a later page that hangs, then a screen closed while its page loads
        app.page().loadUrl(main);
        app.settle();
        app.holdPages = true;
        client().onPageStarted(app.page(), main + "#slow", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(OFFLINE, loaded());
        client().onPageStarted(app.page(), main, null);
        // Finishing the screen mid-load and then running past the timeout must pass without an
        // exception; nothing further is asserted.
        app.top().finish();
        app.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    /**
     * Colors from the call tint the toolbar and the title, and the loading indicator shows while
     * held pages load, then hides once they settle. A bare openWebView has no toolbar, and the two
     * closeWebView calls leave only the main screen.
     */
    @Test
    public void openAndCloseWebView() {
        call("config", "{'homePage':'https://h5.app.example/home'}");
        app.holdPages = true;
        call("openNavigationWebView", "{'pageUrl':'https://h5.app.example/sub','title':'Sub','navigationBarColor':'#ff0000','titleColor':'#00ff00'}");
        // 0xffff0000 is the requested #ff0000 with full alpha.
        assertEquals(0xffff0000, ((ColorDrawable) app.find("toolbar").getBackground()).getColor());
        assertEquals("Sub", text("tv_title"));
        assertEquals(0xff00ff00, ((TextView) app.find("tv_title")).getCurrentTextColor());
        assertEquals(View.VISIBLE, app.find("iv_load").getVisibility());
        app.holdPages = false;
        app.settle();
        assertEquals(View.GONE, app.find("iv_load").getVisibility());
        assertEquals("https://h5.app.example/sub", app.page().getUrl());
        call("closeWebView", "{}");
        call("openWebView", "{'pageUrl':'https://h5.app.example/bare'}");
        assertEquals(View.GONE, app.find("toolbar").getVisibility());
        assertEquals("https://h5.app.example/bare", app.page().getUrl());
        call("closeWebView", "{}");
        assertEquals(1, app.screens.size());
    }

    @Test
    public void pageLoadInjectsKuangAndBasicCallsAnswer() {
        // The injected scripts are joined with double quotes turned into single ones, so each
        // expected kuang fragment can be matched and the text must end with the ready call.
        String all = String.join("\n", AppDriver.scripts).replace('"', '\'');
        for (String part : new String[]{"'kuangVersion':'2.2.3'", "kuang['networkInfo']={'type':", "kuang['isFirstLaunch']=1;",
                "kuang['launchHistory']=[{'version':'2.2.3'", "kuang['appVersion']=", "kuang['brightness']=128;"}) {
            assertTrue(part, all.contains(part));
        }
        assertTrue(all.endsWith("\ntypeof kuang_is_ready=='function'&&kuang_is_ready();"));
        call("test", "{'msg':'hi','success':'@ok'}");
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString().contains("msg=hi"));
        assertEquals("[\"success\"]", AppDriver.lastCallback("ok"));
        call("userAgent", "{'success':'@ua'}");
        assertEquals("[\"" + app.page().getSettings().getUserAgentString() + "\"]", AppDriver.lastCallback("ua"));

        String main = app.page().getUrl();
        app.page().loadUrl("https://h5.app.example/elsewhere");
        app.settle();
        // loadUrl with no options brings the page back to the main address.
        call("loadUrl", "{}");
        assertEquals(main, app.page().getUrl());
        // A configured homePage becomes the main page after a restart.
        call("config", "{'homePage':'https://h5.app.example/home'}");
        app.restart();
        assertEquals("https://h5.app.example/home", app.page().getUrl());
    }
}
