// Stand-in for SmartMediaPicker's capture screen (me.bzcoder.mediapicker), which no registry serves:
// relays to the system camera (ACTION_IMAGE_CAPTURE into the app's external cache) and returns
// RESULT_OK with "CAMERA_PATH" = [photo path] if a non-empty photo was written, else RESULT_CANCELED.
package me.bzcoder.mediapicker.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_PATH = "path";

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(KEY_PATH);
            return;
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            file.createNewFile();
        } catch (IOException ignored) {
        }
        // file2Uri maps existing files only: null if the empty target could not be created.
        Uri uri = UriUtils.file2Uri(file);
        if (uri == null) {
            finish();
            return;
        }
        path = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            file.delete();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File file = path == null ? null : new File(path);
        if (file != null && file.length() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("CAMERA_PATH", paths));
        } else if (file != null) {
            file.delete();
        }
        finish();
    }
}
