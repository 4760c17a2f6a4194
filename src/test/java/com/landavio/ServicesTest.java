/*
 * Drives the native modules a web page reaches through the app: sharing, social login, WeChat and
 * Ping++ payment, the mini program, the face check, push and location. Each test starts a
 * consented app through AppDriver and calls a "module.<name>" method with a JSON argument. The
 * argument's success and fail fields name page callbacks such as "@ok" and "@err". The test then
 * reads what those callbacks received, or the intents the app launched in app.others. The helpers
 * last and until read the newest answer and wait for work that finishes later.
 */
package com.landavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.landavio.demo.Utils.XGPushMessageReceiver;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Share, social login, pay and mini program, face check, push and location. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Ends each argument object: it adds the success and fail callback names and the closing
     * brace, so the text before it must stop after a comma with the object still open.
     */
    private static final String CB = "\"success\":\"@ok\",\"fail\":\"@err\"}";

    /**
     * Parses the newest payload of the named callback as a JSON array and returns its first
     * element as an object; it assumes a callback has already arrived.
     */
    private static JSONObject last(String name) throws Exception {
        return new JSONArray(AppDriver.lastCallback(name)).getJSONObject(0);
    }

    /**
     * Polls done every 20 ms for at most 250 rounds, about 5 seconds of app time, and returns
     * quietly on timeout, so the assertion that follows reports a failure.
     */
    private static void until(AppDriver app, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            app.waitMs(20);
        }
    }

    @Test
    public void eachPlatformShareReachesItsPlatformAndItsErrorReachesThePage() throws Exception {
        AppDriver app = AppDriver.consented();
        // The first %s is the share type and the second is the target; the object is still open so
        // that CB can close it.
        String data = "{\"data\":{\"type\":\"%s\",\"text\":\"Hi\",\"title\":\"T\",\"link\":\"https://x.example/a\","
                + "\"images\":[\"https://x.example/i.png\"],\"target\":\"%s\"}," + CB;
        // Each row holds the method, type, target and expected platform name: target
        // WechatTimeline sends a WeChat share to WechatMoments, the mini program share lands on
        // Wechat, and a gif type still goes to QQ.
        String[][] cases = {{"shareToWeChat", "link", "", "Wechat"}, {"shareToWeChat", "", "WechatTimeline", "WechatMoments"},
                {"shareToQQ", "text", "", "QQ"}, {"shareToSinaWeiBo", "image", "", "SinaWeibo"}, {"shareToMiniProgram", "", "", "Wechat"},
                {"shareToQQ", "gif", "", "QQ"}};
        for (String[] c : cases) {
            app.call("module." + c[0], String.format(data, c[1], c[2]));
            JSONObject err = last("err");
            // c[0] is only the failure message; the expected id comes from
            // ShareSDK.platformNameToId, for example 3 for QQ.
            assertEquals(c[0], ShareSDK.platformNameToId(c[3]), err.getInt("platformID"));
            // 3 is Platform.ACTION_SHARE.
            assertEquals(3, err.getInt("action"));
            // The error text starts with the platform name followed by ": the", so this checks
            // which platform actually handled the share.
            assertTrue(err.getString("DATA").contains(c[3] + ": the"));
        }
        // One error per case and no success at all: every share fails and each answers exactly
        // once.
        assertEquals(6, AppDriver.callbacks("err").size());
        assertNull(AppDriver.lastCallback("ok"));
    }

    @Test
    public void systemShareOfTextOpensTheChooserAndAnswersAfterTwoSeconds() throws Exception {
        AppDriver app = AppDriver.consented();
        app.call("module.shareToSystem", "{\"data\":{\"type\":\"text\",\"text\":\"Hi\",\"title\":\"T\",\"link\":\"https://x.example/a\"}," + CB);
        // The chooser is the newest intent handed to another app.
        Intent chooser = app.others.get(app.others.size() - 1).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the message and the link joined by a newline, wrapped inside the
        // chooser's EXTRA_INTENT.
        assertEquals("Hi\nhttps://x.example/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The success answer is delayed rather than sent when the chooser opens; it arrives only
        // after the 2000 ms wait.
        assertNull(AppDriver.lastCallback("ok"));
        app.waitMs(2000);
        assertEquals("[\"分享成功\"]", AppDriver.lastCallback("ok"));
    }

    @Test
    public void systemShareFetchesTheImagesFirstAndABadAddressFails() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Paths containing "bad" get 404, and all others get 200 with a non-empty body, so
                // a downloaded file has length above zero.
                return new MockResponse().setResponseCode(r.getPath().contains("bad") ? 404 : 200).setBody("img" + r.getPath());
            }
        });
        AppDriver app = AppDriver.consented();
        app.call("module.shareToSystem", "{\"data\":{\"type\":\"images\",\"title\":\"T\",\"images\":[\""
                + server.url("/a.png") + "\",\"" + server.url("/b.png") + "\"]}," + CB);
        // The images are downloaded before the chooser opens, so the test waits for the first
        // launched intent.
        until(app, () -> !app.others.isEmpty());
        // The chooser wraps the ACTION_SEND_MULTIPLE intent that carries the two downloaded files
        // as stream URIs.
        Intent send = app.others.get(0).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<android.net.Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(new java.io.File(files.get(0).getPath()).length() > 0);
        app.waitMs(2000);
        // Exactly one success so far, sent after the 2-second delay.
        assertEquals(List.of("[\"分享成功\"]"), AppDriver.callbacks("ok"));

        // A 404 image makes the share fail with the wrong-file-address error.
        app.call("module.shareToSystem", "{\"data\":{\"type\":\"image\",\"images\":[\"" + server.url("/bad.png") + "\"]}," + CB);
        until(app, () -> AppDriver.lastCallback("err") != null);
        assertEquals("[\"分享失败,文件地址有误\"]", AppDriver.lastCallback("err"));
        // Still one launched intent: the failed download opened no second chooser.
        assertEquals(1, app.others.size());
        server.shutdown();
    }

    @Test
    public void loginsReachTheirPlatformsAndCancelAuthorizeRemovesTheAuthorization() throws Exception {
        // Storing a token makes each platform's authorization valid before the logins run.
        AppDriver app = AppDriver.consented();
        for (String name : new String[]{"Wechat", "QQ", "SinaWeibo"}) {
            ShareSDK.getPlatform(name).getDb().putToken("t-" + name);
        }
        // With isCancelAuthorized true, the Wechat authorization is removed before the login
        // attempt, as the assertion further down shows while QQ's token survives.
        app.call("module.wxLogin", "{\"isCancelAuthorized\":true," + CB);
        // Platform id 1 is Wechat.
        assertEquals(1, last("err").getInt("platformID"));
        app.call("module.qqLogin", "{\"isCancelAuthorized\":false," + CB);
        assertEquals(3, last("err").getInt("platformID"));
        // Action 2 is Platform.ACTION_USER_INFOR, so the QQ login fails while fetching user info.
        assertEquals(2, last("err").getInt("action"));
        assertFalse(ShareSDK.getPlatform("Wechat").isAuthValid());
        assertTrue(ShareSDK.getPlatform("QQ").isAuthValid());
        app.call("module.sinaWeiBoLogin", "{\"isCancelAuthorized\":false," + CB);
        assertEquals(4, last("err").getInt("platformID"));

        // The page's name "sina" maps to the SinaWeibo platform; success carries an empty openid
        // because its stored account is cleared.
        app.call("module.cancelAuthorize", "{\"platform\":\"sina\"," + CB);
        // Only one success in the whole test: none of the three logins answered success.
        assertEquals(1, AppDriver.callbacks("ok").size());
        assertEquals("", last("ok").getString("openid"));
        assertFalse(ShareSDK.getPlatform("SinaWeibo").isAuthValid());
        assertTrue(ShareSDK.getPlatform("QQ").isAuthValid());
    }

    @Test
    public void weChatPayAndMiniProgramRequestsReachTheWeChatSdkWhichRefusesWithoutWeChat() {
        AppDriver app = AppDriver.consented();
        app.call("module.weChatPay", "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prepayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"," + CB);
        app.call("module.openWXMini", "{\"miniId\":\"gh_1\",\"path\":\"/p\",\"type\":0,\"extMsg\":\"e\"}");
        List<String> sdk = new ArrayList<>();
        // The WeChat SDK reports its refusals only to the log, so the test collects the log
        // messages under its tag.
        ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").forEach(l -> sdk.add(l.msg));
        assertTrue(sdk.contains("register app failed for wechat app signature check failed"));
        // Two sendReq failures: one for the payment and one for the mini program.
        assertEquals(2, sdk.stream().filter("sendReq failed for wechat app signature check failed"::equals).count());
        // No callback reaches the page for either request; the failures stay in the log.
        assertTrue(AppDriver.callbacks("ok").isEmpty() && AppDriver.callbacks("err").isEmpty());
    }

    @Test
    public void wxPayHandsTheChargeToPingppAndMapsEachAnswer() throws Exception {
        AppDriver app = AppDriver.consented();
        // Each row maps the answer set on PaymentActivity to the callback and message the page
        // receives; a null answer is treated like an unknown one.
        String[][] cases = {{"success", "ok", "success"}, {"invalid", "err", "未安装"}, {"cancel", "err", "取消支付"},
                {"unknown", "err", "支付失败"}, {null, "err", "支付失败"}};
        for (String[] c : cases) {
            PaymentActivity.setAnswerForTests(c[0]);
            // The charge is itself a JSON string, so its quotes are escaped twice.
            app.call("module.wxPay", "{\"charge\":\"{\\\"channel\\\":\\\"wx\\\"}\"," + CB);
            assertEquals(c[0], "[\"" + c[2] + "\"]", AppDriver.lastCallback(c[1]));
        }
        // Four of the five answers are failures; only "success" goes to ok.
        assertEquals(4, AppDriver.callbacks("err").size());
    }

    @Test
    public void faceCheckByNameOrByFaceIdReportsTheServicesErrorWithItsMessage() throws Exception {
        AppDriver app = AppDriver.consented();
        String common = "\"agreementNo\":\"a\",\"clientIp\":\"1.2.3.4\",\"openApiAppId\":\"app\",\"openApiAppVersion\":\"1\","
                + "\"openApiNonce\":\"n\",\"openApiUserId\":\"u\",\"openApiSign\":\"s\",\"keyLicence\":\"k\",\"showSuccessPage\":false,"
                + "\"showFailPage\":false,\"videoUpload\":false,\"videoCheck\":false,\"enableCloseEyes\":false}," + CB;
        // Model 2 identifies by name and idNo, and it fails while the face SDK signs in, with
        // domain WBFaceErrorDomainNativeProcess and code 21001.
        app.call("module.huiyanAuth", "{\"data\":{\"model\":2,\"name\":\"N\",\"idNo\":\"110\"," + common);
        JSONObject err = last("err");
        assertEquals("WBFaceErrorDomainNativeProcess", err.getString("domain"));
        assertEquals("21001", err.getString("code"));
        assertTrue(err.has("desc") && err.has("reason"));
        assertEquals("登录刷脸sdk失败", err.getString("error"));
        // Model 0 identifies by faceId; an empty faceId fails the parameter check before any
        // sign-in.
        app.call("module.huiyanAuth", "{\"data\":{\"model\":0,\"faceId\":\"\"," + common);
        err = last("err");
        assertEquals("WBFaceErrorDomainParams", err.getString("domain"));
        assertEquals("faceId is missing or empty", err.getString("desc"));
        assertEquals("传入参数有误", err.getString("error"));
        assertNull(AppDriver.lastCallback("ok"));
    }

    @Test
    public void pushTokenTagsAndStop() throws Exception {
        AppDriver app = AppDriver.consented();
        // The token answer goes only to "@tok"; the call has no fail callback.
        app.call("module.getNotificationToken", "{\"success\":\"@tok\"}");
        JSONObject token = last("tok");
        assertEquals("MobTech", token.getString("provider"));
        assertTrue(token.getString("token").length() >= 16);
        // The push service keeps its tags as a string set under "tags" in this preferences file.
        android.content.SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("mobpush_standin", Context.MODE_PRIVATE);
        app.call("module.setNotificationTag", "{\"tag\":\"vip\"," + CB);
        assertTrue(push.getStringSet("tags", null).contains("vip"));
        app.call("module.deleteNotificationTag", "{\"tag\":\"vip\"," + CB);
        assertFalse(push.getStringSet("tags", null).contains("vip"));
        app.call("module.addEventListener", "{\"options\":\"onNotification\",\"eventId\":\"n1\",\"success\":\"@note\"}");
        app.call("module.unregisterPush", "{" + CB);
        // Three successes, from setting the tag, deleting it and unregistering; the listener
        // answers to "@note", not to ok.
        assertEquals(List.of("[\"success\"]", "[\"success\"]", "[\"success\"]"), AppDriver.callbacks("ok"));
        app.broadcast("com.mob.push.intent.MESSAGE", "{\"kind\":\"opened\",\"title\":\"T\",\"content\":\"C\",\"messageId\":\"m1\"}");
        // After unregisterPush, an opened notification reaches no page, even though a listener was
        // added before.
        assertTrue(AppDriver.callbacks("note").isEmpty());
    }

    @Test
    public void aTappedNotificationIsKeptUntilThePageListensThenReachesItFromEitherService() throws Exception {
        AppDriver app = AppDriver.consented();
        MobPushMessageReceiver.setListener(null); // a new process: no page has listened yet
        XGPushMessageReceiver.setListener(null);
        // No listener is set yet, so this opened notification is held back.
        app.broadcast("com.mob.push.intent.MESSAGE", "{\"kind\":\"opened\",\"title\":\"T1\",\"content\":\"C1\",\"messageId\":\"m1\"}");
        // Registering the listener delivers the held notification at once.
        app.call("module.addEventListener", "{\"options\":\"onNotification\",\"eventId\":\"n1\",\"success\":\"@note\"}");
        // The held notification arrives as a JSON string inside the array, so it is parsed a
        // second time.
        assertEquals("T1", new JSONObject(new JSONArray(AppDriver.lastCallback("note")).getString(0)).getString("title"));
        app.broadcast("com.mob.push.intent.MESSAGE", "{\"kind\":\"opened\",\"title\":\"T2\",\"content\":\"C2\",\"messageId\":\"m2\",\"extras\":\"{\\\"url\\\":\\\"https://ex.com/p/5\\\"}\"}");
        // A live MobPush notification arrives as an object: messageId becomes msgId, and the
        // extras string is parsed into customContent.
        JSONObject mob = last("note");
        assertEquals("m2", mob.getString("msgId"));
        assertEquals("https://ex.com/p/5", mob.getJSONObject("customContent").getString("url"));
        // A notification from the other push service, by its feedback action, reaches the same
        // listener.
        app.broadcast("com.tencent.android.tpush.action.FEEDBACK", "{\"title\":\"T3\",\"content\":\"C3\",\"customContent\":\"{}\"}");
        JSONObject xg = new JSONObject(new JSONArray(AppDriver.lastCallback("note")).getString(0));
        assertEquals("T3", xg.getString("title"));
        // Three deliveries in all: the held one plus two live ones.
        assertEquals(3, AppDriver.callbacks("note").size());
    }

    @Test
    public void positionAsksForPermissionFirstThenGivesTheDevicesFix() throws Exception {
        AppDriver app = AppDriver.consented();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8);
        fix.setSpeed(1.5f);
        fix.setAltitude(12);
        fix.setBearing(90);
        // The GPS provider is enabled and given a last known fix, which supplies the values
        // checked below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        app.call("module.getCurrentPosition", "{\"success\":\"@pos\"}");
        // The call first opens the permission request and sends no position until that request
        // returns.
        AppDriver.Screen ask = app.others.get(app.others.size() - 1);
        assertTrue(ask.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0].contains("LOCATION"));
        assertNull(AppDriver.lastCallback("pos"));
        // Answering the request with OK, under its request code, lets the position be read.
        app.result(ask.requestCode, "OK");
        JSONObject pos = last("pos");
        assertEquals(0, pos.getInt("errorCode"));
        assertEquals("GCJ02", pos.getString("coorType"));
        assertFalse(pos.getBoolean("mocked"));
        assertTrue(pos.getLong("timestamp") > 0);
        JSONObject coords = pos.getJSONObject("coords");
        // Latitude and longitude come back equal to the fix's values.
        assertEquals(31.2304, coords.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, coords.getDouble("longitude"), 1e-9);
        assertEquals(8, coords.getDouble("accuracy"), 1e-9);
        assertEquals(1.5, coords.getDouble("speed"), 1e-9);
        assertEquals(12, coords.getDouble("altitude"), 1e-9);
        // The fix's bearing is reported as heading.
        assertEquals(90, coords.getDouble("heading"), 1e-9);
        assertTrue(coords.has("city") && coords.has("street") && coords.has("address"));
    }
}
