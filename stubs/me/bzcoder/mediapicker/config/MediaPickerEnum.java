// Stand-in for SmartMediaPicker (me.bzcoder.mediapicker), which no registry serves: the source to
// pick media from; only the camera is offered here.
package me.bzcoder.mediapicker.config;

public enum MediaPickerEnum {
    CAMERA
}
