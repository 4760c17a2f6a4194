// Stand-in for SiliCompressor's VideoCompress (com.iceteck.silicompressorr), which no registry
// serves: video transcoding (MediaCodec) cannot be done here, so every call reports onStart and
// then onFail through the listener, writing nothing.
package com.iceteck.silicompressorr;

import android.util.Log;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        fail(srcPath, listener);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        fail(srcPath, listener);
    }

    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        fail(srcPath, listener);
    }

    private static void fail(String srcPath, CompressListener listener) {
        Log.w("VideoCompress", "video transcoding is not available; not compressing " + srcPath);
        listener.onStart();
        listener.onFail();
    }
}
