/*
 * Resolves an image reference to a file Uri and hands it to a callback. Strings starting with
 * "http" are downloaded on a new thread through OkDownload; "file" URIs are parsed as they stand,
 * and any other string is treated as a local path. donwloadImg stores the URL, flags and listener
 * in instance fields that the runnable and the download listener read later, so one instance
 * serves one request at a time. saveFile writes a Bitmap to the downloads directory as a JPEG and
 * reports its Uri with the same bitmap. Download and saveFile results are posted to the UI thread,
 * while the two local branches call back on the caller's thread.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownloadImageUtil {

    /**
     * Single callback for every outcome of this instance; each donwloadImg call replaces it.
     */
    private onListener mListener;

    public void setListener(onListener listener) {
        this.mListener = listener;
    }

    public interface onListener {
        void OnListener(Uri uri, Bitmap bm);
    }

    private String filePath;
    private  boolean isGetBitmap;
    /**
     * When true the download gets a generated unique name; when false, null is passed as the file
     * name to OkDownload.
     */
    private  boolean timestamp;

    public  void donwloadImg(String imgurl,boolean isGetBitmap,boolean timestamp, onListener listener) {
        this.filePath = imgurl;
        this.isGetBitmap = isGetBitmap;
        this.timestamp = timestamp;
        setListener(listener);
        if (filePath.startsWith("http")) {
            new Thread(saveFileRunnable).start();//启动新线程下载图片
        } else if (filePath.startsWith("file")) {
            // Local references are reported at once on the calling thread, with a null bitmap.
            if (mListener != null) {
                mListener.OnListener(Uri.parse(filePath), null);
            }
        } else {
            if (mListener != null) {
                mListener.OnListener(Uri.fromFile(new File(filePath)), null);
            }
        }
    }

    private void downloadFile(String fileUrl) {
        // A random UUID followed by the current milliseconds, always with a ".jpg" extension
        // whatever the source format.
        String fileName = UUID.randomUUID().toString() +System.currentTimeMillis()+ ".jpg";
        // The task and its listener are both tagged with the URL itself, then save() persists the
        // task and restart() starts it.
        OkDownload.request(fileUrl, OkGo.<File>get(fileUrl))
                .fileName(timestamp ? fileName : null)
                .save()
                .register(new DownloadListener(fileUrl) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {
                        // Errors reach the callback as (null, null) on the UI thread, so every
                        // listener must handle a null Uri.
                        progress.exception.printStackTrace();
                        Log.d("onError: ", String.valueOf(progress));
                        if (mListener != null) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.OnListener( null, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        Log.d("路径", file.getPath());
                        if (mListener != null) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The media-scan broadcast lets the gallery pick up the new
                                    // file; it is sent through the current top activity, so one
                                    // must exist when the download finishes.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    
                                    Uri uri = Uri.fromFile(file);
                                    intent.setData(uri);
                                    ActivityUtils.getTopActivity().sendBroadcast(intent); //发送更新相册广播
                                    mListener.OnListener(Uri.fromFile(file), null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .restart();
    }




    /**
     * Saves at JPEG quality 100 under a random UUID name; an IOException is thrown if the file
     * cannot be opened, and the finally block closes the stream even when compress or flush fails.
     */
    public  void saveFile(Bitmap bm) throws IOException {
        String filename =  UUID.randomUUID().toString();
        File file = new File(PathUtils.getExternalDownloadsPath() + "/" + filename+".jpg");

        BufferedOutputStream bos= new BufferedOutputStream(new FileOutputStream(file));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        // The callback is posted to the UI thread with the file Uri and the bitmap that was passed
        // in.
        Uri uri = Uri.fromFile(file);
        if (mListener != null) {
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.OnListener(uri,bm);
                }
            });
        }
    }
    /**
     * Reads filePath only when the thread runs, so a second donwloadImg call on the same instance
     * before then changes which URL is fetched.
     */
    private Runnable saveFileRunnable = new Runnable(){
        @Override
        public void run() {
            downloadFile(filePath);
        }

    };
}
