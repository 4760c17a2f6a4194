// Stand-in for OkGo's FileCallback (com.lzy.okgo), which no registry serves: streams the body into destDir/destFileName, reporting download progress.
package com.lzy.okgo.callback;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends Callback<File> {
    private final String destDir;
    private final String destFileName;

    public FileCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        return write(response.body(), destDir, destFileName, p -> OkGo.runOnMain(() -> downloadProgress(p)));
    }

    /**
     * Streams body into dir/name (creating dir), handing progress after each chunk to onProgress.
     * An empty dir (no external storage) or a write failure throws; a partial file is deleted.
     */
    public static File write(ResponseBody body, String dir, String name, Utils.Consumer<Progress> onProgress)
            throws IOException {
        if (dir == null || dir.isEmpty()) {
            throw new IOException("no download folder (external storage unavailable)");
        }
        new File(dir).mkdirs();
        File file = new File(dir, name);
        long total = body.contentLength();
        long done = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                onProgress.accept(new Progress(done, total));
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
