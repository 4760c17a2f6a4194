/*
 * Drives the page's bridge through AppDriver with JSON written in single quotes: q turns them into
 * double quotes before each call, and last turns recorded callback arguments back, so expected
 * values read the same way. A function name passed as a string starting with '@' marks which page
 * function should receive the answer, and its newest arguments are then read by that name. Each
 * test calls module methods, then checks those arguments, the scripts sent to the page, or Android
 * state such as settings, intents and system services.
 */
package com.landavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.blankj.utilcode.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Bridge calls for the page ('quotes' are JSON's). */
@RunWith(RobolectricTestRunner.class)
public class BridgeToolsTest {
    /**
     * A fresh driver for each test, already past consent.
     */
    private final AppDriver app = AppDriver.consented();
    private final Context context = RuntimeEnvironment.getApplication();

    private static String q(String json) {
        // Every single quote is swapped, so test values must not hold a real apostrophe.
        return json.replace('\'', '"');
    }

    private void call(String method, String json) {
        app.call("module." + method, q(json));
    }

    /** The arguments of the page function's newest call, 'quoted'. */
    private static String last(String name) {
        // The reverse swap of q, so asserts can use single quotes too.
        return AppDriver.lastCallback(name).replace('"', '\'');
    }

    /** The answer to a call, from its success function. */
    private String ask(String method, String json) {
        // Puts the success function first: with json 'key':'o' the sent object is
        // {'success':'@got','key':'o'}, and an empty json adds no trailing comma.
        call(method, "{'success':'@got'" + (json.isEmpty() ? "" : "," + json) + "}");
        // Reads the newest arguments of got, so each ask relies on the call answering through
        // success.
        return last("got");
    }

    private Intent other() {
        // The newest outside intent; with none recorded, size() - 1 is -1 and get throws.
        return app.others.get(app.others.size() - 1).intent;
    }

    @Test
    public void clipboard() {
        // Before anything is set, the clipboard reads as a single space, not an empty string.
        assertEquals("[{'data':' '}]", ask("getClipboard", ""));
        assertEquals("['success']", ask("setClipboard", "'text':'hi 你好'"));
        assertEquals("[{'data':'hi 你好'}]", ask("getClipboard", ""));
    }

    @Test
    public void storageKeepsObjectsArraysAndStrings() {
        call("setStorage", "{'key':'o','value':{'a':1,'b':[2,'x']}}");
        call("setStorage", "{'key':'arr','value':[1,{'c':true}]}");
        call("setStorage", "{'key':'s','value':'text 7'}");
        call("setStorage", "{'key':'b','value':true}");
        assertEquals("[{'value':{'a':1,'b':[2,'x']}}]", ask("getStorage", "'key':'o'"));
        assertEquals("[{'value':[1,{'c':true}]}]", ask("getStorage", "'key':'arr'"));
        assertEquals("[{'value':'text 7'}]", ask("getStorage", "'key':'s'"));
        assertEquals("[{'value':true}]", ask("getStorage", "'key':'b'"));
        call("clearStorage", "{'key':'o'}");
        // A cleared key reads back as JSON null, while the values above kept their JSON types.
        assertEquals("[{'value':null}]", ask("getStorage", "'key':'o'"));
    }

    @Test
    public void sessionValuesGoWhenAnActivityIsDestroyed() {
        call("setSessionStorage", "{'key':'k','value':'s1','success':'@set','complete':'@done'}");
        assertEquals("[true]", last("set"));
        assertEquals("['完成']", last("done"));
        call("setLocalStorage", "{'key':'k','value':'l1'}");
        assertEquals("['s1']", ask("getSessionStorage", "'key':'k'"));
        call("openWebView", "{'pageUrl':'https://h5.app.example/sub'}");
        call("closeWebView", "{}");
        // Opening and closing a sub web view destroys an activity, which empties session values; a
        // missing key reads as an empty string, while the local value survives.
        assertEquals("['']", ask("getSessionStorage", "'key':'k'"));
        assertEquals("['l1']", ask("getLocalStorage", "'key':'k'"));
        assertEquals("[true]", ask("removeLocalStorage", "'key':'k'"));
        assertEquals("['']", ask("getLocalStorage", "'key':'k'"));
    }

    private void notify(String title) throws Exception {
        app.broadcast("com.mob.push.intent.MESSAGE", q("{'kind':'opened','title':'" + title + "','content':'c','messageId':'m'}"));
    }

    private void listen(String event) {
        call("addEventListener", "{'options':'" + event + "','eventId':'" + event + "','success':'@" + event + "'}");
    }

    @Test
    public void eventsReachThePageUntilRemoved() throws Exception {
        // Sent before any listener exists; registering afterwards still delivers it.
        notify("kept");
        listen("onNotification");
        assertTrue(last("onNotification").contains("kept"));
        notify("new");
        assertTrue(last("onNotification").contains("'title':'new'"));

        listen("onNetworkChange");
        app.network("none");
        // No network is reported as type unknown, both to the listener and as a networkInfo
        // script.
        assertEquals("[{'type':'unknown'}]", last("onNetworkChange"));
        assertTrue(AppDriver.scripts.contains(q("window.kuang=window.kuang||{};kuang['networkInfo']={'type':'unknown'};")));

        listen("onAppStateChange");
        listen("onPageStateChange");
        app.home();
        // One trip home gives background then active, and pause then resume, in that order.
        assertEquals(q("[[{'appState':'background'}], [{'appState':'active'}]]"), AppDriver.callbacks("onAppStateChange").toString());
        assertEquals(q("[['pause'], ['resume']]"), AppDriver.callbacks("onPageStateChange").toString());

        for (String event : new String[]{"onNotification", "onAppStateChange", "onPageStateChange", "onBackPress"}) {
            // Here the eventId sits inside the success object; onBackPress was never added yet
            // still yields a delete script.
            call("removeEventListener", "{'options':'" + event + "','success':{'eventId':'" + event + "'}}");
        }
        assertTrue(AppDriver.scripts.contains("window.kuang&&delete kuang.onBackPress;"));
        int before = AppDriver.scripts.size();
        app.home();
        notify("late");
        // With the listeners removed, going home and a new notification send no further script.
        assertEquals(before, AppDriver.scripts.size());
    }

    @Test
    public void statusBarColourModeAndMargin() {
        call("setStatusBar", "{'color':'#ff0000','mode':'dark-content'}");
        View bar = app.top().getWindow().getDecorView().findViewWithTag("TAG_STATUS_BAR");
        assertEquals(0xffff0000, ((ColorDrawable) bar.getBackground()).getColor());
        // dark-content means dark icons on a light bar, which BarUtils reports as light mode;
        // themeColor below changes the colour and clears it.
        assertTrue(BarUtils.isStatusBarLightMode(app.top()));
        call("themeColor", "{'color':'#00ff00'}");
        assertEquals(0xff00ff00, ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(BarUtils.isStatusBarLightMode(app.top()));
        View content = app.top().findViewById(android.R.id.content);
        // The page starts padded below the status bar; marginTop 0 removes that padding.
        assertTrue(content.getPaddingTop() > 0);
        call("webViewMargin", "{'marginTop':0}");
        assertEquals(0, content.getPaddingTop());
    }

    @Test
    public void outsideAppsSettingsAndAMissingMapApp() {
        String map = "{'target':'amap','address':'Park','latitude':'39.9','longitude':'116.4','fail':'@map'}";
        call("openMap", map);
        assertEquals("[{'fail':'amap: 没有找到此应用'}]", last("map"));
        AppDriver.install("com.autonavi.minimap", "androidamap");
        call("openMap", map);
        assertEquals("[{}]", last("map"));
        // Once installed, success gets an empty object and the intent URI carries the place,
        // coordinates, zoom 17 and dev 0.
        assertTrue(other().getDataString().matches("androidamap://viewMap\\?sourceApplication=.*&poiname=Park&lat=39.9&lon=116.4&zoom=17&dev=0"));
        AppDriver.install("com.tencent.map", "qqmap");
        call("openMap", map.replace("amap", "qqmap"));
        assertTrue(other().getDataString().endsWith("&to=Park&tocoord=39.9,116.4&referer=YOUR_QQMAP_KEY"));

        call("openLink", "{'options':'https://example.com/x'}");
        assertEquals("https://example.com/x", other().getDataString());
        AppDriver.install("com.tencent.mm", "weixin");
        assertEquals("[true]", ask("isWechatInstalled", ""));
        call("jumpToAppSystemSettings", "{}");
        // Action and data are joined so one assert checks both.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.landavio", other().getAction() + " " + other().getData());
        call("jumpToSystemSettings", "{}");
        assertEquals(Settings.ACTION_SETTINGS, other().getAction());
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With notifications turned off in the shadow, the permission check answers false.
        assertEquals("[false]", ask("checkPushPermission", ""));
    }

    @Test
    public void deviceAndPageTools() throws Exception {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1); // auto
        call("setBrightness", "{'value':0.5}");
        // Setting a brightness switches the mode from automatic (1) to manual (0).
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // 0.5 of the 255 maximum is 127.5, and 127 is stored, so the fraction is cut down rather
        // than rounded half up.
        assertEquals(127, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        call("vibrator", "{}");
        assertEquals(500, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());

        call("clearCache", "{}");
        assertTrue(FileIOUtils.writeFileFromBytesByStream(new File(context.getCacheDir(), "a"), new byte[2048]));
        // 2048 bytes report as 2.00KB, that is 2048 / 1024 with two decimals; the earlier clear
        // makes this file the only one counted.
        assertEquals("[{'size':'2.00KB'}]", ask("cacheSize", ""));
        call("clearCache", "{}");
        assertEquals("[{'size':'0.00B'}]", ask("cacheSize", ""));

        call("openVconsole", "{}");
        assertTrue(AppDriver.scripts.get(AppDriver.scripts.size() - 1).contains("new window.VConsole()"));
        // The answer is a path wrapped as ['...']; the regex strips brackets and quotes before the
        // file is read.
        byte[] png = FileIOUtils.readFile2BytesByStream(ask("screenshot", "").replaceAll("^\\['|']$", ""));
        // Bytes 1 to 3 of a PNG file's signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3));
    }
}
