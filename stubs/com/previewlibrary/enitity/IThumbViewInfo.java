// Stand-in for the preview library (com.previewlibrary), which no registry serves: one image handed
// to the preview screen (parcelled into its intent).
package com.previewlibrary.enitity;

import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    /** The image's url or local path. */
    String getUrl();
}
