// Stand-in for OkServer's DownloadListener (com.lzy.okserver), which no registry serves: download events, called on the main thread; the tag identifies the listener on its task.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    /** Never called here: tasks are not removed. */
    public abstract void onRemove(Progress progress);
}
