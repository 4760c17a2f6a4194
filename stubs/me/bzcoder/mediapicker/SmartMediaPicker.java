// Stand-in for SmartMediaPicker (me.bzcoder.mediapicker), which no registry serves: show() opens
// CameraActivity for request 101, which takes a photo with the system camera and returns its path.
package me.bzcoder.mediapicker;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import me.bzcoder.mediapicker.camera.CameraActivity;
import me.bzcoder.mediapicker.config.MediaPickerEnum;

public class SmartMediaPicker {
    /** Request code the caller's onActivityResult receives the "CAMERA_PATH" list under. */
    public static final int REQUEST_CODE = 101;

    private final FragmentActivity activity;

    private SmartMediaPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static Builder builder(FragmentActivity activity) {
        return new Builder(activity);
    }

    public void show() {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), REQUEST_CODE);
    }

    /**
     * Only still photos from the system camera are taken here, whose size the camera app decides:
     * the video and size limits are accepted but not applied.
     */
    public static class Builder {
        private final FragmentActivity activity;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder withMaxVideoLength(int millis) {
            return this;
        }

        public Builder withMaxVideoSize(int megabytes) {
            return this;
        }

        public Builder withMaxHeight(int height) {
            return this;
        }

        public Builder withMaxWidth(int width) {
            return this;
        }

        public Builder withMaxImageSize(int megabytes) {
            return this;
        }

        public Builder withMediaPickerType(MediaPickerEnum type) {
            return this;
        }

        public SmartMediaPicker build() {
            return new SmartMediaPicker(activity);
        }
    }
}
