// Stand-in for the preview library (com.previewlibrary), which no registry serves: how the preview
// screen loads an image; the app supplies the implementation through ZoomMediaLoader.
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    /** Loads path (url or file) into imageView and reports the outcome to callback. */
    void displayImage(Context context, String path, ImageView imageView, LoadCallback callback);

    interface LoadCallback {
        void onLoadFailed();
    }
}
