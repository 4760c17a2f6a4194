// Stand-in for OkServer's download task (com.lzy.okserver), which no registry serves: fetches a GET request into the app's external download folder, telling listeners on the main thread.
package com.lzy.okserver;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class DownloadTask {
    private final String tag;
    GetRequest<File> request;
    private String fileName;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private volatile Call call;

    DownloadTask(String tag, GetRequest<File> request) {
        this.tag = tag;
        this.request = request;
    }

    /** The file name to save as; null takes the last path segment of the URL. */
    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** Keeps this task under its tag, so OkDownload.request hands it out again. */
    public DownloadTask save() {
        OkDownload.TASKS.put(tag, this);
        return this;
    }

    /** Adds the listener, replacing one registered with the same tag. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /** Cancels a running download (silently) and fetches the file again from the start. */
    public void restart() {
        Call old = call;
        if (old != null) {
            old.cancel();
        }
        Call current = OkGo.getInstance().getOkHttpClient().newCall(request.build(null));
        call = current;
        String name = fileName != null ? fileName : nameOf(current.request().url());
        String dir = PathUtils.getExternalAppDownloadPath();
        tell(l -> l.onStart(new Progress(0, -1)));
        current.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response raw = response) {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " for " + raw.request().url());
                    }
                    File file = FileCallback.write(raw.body(), dir, name,
                            p -> tell(l -> l.onProgress(p)));
                    Progress done = new Progress(file.length(), file.length());
                    tell(l -> l.onFinish(file, done));
                } catch (IOException e) {
                    fail(c, e);
                }
            }
        });
    }

    private void fail(Call c, IOException e) {
        if (!c.isCanceled()) {
            Progress progress = new Progress(0, -1);
            progress.exception = e;
            tell(l -> l.onError(progress));
        }
    }

    private void tell(Utils.Consumer<DownloadListener> event) {
        OkGo.runOnMain(() -> {
            for (DownloadListener listener : listeners.values()) {
                event.accept(listener);
            }
        });
    }

    private static String nameOf(HttpUrl url) {
        List<String> segments = url.pathSegments();
        String last = segments.get(segments.size() - 1).replace('/', '_');
        return last.isEmpty() ? url.host() : last;
    }
}
