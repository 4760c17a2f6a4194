/*
 * Runs live pushing and watching through the page's bridge: previewCamera, reStartPush and
 * startPlayer open a live screen whose page is CONTROL, and later module calls change the pusher
 * or player inside that screen's fragment. fragmentField reads that pusher or player by
 * reflection, so asserts see the very objects the calls changed, and sent checks the
 * liveCurrentStatus scripts given to the page. Tests that open a live screen close it at their
 * end, and two of them first recreate it to check that the fragment and chat are not duplicated.
 */
package com.landavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.landavio.R;
import com.landavio.demo.activity.MainActivity;
import com.landavio.demo.activity.zhibo.WatchActivity;
import com.landavio.demo.activity.zhibo.ZhiboActivity;
import com.landavio.demo.widget.ScrollMenu;
import com.tencent.rtmp.TXBeautyManager;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Live streaming and watching, driven from the main page and the live control page. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private static final String CONTROL = "https://live.example/control";

    /** The live screen's fragment's field (its pusher or player). */
    @SuppressWarnings("unchecked")
    private static <T> T fragmentField(AppDriver app, String name) throws Exception {
        // Assumes the top screen is a FragmentActivity whose first fragment is the live one.
        Object fragment = ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().get(0);
        // getDeclaredField finds only fields declared on the fragment's own class, not inherited
        // ones; setAccessible lets a private field be read.
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    /** The live screen recreated (e.g. the system's dark mode): its fragment and chat come back once. */
    private static void recreateKeepsOneLiveAndChat(AppDriver app) {
        // Recreates the newest screen as a configuration change would, and settle lets the new
        // instance finish starting.
        app.screens.get(app.screens.size() - 1).controller.recreate();
        app.settle();
        List<Fragment> lives = ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments();
        // A fragment restored by the system plus a newly added one would make two here and fail.
        assertEquals(1, lives.size());
        assertEquals(1, lives.get(0).getChildFragmentManager().getFragments().size());
    }

    private static boolean sent(String script) {
        // Status scripts begin with the prefix that creates window.kuang, so the whole script text
        // is matched.
        return AppDriver.scripts.contains("window.kuang=window.kuang||{};" + script);
    }

    private static AppDriver preview() {
        AppDriver app = AppDriver.consented();
        app.call("module.previewCamera", "{\"controlUrl\":\"" + CONTROL + "\",\"licenseUrl\":\"https://lic.example/l\",\"licenseKey\":\"k\"}");
        return app;
    }

    @Test
    public void previewShowsTheControlPageWhoseSettingsReachThePusherAndCloseEndsIt() throws Exception {
        AppDriver app = preview();
        assertEquals(ZhiboActivity.class, app.top().getClass());
        assertEquals(CONTROL, app.page().getUrl());
        // Status 0 is sent as soon as the preview opens.
        assertTrue(sent("kuang[\"liveCurrentStatus\"]=0;"));
        TXLivePusher pusher = fragmentField(app, "mLivePusher");
        String[] levels = {"setBeautyStyle", "setBeautyLevel", "setWhitenessLevel", "setRuddyLevel", "setFaceSlimLevel"};
        for (int i = 0; i < levels.length; i++) {
            // Levels 1 to 5 follow the order of levels, so each setter's value can be told apart
            // below.
            app.call("module." + levels[i], "{\"level\":" + (i + 1) + "}");
        }
        app.call("module.setQuality", "{\"quality\":6}");
        app.call("module.setMirror", "{\"mirrorFlag\":\"1\"}");
        app.call("module.switchPushCamera", "{}");
        app.call("module.addPushEventListener", "{\"success\":\"@event\"}");
        app.call("module.pausePush", "{}");
        TXBeautyManager beauty = pusher.getBeautyManager();
        // Five beauty values and quality 6 read back as one string.
        assertEquals("1 2 3 4 5 6", beauty.getBeautyStyle() + " " + beauty.getBeautyLevel() + " " + beauty.getWhitenessLevel()
                + " " + beauty.getRuddyLevel() + " " + beauty.getFaceSlimLevel() + " " + pusher.getVideoQuality());
        // After one camera switch the pusher is off the front camera; mirrorFlag 1, a string,
        // turns mirroring on.
        assertTrue(pusher.isMirror() && !pusher.isFrontCamera() && pusher.isPaused());
        // The listener's newest event code arrives as a string.
        assertEquals("[\"99901\"]", AppDriver.lastCallback("event"));
        app.call("module.resumePush", "{}");
        assertFalse(pusher.isPaused());
        app.call("module.setPushPageScroll", "{\"flag\":\"1\"}");
        // Flag 1 turns off horizontal sliding of the ScrollMenu that holds the page.
        assertFalse(((ScrollMenu) app.page().getParent()).isOpenHorizontalSlide());
        app.call("module.closePushContainer", "{}");
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void aRefusedStartPushSetsStatus5AndFailsThenStopPushHidesThePreviewAndSetsStatus4() throws Exception {
        AppDriver app = preview();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, app.page().getSettings().getMixedContentMode());
        app.call("module.startPush", "{\"success\":\"@ok\",\"fail\":\"@err\"}"); // no url
        // Without rtmpUrl the call answers through fail.
        assertEquals("[\"fail\"]", AppDriver.lastCallback("err"));
        app.call("module.addPushEventListener", "{\"success\":\"@event\"}");
        app.call("module.startPush", "{\"rtmpUrl\":\"rtmp://127.0.0.1/live/a\",\"success\":\"@ok\",\"fail\":\"@err\"}");
        // Pushing to the local address fails: status 5 is sent, fail is called and the listener
        // gets -5.
        assertTrue(sent("kuang[\"liveCurrentStatus\"]=5;"));
        assertEquals("[\"fail\"]", AppDriver.lastCallback("err"));
        assertEquals("[\"-5\"]", AppDriver.lastCallback("event"));
        // The pusher keeps the URL even though the push failed.
        assertEquals("rtmp://127.0.0.1/live/a", ((TXLivePusher) fragmentField(app, "mLivePusher")).getPushUrl());
        app.call("module.stopPush", "{\"success\":\"@stopped\",\"fail\":\"@stopErr\"}");
        // Stopping hides the camera view, sends status 4 and answers success with data success.
        assertEquals(View.GONE, app.top().findViewById(R.id.pusher_tx_cloud_view).getVisibility());
        assertTrue(sent("kuang[\"liveCurrentStatus\"]=4;"));
        assertEquals("[{\"data\":\"success\"}]", AppDriver.lastCallback("stopped"));
        // Neither the startPush success nor the stopPush fail was ever called.
        assertEquals(0, AppDriver.callbacks("ok").size() + AppDriver.callbacks("stopErr").size());
        TXLivePusher pusher = fragmentField(app, "mLivePusher");
        Configuration turned = new Configuration(app.top().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AppDriver.Screen live = app.screens.get(app.screens.size() - 1);
        // A turn to landscape after stopping must not start the camera again, so the preview view
        // stays null.
        live.controller.configurationChange(turned); // the closed live's camera stays off
        assertNull(pusher.getPreviewView());
        recreateKeepsOneLiveAndChat(app);
        app.call("module.closePushContainer", "{}");
    }

    @Test
    public void reStartPushPushesAtOnceAndItsRefusalReachesThePage() {
        AppDriver app = AppDriver.consented();
        // One call opens the control page and starts pushing at once, with no preview call first.
        app.call("module.reStartPush", "{\"controlUrl\":\"" + CONTROL + "\",\"rtmpUrl\":\"rtmp://127.0.0.1/live/b\",\"success\":\"@rOk\",\"fail\":\"@rErr\"}");
        assertEquals(CONTROL, app.page().getUrl());
        assertTrue(sent("kuang[\"liveCurrentStatus\"]=5;"));
        // The refused push reaches the page as status 5 and fail, never success.
        assertEquals("[\"fail\"]", AppDriver.lastCallback("rErr"));
        assertEquals(0, AppDriver.callbacks("rOk").size());
        app.call("module.closePushContainer", "{}");
    }

    @Test
    public void startPlayerPlaysTheUrlUnderItsControlPageAndTheControlsReachThePlayer() throws Exception {
        AppDriver app = AppDriver.consented();
        // Added before any player exists, yet it still receives the player's events.
        app.call("module.addPlayerEventListener", "{\"success\":\"@pEvent\"}");
        app.call("module.startPlayer", "{\"controlUrl\":\"" + CONTROL + "\",\"playerUrl\":\"https://127.0.0.1/a.flv\"}");
        assertEquals(WatchActivity.class, app.top().getClass());
        assertEquals(CONTROL, app.page().getUrl());
        // Watching sets status 3.
        assertTrue(sent("kuang[\"liveCurrentStatus\"]=3;"));
        TXLivePlayer player = fragmentField(app, "mLivePlayer");
        // An https .flv URL plays as type 1; the rtmp URL below plays as type 0.
        assertEquals("https://127.0.0.1/a.flv 1", player.getPlayUrl() + " " + player.getPlayType());
        assertEquals("[\"-2301\"]", AppDriver.lastCallback("pEvent"));
        app.call("module.pausePlay", "{}");
        assertTrue(player.isPaused());
        app.call("module.resumePlay", "{}");
        assertFalse(player.isPaused());
        app.call("module.switchPlayerUrl", "{\"playerUrl\":\"rtmp://127.0.0.1/live/c\"}");
        assertEquals("rtmp://127.0.0.1/live/c 0", player.getPlayUrl() + " " + player.getPlayType());
        // The URL switch adds one more event, two in all.
        assertEquals(2, AppDriver.callbacks("pEvent").size());
        app.call("module.setPlayerPageScroll", "{\"flag\":\"1\"}");
        assertFalse(((ScrollMenu) app.page().getParent()).isOpenHorizontalSlide());
        recreateKeepsOneLiveAndChat(app);
        app.call("module.closePlayer", "{}");
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void theViewerScreenWithoutParamsClosesWithItsMessage() {
        AppDriver app = AppDriver.consented();
        // Started with no extras, so the viewer screen lacks the parameters it needs.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        // The viewer finishes itself, leaving the main screen on top, and shows its message as a
        // toast.
        assertEquals(MainActivity.class, app.top().getClass());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("参数不正确，观看直播失败", toast.getText().toString());
    }
}
