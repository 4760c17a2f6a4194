// Stand-in for SiliCompressor (com.iceteck.silicompressorr), which no registry serves: re-encodes an
// image as JPEG at the given quality into a folder and returns the new file's path.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Returns the JPEG's path, or null when the image cannot be read or the file written. */
    public String compress(String imagePath, int quality, File destDir) {
        Bitmap bitmap = null;
        try (InputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException ignored) {
        }
        if (bitmap == null) {
            Log.w("SiliCompressor", "cannot decode " + imagePath);
            return null;
        }
        destDir.mkdirs();
        File out = new File(destDir, "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), os)) {
                return out.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.w("SiliCompressor", "cannot write " + out, e);
        } finally {
            bitmap.recycle();
        }
        out.delete();
        return null;
    }
}
