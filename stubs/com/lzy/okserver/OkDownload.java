// Stand-in for OkServer's OkDownload (com.lzy.okserver), which no registry serves: hands out download tasks, reusing a saved task with the same tag.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    static final Map<String, DownloadTask> TASKS = new ConcurrentHashMap<>();

    /** The saved task for tag, now fetching request, or a new unsaved task. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = TASKS.get(tag);
        if (task == null) {
            return new DownloadTask(tag, request);
        }
        task.request = request;
        return task;
    }
}
