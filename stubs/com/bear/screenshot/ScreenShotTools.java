// Stand-in for the screenshot library (com.bear.screenshot, a Kotlin API), which no registry serves:
// draws the view into a Bitmap, saves it as PNG in the app's external cache and reports the path.
package com.bear.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShotTools {
    public static final Companion Companion = new Companion();
    private static final ScreenShotTools INSTANCE = new ScreenShotTools();

    public static final class Companion {
        private Companion() {
        }

        public ScreenShotTools getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Captures view (the activity's window when null) and calls back at once; the path is null
     * when the PNG could not be written.
     */
    public void takeCapture(Activity activity, View view, IScreenShotCallBack callBack) {
        View target = view != null ? view : activity.getWindow().getDecorView();
        if (target.getWidth() <= 0 || target.getHeight() <= 0) {
            // Not laid out yet: lay it out at the screen's size.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            target.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            target.layout(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, target.getWidth()), Math.max(1, target.getHeight()),
                Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        String path = null;
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.w("ScreenShotTools", "cannot save " + file, e);
        } finally {
            bitmap.recycle();
        }
        callBack.onResult(new ScreenBitmap(path));
    }
}
