/*
 * Exercises the upload and download bridge calls against a local MockWebServer, checking both the
 * requests the app sends and the answers it hands to the page. Each test creates a consented
 * AppDriver, queues server responses and makes a module call. It then waits for the named callback
 * with await, because the network work finishes in the background. The server and a temporary
 * folder are JUnit rules, so each test gets a fresh server and files that are removed afterwards.
 * The Qiniu test keeps the SDK from its background host lookup before making any call.
 */
package com.landavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.qiniu.android.storage.UploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Uploads to and downloads from a server on this machine; Qiniu's refusals. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * As a rule, the server is started before each test and shut down after it, so queued
     * responses never leak between tests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the five bytes of hello to note.txt and returns its path; each call rewrites the same
     * file.
     */
    private String note() throws Exception {
        File file = new File(dir.getRoot(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        return file.getPath();
    }

    /**
     * Builds upload options: data holds the server URL for path, the note file and any extra
     * fields in more, which must begin with a comma; the callbacks are ok, err and prog.
     */
    private String upload(String method, String path, String more) throws Exception {
        return "{\"data\":{\"url\":\"" + server.url(path) + "\",\"filePath\":\"" + note() + "\"" + more
                + "},\"success\":\"@ok\",\"fail\":\"@err\",\"progress\":\"@prog\"}";
    }

    /** The newest call of the page function, waiting a little for the app's background work. */
    private static String await(AppDriver app, String name, int count) throws Exception {
        // Polls up to 100 times at 30 ms, about three seconds, then returns the count-th call even
        // if fewer arrived, so a timeout shows up as an index exception.
        for (int i = 0; i < 100 && AppDriver.callbacks(name).size() < count; i++) {
            app.waitMs(30);
        }
        return AppDriver.callbacks(name).get(count - 1);
    }

    /**
     * The multipart body must carry the file part under the name file with its file name, and
     * formData as one part whose text holds a=b; the User-Agent ends with the app's suffix. A
     * second upload of a file without an extension checks that such a name still goes through.
     */
    @Test
    public void uploadWithFormDataPostsFileFormDataHeaderAndUserAgentAndAnswersTheServer() throws Exception {
        AppDriver app = AppDriver.consented();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"id\":7}"));
        app.call("module.uploadFileWithFormData", upload("", "/form", ",\"header\":{\"X-Token\":\"t1\"},\"formData\":{\"a\":\"b\"}"));
        assertEquals("[{\"code\":0,\"id\":7}]", await(app, "ok", 1));
        RecordedRequest request = server.takeRequest();
        assertEquals("t1", request.getHeader("X-Token"));
        assertTrue(request.getHeader("User-Agent").endsWith(" Kuang/2.2.3"));
        String body = request.getBody().readUtf8();
        // The blank line followed by hello shows that the file's bytes form the part body.
        assertTrue(body, body.contains("name=\"file\"; filename=\"note.txt\"") && body.contains("\r\n\r\nhello\r\n"));
        assertTrue(body, body.contains("name=\"formData\"") && body.contains("a=b"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        File bare = dir.newFile("notes"); // a name with no extension
        // Swaps the note path in the built JSON for the path of the extensionless file.
        app.call("module.uploadFileWithFormData", upload("", "/bare", "").replace(note(), bare.getPath()));
        assertEquals("[{\"code\":0}]", await(app, "ok", 2));
    }

    /**
     * uploadFile sends one JSON body instead of multipart: the image's bytes as Base64 under
     * base64Data, the extension as type and formData as text, with the last progress reaching 1.0.
     */
    @Test
    public void uploadFilePostsJsonWithTheHeaderReportsProgressAndAnswersTheServer() throws Exception {
        AppDriver app = AppDriver.consented();
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        File png = new File(dir.getRoot(), "pic.PNG");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        app.call("module.uploadFile", "{\"data\":{\"url\":\"" + server.url("/json") + "\",\"filePath\":\"" + png
                + "\",\"header\":{\"X-Token\":\"t2\"},\"formData\":{\"a\":\"b\"}},\"success\":\"@ok\",\"progress\":\"@prog\"}");
        assertEquals("[{\"code\":0}]", await(app, "ok", 1));
        RecordedRequest request = server.takeRequest();
        assertEquals("t2", request.getHeader("X-Token"));
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        // an image goes as JPEG
        assertEquals((byte) 0xFF, Base64.getDecoder().decode(sent.getString("base64Data"))[0]);
        // The type is lower case even though the file is named pic.PNG.
        assertEquals("png", sent.getString("type"));
        assertTrue(sent.getString("formData").contains("a=b"));
        String last = AppDriver.lastCallback("prog");
        assertTrue(last, last.contains("\"percent\":1.0"));
    }

    /**
     * Only a JSON answer with code 0 counts as success. Code 3, a body that is not JSON, code 4
     * and a dead server each go to err, and ok is never called.
     */
    @Test
    public void answersOtherThanCodeZeroAndNonJsonGoToTheErrorCallback() throws Exception {
        AppDriver app = AppDriver.consented();
        // Responses are served in queue order, one to each of the next three calls.
        server.enqueue(new MockResponse().setBody("{\"code\":3}"));
        server.enqueue(new MockResponse().setBody("oops"));
        server.enqueue(new MockResponse().setBody("{\"code\":4}"));
        app.call("module.uploadFileWithFormData", upload("", "/a", ""));
        // The server's body reaches err as a single JSON string, hence the escaped quotes.
        assertEquals("[\"{\\\"code\\\":3}\"]", await(app, "err", 1));
        app.call("module.uploadFileWithFormData", upload("", "/b", ""));
        assertTrue(await(app, "err", 2).startsWith("[\"exception "));
        app.call("module.uploadFile", upload("", "/c", ""));
        assertEquals("[\"{\\\"code\\\":4}\"]", await(app, "err", 3));
        assertEquals(0, AppDriver.callbacks("ok").size());
        server.shutdown(); // no answer at all
        app.call("module.uploadFile", upload("", "/d", ""));
        // With no server to answer, the error text carries code 99.
        assertTrue(await(app, "err", 4).contains("\\\"code\\\":99"));
    }

    /**
     * An empty token is refused before any upload with token is empty, while a malformed one
     * reaches the SDK, and its refusal is answered with a fixed message.
     */
    @Test
    public void uploadMediaAnswersAnEmptyTokenAndTheSdksRefusalOfABadOne() throws Exception {
        // the SDK would look up Qiniu's hosts in the background: not from a test
        Field prefetch = UploadManager.class.getDeclaredField("atomicLocalPrefetch");
        // The field is private and static, so setAccessible is needed and get(null) reads the
        // shared instance.
        prefetch.setAccessible(true);
        ((AtomicBoolean) prefetch.get(null)).set(true);
        AppDriver app = AppDriver.consented();
        String files = ",\"files\":[{\"path\":\"" + note() + "\",\"key\":\"k1\"}],\"success\":\"@ok\",\"fail\":\"@err\"}";
        app.call("module.uploadMedia", "{\"uptoken\":\"\"" + files);
        assertEquals("[\"{\\\"error\\\":\\\"token is empty\\\"}\"]", await(app, "err", 1));
        app.call("module.uploadMedia", "{\"uptoken\":\"not-a-token\"" + files);
        assertEquals("[\"{\\\"error\\\":\\\"上传失败\\\"}\"]", await(app, "err", 2));
        assertEquals(0, AppDriver.callbacks("ok").size());
    }

    /**
     * The first OK answers the storage permission request. The 20000-byte body is then saved in
     * full in a folder named Download, and the progress callback reaches 1.0.
     */
    @Test
    public void downloadAfterStoragePermissionSavesTheFileWithProgress() throws Exception {
        AppDriver app = AppDriver.consented();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])));
        app.call("module.download", "{\"url\":\"" + server.url("/f/data.bin") + "\",\"success\":\"@ok\",\"progress\":\"@prog\"}");
        app.result(1, "OK");
        JSONObject answer = new JSONArray(await(app, "ok", 1)).getJSONObject(0);
        assertEquals("下载成功", answer.getString("success"));
        File saved = new File(answer.getString("path"));
        assertEquals("Download", saved.getParentFile().getName());
        assertEquals(20000, saved.length());
        assertTrue(AppDriver.lastCallback("prog").contains("\"percent\":1.0"));
    }

    /**
     * Once saved, an .apk download opens the unknown-sources settings screen first. After the
     * package manager is set to allow installs, the next OK result starts a VIEW intent with the
     * APK MIME type for the saved file.
     */
    @Test
    public void anApkAsksForInstallPermissionInSettingsThenStartsTheInstaller() throws Exception {
        AppDriver app = AppDriver.consented();
        server.enqueue(new MockResponse().setBody("PK"));
        app.call("module.download", "{\"url\":\"" + server.url("/app.apk") + "\",\"success\":\"@ok\"}");
        app.result(1, "OK");
        await(app, "ok", 1);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.others.get(0).intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        app.result(1, "OK");
        Intent installer = app.others.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith("/app.apk"));
    }

    /**
     * An empty url fails with a message once the permission is granted; the queued 404 is used
     * only by the second call.
     */
    @Test
    public void downloadAnswersAnEmptyUrlAndAFailedDownload() throws Exception {
        AppDriver app = AppDriver.consented();
        server.enqueue(new MockResponse().setResponseCode(404));
        app.call("module.download", "{\"url\":\"\",\"fail\":\"@err\"}");
        app.result(1, "OK");
        assertEquals("[{\"error\":\"url 不能为空\"}]", AppDriver.lastCallback("err"));
        app.call("module.download", "{\"url\":\"" + server.url("/gone.bin") + "\",\"fail\":\"@err\"}");
        // This is the second err call, hence the count of 2.
        assertEquals("[{\"error\":\"下载失败\"}]", await(app, "err", 2));
    }
}
