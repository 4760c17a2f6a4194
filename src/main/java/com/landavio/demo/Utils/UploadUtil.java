/*
 * Sends local files to servers and downloads files, reporting results as JSON or raw strings
 * through an onListener and, for some calls, progress as a map. uploadMediaFileWithFormData posts
 * a multipart form with plain OkHttp. uploadFile reads the file, re-encoding images as JPEG, and
 * uploadMediaFile posts it as Base64 inside a JSON body through OkGo, whose results arrive in
 * requestFinsishedHandler. uploadQiNiu hands a path to the Qiniu upload manager. downloadUpdate
 * saves a file to the app download folder and, for an apk, runs the install-permission flow before
 * installApk.
 */
package com.landavio.demo.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
    private static onListener mListener;
    /**
     * Callback contract: OnListener receives a result or error as a string, usually JSON, and
     * OnProgress receives a map with keys such as totalUnitCount, completedUnitCount and percent.
     */
    public interface onListener {
        public void OnListener(String info);

        public void OnProgress(Map info);
    }
    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * Posts the file and form data as a multipart/form-data request. The listener gets the raw
     * response body on any HTTP status, or the exception message if the call fails; no progress is
     * reported.
     */
    public static void uploadMediaFileWithFormData(String url,
                                                   String filePath,
                                                   HttpHeaders header,
                                                   Object data,
                                                   onListener listener) {
        // Only a null header set gets this default; headers passed in by the caller are used as
        // they are.
        if (header == null) {
            header = new HttpHeaders();
            header.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        Map<String, String> errorMap  = new HashMap();
        // The error reply is {"error":"url is empty"}, and the early return happens only when
        // there is a listener to receive it.
        if (url == null && listener != null) {
            errorMap.put("error", "url is empty");
            listener.OnListener(GsonUtils.toJson(errorMap));
            return;
        }
        if (filePath == null && listener != null) {
            errorMap.put("error", "filePath is empty");
            listener.OnListener(GsonUtils.toJson(errorMap));
            return;
        }
        File file = new File(filePath);
        // Example: "/sdcard/DCIM/clip.mp4" gives fileName "clip.mp4" and fileSuffix "mp4"; a name
        // without a dot gives an empty suffix.
        String[] paths = filePath.split("/");
        String fileName = paths[paths.length - 1];
        String[] suffixs = fileName.split("\\.");
        String fileSuffix = suffixs.length > 1 ? suffixs[suffixs.length - 1] : "";
        // Gson serialises data.toString() as a JSON string literal, so this part holds a quoted,
        // escaped string rather than a nested object; with no data the part is empty.
        String formData = data != null ? GsonUtils.toJson(data.toString()) : "";
        MediaType mediaType =  MediaType.parse(getMimeTypeWithFileType(fileSuffix));
        RequestBody requestBody = RequestBody.create(mediaType,file);
        // The form has three parts: the file under "file" with its name, the form data under
        // "formData", and a plain text field literally named "Content-Type".
        RequestBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",fileName,requestBody)
                .addFormDataPart("formData",formData)
                .addFormDataPart("Content-Type","application/x-www-form-urlencoded;charset=UTF-8")
                .build();

        // The caller's headers come first, then a User-Agent copied from the WebView by
        // UserAgentUtil.
        Request request = new Request
                .Builder()
                .url(url)
                .headers(header.toOkHttpHeaders())
                .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                .post(multipartBody)
                .build();

        // A new client is built for each call, so no connection pool or settings are shared with
        // other calls.
        OkHttpClient okHttpClient = new OkHttpClient();

        Call call = okHttpClient.newCall(request);

        // Both callbacks run on an OkHttp background thread, so the listener must switch threads
        // itself before it touches the UI.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.OnListener(e.getMessage().toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (listener != null) {
                    listener.OnListener(response.body().string());
                }
            }
        });
    }

    /**
     * Picks a type family by substring: "mp4" gives "video/mp4", "mp3" gives "audio/mp3" and "pdf"
     * gives "application/pdf". Anything else, such as "png" or an empty suffix, falls through to
     * "image/png" or "image/". Matching is case-sensitive, so "MP4" gives "image/MP4".
     */
    private static String getMimeTypeWithFileType(String fileSuffix) {
        String mimeType = "";
        if (fileSuffix.contains("mp4") || fileSuffix.contains("3gp")) {
            mimeType = "video/" + fileSuffix;
        }else if (fileSuffix.contains("mp3")) {
            mimeType = "audio/" + fileSuffix;
        } else if (fileSuffix.contains("pdf")) {
            mimeType = "application/"+ fileSuffix;
        } else {
            mimeType = "image/" + fileSuffix;
        }
        return mimeType;
    }
    /**
     * 上传文件
     * @param url       请求地址
     * @param filePath  上传的文件路径
     * @param headers     请求头
     * @param jsonFormData     表单数据，例子：{key:value}
     * @param listener    回调
     */
    public static void uploadFile(String url, String filePath, HttpHeaders headers,Object jsonFormData, onListener listener) {
        // A null header set defaults to a JSON Content-Type, which matches the JSON body that
        // uploadMediaFile builds.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put("Content-Type", "application/json;charset=UTF-8");
        }
        Map<String, String> errorMap = new HashMap();
        if (url == null && listener != null) {
            errorMap.put("error", "url is empty");
            listener.OnListener(GsonUtils.toJson(errorMap));
            return;
        }
        if (filePath == null && listener != null) {
            errorMap.put("error", "filePath is empty");
            listener.OnListener(GsonUtils.toJson(errorMap));
            return;
        }
        // The path is decoded as a bitmap first. When that yields an image, it is re-encoded as
        // JPEG at quality 100, so the uploaded bytes are JPEG whatever the source format;
        // otherwise the raw file bytes are read.
        Bitmap bitmap = CommonUtil.getDiskBitmap(filePath);
        byte[] bitmapData = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        byte[] fileByte;
        if (bitmap == null) { // 说明不是图片
            File file = new File(filePath);
            fileByte = readFile(file);
        } else {
            fileByte = bitmapData;
        }
        // readFile returns null on any read failure, and the caller then receives {"error":"file
        // is unreadable"}.
        if (fileByte == null && listener != null) {
            errorMap.put("error", "file is unreadable");
            listener.OnListener(GsonUtils.toJson(errorMap));
            return;
        }
        uploadMediaFile(fileByte, url, filePath, headers, jsonFormData,listener);
    }

    /**
     * Wraps the bytes in a JSON body {base64Data, formData, type} and posts it through OkGo.
     * formData appears only when jsonFormData is non-null and, as in the multipart upload, holds a
     * JSON string literal.
     */
    private static void uploadMediaFile(byte[] fileByte, String url, String filePath,HttpHeaders headers, Object jsonFormData, onListener listener) {
        String base64DataString = EncodeUtils.base64Encode2String(fileByte);
        Map<String, String> jsonObject = new HashMap();
        jsonObject.put("base64Data", base64DataString);
        if (jsonFormData != null) {
            // 表单数据
            String format = GsonUtils.toJson(jsonFormData.toString());
            jsonObject.put("formData", format);
        }
        // The type is everything after the last dot, lowercased, so "/sdcard/a/Photo.JPG" gives
        // "jpg". With no dot, lastIndexOf returns -1 and the whole path is copied.
        int pointIndex = filePath.lastIndexOf(".");
        char[] pathChars = filePath.toCharArray();
        String typeString = String.copyValueOf(pathChars, pointIndex + 1, pathChars.length - pointIndex - 1);
        jsonObject.put("type", typeString.toLowerCase());
        // The path tag lets OkGo cancel this request by that tag, and retryCount(3) lets OkGo
        // retry a failed connection up to three times.
        OkGo.<String>post(url)
                .tag(filePath)
                .retryCount(3)
                .headers(headers)
                .upJson(GsonUtils.toJson(jsonObject))
                .execute(new requestFinsishedHandler(listener));
    }

    /**
     * Adapts OkGo's string callback to onListener. Successful bodies and non-2xx error bodies go
     * to OnListener unchanged, upload progress goes to OnProgress, and the remaining hooks do
     * nothing.
     */
    private static class requestFinsishedHandler extends StringCallback {
        private final onListener listener;

        public requestFinsishedHandler(onListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            // The body was read in the background by convertResponse; a failure there reaches
            // onError.
            String json = response.body();
            if (listener != null) {
                listener.OnListener(json);
            }
        }

        @Override
        public String convertResponse(okhttp3.Response response) throws Throwable {
            return response.body().string();
        }

        @Override
        public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {
        }

        @Override
        public void uploadProgress(Progress progress) {
            // Example: 512 of 2048 bytes sent gives percent 0.25; a zero total reports 0 instead
            // of the Infinity or NaN that the division would give.
            long totalSize = progress.totalSize;
            final long currentSize = progress.currentSize;
            Log.e("upload", "上传进度 == " + currentSize);

            if (listener != null) {
                Map map = new HashMap();
                map.put("totalUnitCount", totalSize);
                map.put("completedUnitCount", currentSize);
                map.put("percent", totalSize > 0 ? (double) currentSize / totalSize : 0d);
                listener.OnProgress(map);
            }
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            // Chooses between two outcomes. A non-2xx response forwards its body, while every
            // other case falls to the catch, which sends a fixed {code:99, returnData:"",
            // errorMessage} JSON so the listener still gets a reply.
            okhttp3.Response rawResponse = response.getRawResponse();
            try {
                // No answer (the request failed), or a 2xx whose body convertResponse could not read
                if (rawResponse == null || rawResponse.isSuccessful()) {
                    // Throwing here sends both cases into the same fallback reply below.
                    throw new IOException("no response body");
                }
                String json = rawResponse.body().string();
                if (listener != null) {
                    listener.OnListener(json);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 99);
                    map.put("returnData", "");
                    map.put("errorMessage", "数据转换失败");
                    listener.OnListener(GsonUtils.toJson(map));
                }
            }
        }

        @Override
        public void downloadProgress(Progress progress) {

        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCacheSuccess(com.lzy.okgo.model.Response<String> response) {

        }
    }

    /**
     * 将文件转成byte[]
     */
    public static byte[] readFile(File f) {
        // Reads the whole file into one array sized by its length. Any failure, such as a missing
        // file, is printed and leaves null as the result, and the file is closed either way.
        RandomAccessFile raf = null;
        byte[] data = null;
        try {
            raf = new RandomAccessFile(f, "r");
            data = new byte[(int) raf.length()];
            raf.readFully(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
        return data;
    }

    /**
     * Closes the stream if there is one, printing any close failure instead of throwing it, so it
     * can run inside finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads a local file to Qiniu storage under the given key, using an upload token. The
     * listener receives {key, hash} on success, or {error} when Qiniu returns no JSON, and
     * progress as a fraction.
     */
    public static void uploadQiNiu(String token, String path, String key, onListener listener) {
        Map<String, Object> data = new HashMap();
        // An empty token is rejected as well as a null one, but only when a listener is present.
        if (listener != null && (token == null || token.isEmpty())) {
            data.put("error", "token is empty");
            listener.OnListener(GsonUtils.toJson(data));
            return;
        }

        if (path == null && listener != null) {
            data.put("error", "path is empty");
            listener.OnListener(GsonUtils.toJson(data));
            return;
        }

        // Connect timeout of 20 seconds and response timeout of 60 seconds, over HTTPS.
        Configuration config = new Configuration.Builder()
                .connectTimeout(20)
                .useHttps(true)
                .responseTimeout(60)
                .build();

        UploadManager uploadManager = new UploadManager(config);

        // Only a progress handler is supplied. Qiniu's percent is a fraction from 0 to 1 and is
        // placed under completedUnitCount, with no totalUnitCount or percent keys, unlike the byte
        // counts that the OkGo paths report.
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Log.i("qiniu", key + ": " + percent);
                        if (listener != null) {
                            Map map = new HashMap();
                            map.put("completedUnitCount", percent);
                            listener.OnProgress(map);
                        }
                    }
                }, null);

        uploadManager.put(path, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The data map from the argument checks is reused here. If key or hash is
                        // missing from res, the JSONException is printed and the map is sent with
                        // whatever was copied before the failure.
                        if (listener != null) {
                            if (res == null) {
                               data.put("error", "上传失败");
                            } else {
                                try {
                                    data.put("key", res.get("key"));
                                    data.put("hash", res.get("hash"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            listener.OnListener(GsonUtils.toJson(data));
                        }
                    }
                }, uploadOptions
        );
    }

    /**
     * Downloads url into the app's external download folder under its last path segment; for
     * example, ".../files/app-release.apk" is saved as "app-release.apk". Progress goes to
     * OnProgress, and the result goes to OnListener as {success, path} or {error}.
     */
    public static void downloadUpdate(String url, onListener listener) {
        JsonObject jsonObject = new JsonObject();
        if (listener != null && (url == null || url.isEmpty())) {
            jsonObject.addProperty("error", "url 不能为空");
            listener.OnListener(GsonUtils.toJson(jsonObject));
            return;
        }
        String[] paths = url.split("/");
        String fileName = paths[paths.length - 1];
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(PathUtils.getExternalAppDownloadPath(), fileName) {

                    @Override
                    public void onSuccess(final com.lzy.okgo.model.Response<File> response) {
                        final String path = response.body().getAbsolutePath();
                        // For an apk, installation starts only once install permission is granted,
                        // either at once or after the settings screen. The listener is told of
                        // success right away, without waiting for this flow.
                        if (path.endsWith("apk")) {
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    //证明用户已经授权
                                    installApk(path);

                                }

                                @Override
                                public void onDenied() {
                                    //用户缺少权限 ---- 引导用户打开"允许来自次来源"
                                    InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            //再次获取授权
                                            installApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            LogUtils.e("用户取消权限");
                                        }
                                    });
                                }
                            });
                        }
                        if (listener != null) {
                            jsonObject.addProperty("success", "下载成功");
                            jsonObject.addProperty("path", path);
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        if (listener != null) {
                            jsonObject.addProperty("error", "下载失败");
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("看看", String.valueOf(progress.fraction));
                        // Same progress map as the upload path: 5 MB of 20 MB gives percent 0.25,
                        // and a zero total gives 0.
                        long totalSize = progress.totalSize;
                        final long currentSize = progress.currentSize;
                        if (listener != null) {
                            Map map = new HashMap();
                            map.put("totalUnitCount", totalSize);
                            map.put("completedUnitCount", currentSize);
                            map.put("percent", totalSize > 0 ? (double) currentSize / totalSize : 0d);
                            listener.OnProgress(map);
                        }
                    }

                });
    }

    /**
     * Hands the apk path to InstallUtil together with the top activity. Its success and failure
     * callbacks are empty, so nothing about the install is passed back.
     */
    private static void installApk(String path) {
        InstallUtil.installAPK(ActivityUtils.getTopActivity(), path, new InstallUtil.InstallCallBack() {
            public void onFail(Exception e) {
            }

            public void onSuccess() {
            }
        });
    }
}
