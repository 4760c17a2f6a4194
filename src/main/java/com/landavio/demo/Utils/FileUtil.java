/*
 * Resolves uris from pickers and document providers to readable file paths, and opens local files
 * in other apps. getPath first tries a path taken straight from the uri, then the _data column
 * through queryString. Failing both, it uses copyToCache, which streams the content into a
 * timestamped file in the app's cache. Query and copy failures are logged and give null.
 */
package com.landavio.demo.Utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Turns picked uris into file paths and opens files in other apps.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * The file path behind uri: a file uri's path; for a content uri the provider's _data column
     * (through the media store for media documents, or the primary storage path for external
     * storage documents), else a copy of the content in the app's cache. Null if none can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path, so no provider is asked.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file and content, such as http, has no local path here.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Uri dataUri = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps any later colons in the second part: "image:42" splits into
            // "image" and "42", and "primary:DCIM/a.jpg" into "primary" and "DCIM/a.jpg".
            String[] split = id.split(":", 2);
            if (id.startsWith("raw:")) {
                // A "raw:" id carries the path itself after the four-character prefix, so
                // "raw:/sdcard/a.pdf" gives "/sdcard/a.pdf".
                return id.substring(4);
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length == 2) {
                // The media kind picks the collection to query; anything other than image, video
                // or audio uses the whole external files table.
                dataUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                // Selecting by _id picks the one row for the document's number inside that
                // collection.
                selection = "_id=?";
                args = new String[]{split[1]};
            }
        }
        // Other uris, document or not, are asked for _data directly with no selection.
        String data = queryString(context, dataUri, MediaStore.MediaColumns.DATA, selection, args);
        // The column may name a path that no longer exists or cannot be reached, so it is used
        // only when it is an existing file.
        if (data != null && new File(data).isFile()) {
            return data;
        }
        return copyToCache(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            // The column index is checked because a provider may return a cursor without the
            // requested column, and -1 would make getString fail.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (RuntimeException e) {
            // Providers can throw for an unsupported column or a uri this app may not read; such a
            // failure counts as no value.
            Log.w(TAG, "query " + uri + " failed", e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME, null, null);
        if (name == null || name.isEmpty()) {
            // The display name is the preferred file name; without one the uri's last segment is
            // used, else "file".
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        }
        // getName strips any directory parts so the copy stays inside the cache folder, and the
        // millisecond prefix keeps two copies of one name apart, as in "<millis>_a.pdf".
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream or a failed write gives null, the same as an exception.
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            Log.w(TAG, "cannot copy " + uri, e);
            return null;
        }
    }

    /**
     * Opens file with an app that views its type (from the extension).
     */
    public static void openFile(Context context, File file) {
        // A null uri for the file ends the call here with only a log line.
        Uri uri = UriUtils.file2Uri(file);
        if (uri == null) {
            Log.w(TAG, "no such file: " + file);
            return;
        }
        String name = file.getName();
        // lastIndexOf gives -1 when there is no dot, so the whole name becomes the extension;
        // "Report.PDF" gives "pdf".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // The read grant lets the receiving app open the uri, and NEW_TASK allows starting from a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + type, e);
        }
    }
}
