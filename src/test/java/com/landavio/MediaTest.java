/*
 * Drives the app's media bridge calls end to end under Robolectric with native graphics. Each test
 * sends a module call through AppDriver as a page would, answers the screens or prompts it opens
 * with app.result, and then checks what was started, the shared selector config, the files written
 * and the JSON handed to the page's named callbacks. One consented AppDriver per test holds the
 * state: its screens and others lists show what was started, and the static AppDriver callback
 * records keep each page call by name. Several tests repeat a call after openWebView to cover the
 * same flow from a sub-page. Background work is awaited by polling with waitMs, and main-looper
 * time is advanced with tick.
 */
package com.landavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.PathUtils;
import com.landavio.demo.activity.FullScreenVideoActivity;
import com.landavio.demo.activity.MainActivity;
import com.landavio.demo.activity.WebViewActivity;
import com.landavio.demo.widget.CompleteView;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.tools.DoubleUtils;
import com.previewlibrary.GPreviewActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Scanning, picking, camera, files, preview, album, compression, video and audio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * JUnit creates a new test instance per method, so each test starts from its own freshly
     * consented driver and never sees another test's screens.
     */
    private final AppDriver app = AppDriver.consented();

    /**
     * The first result answers the scanner's permission prompt: CANCELED must leave no
     * CaptureActivity anywhere on the stack, while OK opens it. Typing into the field with id code
     * and tapping OK returns the text to the page as an object keyed data, and control goes back
     * to the main screen.
     */
    @Test
    public void scanOpensTheScannerOnlyWhenAllowedAndItsTextReachesThePage() throws Exception {
        // A success value of @name names a page function; lastCallback with that name later reads
        // the JSON argument array the app passed to it.
        app.call("module.scanQRCode", "{\"success\":\"@scanned\"}");
        app.result(1, "CANCELED");
        assertTrue(app.screens.stream().noneMatch(s -> s.activity() instanceof CaptureActivity));
        app.call("module.scanQRCode", "{\"success\":\"@scanned\"}");
        app.result(1, "OK");
        assertEquals(CaptureActivity.class, app.top().getClass());
        app.type("code", "https://example.com/item/7");
        app.click("OK");
        assertEquals("[{\"data\":\"https://example.com/item/7\"}]", AppDriver.lastCallback("scanned"));
        assertEquals(MainActivity.class, app.top().getClass());
    }

    /**
     * Covers a multi-select photo pick from the main page and a camera video pick from a sub-page.
     * It checks which selector activity class is started, the shared PictureSelectionConfig fields
     * set from the options, and the answers for a chosen file and for a cancel.
     */
    @Test
    public void pickMediaAnswersTheChosenFilesWithBase64OrThatNothingWasChosen() throws Exception {
        File photo = file("a.jpg", "JPEG");
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // as if the last tap was long ago
        app.call("module.pickMedia", "{\"type\":\"photo\",\"multiple\":true,\"maxFiles\":3,\"includeBase64\":true,"
                + "\"success\":\"@picked\",\"fail\":\"@none\"}");
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", lastOther().getComponent().getClassName());
        // PictureSelectionConfig is read through getInstance, so this call's options are checked
        // on the current shared instance, which the second pick below overwrites.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        assertEquals(PictureMimeType.ofImage(), config.chooseMode);
        assertEquals(3, config.maxSelectNum);
        assertEquals(2, config.selectionMode);
        // Hands back the chosen file's path; because includeBase64 was set, the first entry of the
        // files array carries both path and data.
        app.result(188, "OK {\"media\":[\"" + photo + "\"]}");
        JSONObject file = new JSONArray(AppDriver.lastCallback("picked")).getJSONObject(0).getJSONArray("files").getJSONObject(0);
        assertEquals(photo.getPath(), file.getString("path"));
        assertEquals("SlBFRw==", file.getString("data"));
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // a second open within 800 ms is ignored
        app.call("module.openWebView", "{\"pageUrl\":\"https://h5.app.example/sub\"}"); // from a sub-page too
        app.call("module.pickMedia", "{\"type\":\"video\",\"source\":\"camera\",\"success\":\"@picked\",\"fail\":\"@none\"}");
        assertEquals("com.luck.picture.lib.PictureSelectorCameraEmptyActivity", lastOther().getComponent().getClassName());
        assertEquals(PictureMimeType.ofVideo(), PictureSelectionConfig.getInstance().chooseMode);
        // A cancel goes to the fail callback with a fixed message string rather than to success.
        app.result(188, "CANCELED");
        assertEquals("[\"未选择\"]", AppDriver.lastCallback("none"));
    }

    /**
     * The first OK answers the permission request, after which the image-capture intent is
     * started. The second result supplies the captured bytes, which the app writes to a file whose
     * path and Base64 come back. A cancel from a sub-page must answer the fail callback and leave
     * the WebViewActivity on top.
     */
    @Test
    public void openCameraAfterPermissionAnswersTheCapturedPhotoOrThatNoneWasTaken() throws Exception {
        app.call("module.openCamera", "{\"includeBase64\":true,\"success\":\"@shot\",\"fail\":\"@none\"}");
        app.result(1, "OK");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastOther().getAction());
        // The output value is what ends up in the captured file, as the read-back of that path
        // checks.
        app.result(1, "OK {\"output\":\"JPEG\"}");
        JSONObject file = new JSONArray(AppDriver.lastCallback("shot")).getJSONObject(0).getJSONArray("files").getJSONObject(0);
        assertEquals("JPEG", new String(Files.readAllBytes(new File(file.getString("path")).toPath())));
        assertEquals("SlBFRw==", file.getString("data"));
        app.call("module.openWebView", "{\"pageUrl\":\"https://h5.app.example/sub\"}"); // from a sub-page too
        app.call("module.openCamera", "{\"success\":\"@shot\",\"fail\":\"@none\"}");
        app.result(1, "CANCELED");
        assertEquals("[\"未选择\"]", AppDriver.lastCallback("none"));
        assertEquals(WebViewActivity.class, app.top().getClass());
    }

    /**
     * A file URI answers its plain path. A content URI is copied into a local file whose name ends
     * with the document's name, and opening that copy starts a VIEW intent whose MIME type comes
     * from the .pdf extension.
     */
    @Test
    public void pickFileAnswersThePathOfAFileOrContentUriAndOpenFileShowsItInAViewer() throws Exception {
        app.call("module.pickFile", "{\"success\":\"@picked\"}");
        // The picker intent is wrapped, so the GET_CONTENT action is read from the outer intent's
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_GET_CONTENT, lastOther().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        app.result(1009, "OK {\"uri\":\"file:///sdcard/Download/a.pdf\"}");
        assertEquals("[\"/sdcard/Download/a.pdf\"]", AppDriver.lastCallback("picked"));
        Uri content = Uri.parse("content://com.example.files/docs/report.pdf");
        // Registers a stream for the URI on Robolectric's ContentResolver, so the app's copy reads
        // these three bytes instead of failing to open it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream("PDF".getBytes()));
        app.call("module.openWebView", "{\"pageUrl\":\"https://h5.app.example/sub\"}"); // from a sub-page too
        app.call("module.pickFile", "{\"success\":\"@picked\"}");
        app.result(1009, "OK {\"uri\":\"" + content + "\"}");
        File copy = new File(new JSONArray(AppDriver.lastCallback("picked")).getString(0));
        assertTrue(copy.getName().endsWith("report.pdf"));
        assertEquals("PDF", new String(Files.readAllBytes(copy.toPath())));
        app.call("module.openFile", "{\"path\":\"" + copy + "\"}");
        assertEquals(Intent.ACTION_VIEW, lastOther().getAction());
        assertEquals("application/pdf", lastOther().getType());
    }

    /**
     * Only the middle URL points at a real file. Index 1 must open the preview on it, as the
     * indicator text shows, and its image is then loaded asynchronously.
     */
    @Test
    public void imageBrowserShowsTheUrlsFromTheIndexThroughTheImageLoader() throws Exception {
        File red = png("red.png");
        app.call("module.imageBrowser", "{\"urls\":[\"/none.png\",\"" + red + "\",\"/none2.png\"],\"index\":1}");
        assertEquals(GPreviewActivity.class, app.top().getClass());
        app.find("○●○"); // the second of three
        // Polls up to 50 times at 20 ms, about one second, until the loader has set a drawable on
        // the first ImageView in the view tree.
        for (int i = 0; i < 50 && image() == null; i++) {
            app.waitMs(20);
        }
        assertNotNull(image());
    }

    /**
     * Checks, in order: an empty urls array, a missing permission, and then, with the permission
     * granted, a batch of one HTTP URL and one local path. It also starts a second save while the
     * first is still downloading, and finally saves a URL that answers 404.
     */
    @Test
    public void saveToAlbumSavesDownloadsAndFilesAndReportsMissingUrlsPermissionAndFailure() throws Exception {
        app.call("module.saveToAlbum", "{\"urls\":[],\"fail\":\"@err\"}");
        assertEquals("[{\"msg\":\"urls不能为空\"}]", AppDriver.lastCallback("err"));
        app.call("module.saveToAlbum", "{\"urls\":[\"/sdcard/a.jpg\"],\"fail\":\"@err\"}");
        assertEquals("[{\"msg\":\"没有权限\"}]", AppDriver.lastCallback("err"));
        app.result(1, "OK"); // the permission it asked for
        try (MockWebServer server = new MockWebServer()) {
            // The 300 ms body delay keeps the first save busy long enough for the next call to
            // start while it runs. MockWebServer serves queued responses in order, so the 404 goes
            // to the gone.jpg request further on.
            server.enqueue(new MockResponse().setBody(new Buffer().write("IMG".getBytes())).setBodyDelay(300, TimeUnit.MILLISECONDS));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            app.call("module.saveToAlbum", "{\"urls\":[\"" + server.url("/p.jpg") + "\",\"/sdcard/b.jpg\"],"
                    + "\"success\":\"@ok\",\"fail\":\"@err\"}");
            app.call("module.saveToAlbum", "{\"urls\":[\"/sdcard/c.jpg\"],\"success\":\"@ok\"}"); // while the first saves
            await("ok", 2);
            // Each of the two saves answers its completion message once, so exactly two ok calls
            // are expected.
            assertEquals(List.of("[{\"msg\":\"保存完成\"}]", "[{\"msg\":\"保存完成\"}]"), AppDriver.callbacks("ok"));
            // The saved image is announced with a media-scanner broadcast whose data URI is the
            // stored file, so reading that file proves the downloaded bytes were kept; get throws
            // if no such broadcast was sent.
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
            assertEquals("IMG", new String(Files.readAllBytes(new File(scan.getData().getPath()).toPath())));
            app.call("module.saveToAlbum", "{\"urls\":[\"" + server.url("/gone.jpg") + "\"],\"fail\":\"@err\"}");
            // The two earlier fail answers count too, so the download failure is the third err
            // call.
            await("err", 3);
            assertEquals("[{\"msg\":\"图片下载失败\"}]", AppDriver.lastCallback("err"));
        }
    }

    @Test
    public void compressImageWritesAJpegIntoTheCacheAndCompressVideoReportsItsFailure() throws Exception {
        File red = png("red.png");
        app.call("module.compressImage", "{\"path\":\"" + red + "\",\"includeBase64\":true,\"success\":\"@ok\"}");
        JSONObject answer = new JSONArray(AppDriver.lastCallback("ok")).getJSONObject(0);
        File jpeg = new File(answer.getString("path"));
        // The compressed output is written straight into the external app cache directory, not
        // into a subfolder.
        assertEquals(new File(PathUtils.getExternalAppCachePath()), jpeg.getParentFile());
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the PNG input must have been
        // re-encoded.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // The Base64 in data must decode to exactly the bytes of the written file.
        assertArrayEquals(bytes, Base64.decode(answer.getString("data"), Base64.DEFAULT));
        // No video exists at this path, so compression fails and the fail callback gets an object
        // keyed error.
        app.call("module.compressVideo", "{\"path\":\"/sdcard/v.mp4\",\"ratio\":1,\"fail\":\"@err\"}");
        assertEquals("[{\"error\":\"压缩失败\"}]", AppDriver.lastCallback("err"));
    }

    /**
     * The video opens in FullScreenVideoActivity and starts playing. The second screen's
     * controller pause and resume drive the activity lifecycle, after which the player runs to
     * completion and shows the CompleteView. With the lock on, back keeps the screen; once
     * unlocked, the back button returns to the main screen and the player has been released.
     */
    @Test
    public void openVideoPlaysTheUrlFullScreenFollowsTheScreenAndItsBackKeys() throws Exception {
        File video = file("v.mp4", "MP4");
        app.call("module.openVideo", "{\"url\":\"" + video + "\"}");
        FullScreenVideoActivity screen = (FullScreenVideoActivity) app.top();
        assertEquals(3, playState(screen)); // playing
        app.screens.get(1).controller.pause();
        assertEquals(4, playState(screen));
        app.screens.get(1).controller.resume();
        // Advances main-looper time by 1100 ms so the player can reach completion without a real
        // wait.
        tick(1100);
        assertEquals(5, playState(screen)); // completed
        assertEquals(View.VISIBLE, find(screen.getWindow().getDecorView(), CompleteView.class).getVisibility());
        app.click("lock");
        app.back();
        assertEquals(screen, app.top());
        app.click("lock");
        app.click("back");
        assertEquals(MainActivity.class, app.top().getClass());
        assertEquals(0, playState(screen)); // released
    }

    /**
     * Recording runs in the background, so these are real waits rather than looper ticks, and
     * every state change arrives at the status page function.
     */
    @Test
    public void recordAudioReportsItsStatesAndStopAnswersTheWavAndItsDuration() throws Exception {
        app.call("module.recordAudio", "{\"onStatus\":\"@status\"}");
        app.waitMs(300);
        app.call("module.pauseRecordAudio", "{}");
        app.call("module.resumeRecordAudio", "{}");
        app.waitMs(900);
        app.call("module.stopRecordAudio", "{\"success\":\"@done\"}");
        await("done", 1);
        // Pause and resume each add a status, so the five states appear in call order.
        assertEquals(Arrays.asList("prepare", "recording", "pause", "recording", "stop"), statuses());
        JSONObject done = new JSONArray(AppDriver.lastCallback("done")).getJSONObject(0);
        File wav = new File(done.getString("path"));
        assertEquals("kuang", wav.getParentFile().getName());
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x46464952, header.getInt(0)); // "RIFF"
        // In a standard 44-byte WAV header, the little-endian int at offset 24 is the sample rate.
        assertEquals(16000, header.getInt(24));
        // The duration is derived from the bytes after the 44-byte header, divided by 16000 with
        // integer division; a 32044-byte file, for example, gives 32000 / 16000 = 2.
        assertEquals((wav.length() - 44) / 16000, done.getLong("duration"));
        app.call("module.openWebView", "{\"pageUrl\":\"https://h5.app.example/sub\"}"); // from a sub-page too
        app.call("module.recordAudio", "{\"onStatus\":\"@status\"}");
        app.waitMs(100);
        app.call("module.stopRecordAudio", "{}");
        // Stopping without a success callback still reports the stop status, here for a recording
        // started from a sub-page.
        assertEquals("stop", statuses().get(statuses().size() - 1));
    }

    @Test
    public void playAudioPlaysPausesResumesStopsReportsAnUnplayablePathAndDeleteRemovesTheFile() throws Exception {
        File audio = file("a.mp3", "MP3"); // the device plays it for a second
        app.call("module.playAudio", "{\"path\":\"" + audio + "\",\"onStatus\":\"@status\"}");
        app.call("module.pauseAudioPlay", "{}");
        // While paused, two seconds of looper time must not finish the track, so only playing has
        // been reported so far.
        tick(2000);
        assertEquals(Arrays.asList("playing"), statuses());
        app.call("module.resumeAudioPlay", "{}");
        tick(2000);
        assertEquals(Arrays.asList("playing", "finish"), statuses());
        app.call("module.playAudio", "{\"path\":\"" + audio + "\",\"onStatus\":\"@status\"}");
        // A stop right after play reports nothing more, so the list grows only by the new playing.
        app.call("module.stopAudioPlay", "{}");
        tick(2000);
        assertEquals(Arrays.asList("playing", "finish", "playing"), statuses());
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new FileNotFoundException()); // as a device does
        app.call("module.playAudio", "{\"path\":\"/sdcard/bad.mp3\",\"onStatus\":\"@status\"}");
        // Index 3 is the fourth status: the bad path fails at once and reports error.
        assertEquals("error", statuses().get(3));
        app.call("module.deleteAudioFile", "{\"path\":\"" + audio + "\"}");
        assertFalse(audio.exists());
    }

    // ---- helpers ----

    private static java.util.List<String> statuses() throws Exception {
        // Collects the status field from the first argument of every recorded call to the status
        // page function, in call order, so whole sequences can be compared.
        java.util.List<String> found = new java.util.ArrayList<>();
        for (String args : AppDriver.callbacks("status")) {
            found.add(new JSONArray(args).getJSONObject(0).getString("status"));
        }
        return found;
    }

    /**
     * The intent of the newest entry in app.others, read right after the call that started it.
     */
    private Intent lastOther() {
        return app.others.get(app.others.size() - 1).intent;
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, until the named callback has been called
     * count times. On a timeout it returns quietly and leaves the next assertion to fail.
     */
    private void await(String callback, int count) throws Exception {
        for (int i = 0; i < 250 && AppDriver.callbacks(callback).size() < count; i++) {
            app.waitMs(20);
        }
    }

    /**
     * Advances Robolectric's main looper clock by ms and runs the tasks due in that span, without
     * waiting in real time.
     */
    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the private mVideoView field and calls its getCurrentPlayState by reflection.
     */
    private static int playState(FullScreenVideoActivity screen) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(screen, "mVideoView"), "getCurrentPlayState");
    }

    /**
     * The drawable of the first ImageView in the top screen's view tree, null until one is set; it
     * throws if the tree holds no ImageView.
     */
    private Object image() {
        return find(app.top().getWindow().getDecorView(), ImageView.class).getDrawable();
    }

    /**
     * Depth-first search that checks children before the view itself, so a matching ViewGroup
     * gives way to a match inside it; it returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Writes text as the whole file in the app's files directory, replacing any file of that name.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * A real 4 by 4 solid red PNG, for calls that decode the image rather than just copy its
     * bytes.
     */
    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
