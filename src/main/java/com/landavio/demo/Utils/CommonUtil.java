/*
 * Gathers helpers that turn picker and camera results into maps of file entries, each able to
 * carry the file's contents as base64. It also converts pixel sizes, parses flat JSON objects and
 * checks whether given packages are installed. Base64 reading goes through cameraParamsHandler,
 * which turns any read failure into an empty string, so a missing file yields an entry with empty
 * data rather than an error.
 */
package com.landavio.demo.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {

    /**
     * The chosen media as {files: [{path, mimeType, size, width, height, duration, data?}]}; the
     * compressed file when there is one, else the real path, else the picker's path.
     */
    public static Map selectedFinishHandler(boolean includeBase64, List<LocalMedia> list) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (LocalMedia media : list) {
            // A compressed item always reports its compressed path; otherwise an empty real path
            // falls back to the picker's own path.
            String path = media.isCompressed() ? media.getCompressPath()
                    : TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
            // The entry starts with path and optional data from fileParams, and the picker's
            // metadata is added on top.
            Map<String, Object> file = fileParams(includeBase64, path);
            file.put("mimeType", media.getMimeType());
            file.put("size", media.getSize());
            file.put("width", media.getWidth());
            file.put("height", media.getHeight());
            file.put("duration", media.getDuration());
            files.add(file);
        }
        Map<String, Object> result = new HashMap<>();
        // Both handlers wrap the list under "files", so an empty input list gives {files: []}.
        result.put("files", files);
        return result;
    }

    /**
     * The captured files as {files: [{path, data?}]}.
     */
    public static Map cameraFinishHandler(boolean includeBase64, List<String> list) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (String path : list) {
            files.add(fileParams(includeBase64, path));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("files", files);
        return result;
    }

    private static Map<String, Object> fileParams(boolean includeBase64, String path) {
        Map<String, Object> file = new HashMap<>();
        file.put("path", path);
        if (includeBase64) {
            // Passes true because includeBase64 was already checked here; a read failure leaves
            // "data" as "".
            file.put("data", cameraParamsHandler(true, path));
        }
        return file;
    }

    /**
     * The file's base64 data when asked for, else an empty string.
     */
    public static String cameraParamsHandler(boolean includeBase64, String path) {
        if (!includeBase64) {
            return "";
        }
        try {
            // Any exception from reading or encoding ends in the catch, not only a missing file.
            return encodeBase64File(path);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeBase64File(String path) throws Exception {
        byte[] bytes = FileIOUtils.readFile2BytesByStream(path);
        // A null read becomes an exception so that cameraParamsHandler's catch treats it like any
        // other failure.
        if (bytes == null) {
            throw new FileNotFoundException(path);
        }
        return EncodeUtils.base64Encode2String(bytes);
    }

    /**
     * The image at path, or null when it is missing or no image.
     */
    public static Bitmap getDiskBitmap(String path) {
        // decodeFile also returns null for an existing file that is not a decodable image.
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to the nearest value: 300 px at density 2.0 gives
        // 150.5, cast to 150, and 301 px gives 151.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A map from a JSON object whose keys and values may be unquoted; every value as a string.
     */
    public static Map<String, String> jsonToMap(String json) {
        // A null or empty json gives null rather than an empty map, and a nested object or array
        // as a value makes Gson throw, since each value must read as a string.
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isBaiduMapClientInstalled(Context context) {
        return isInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isAMapClientInstalled(Context context) {
        return isInstalled(context, "com.autonavi.minimap");
    }

    public static boolean isTencentMapClientInstalled(Context context) {
        return isInstalled(context, "com.tencent.map");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the device lacks or this app
     * cannot see, and that counts as not installed.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
