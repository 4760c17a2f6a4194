// Stand-in for the Tencent live pusher (com.tencent.rtmp), served only as native ARM code: there is
// no camera and the licence check (TXLiveBase) always refuses, so startPusher answers -5 (-1 for a
// url that is not rtmp) and both failures reach the push listener as events posted to the main
// looper; settings are kept.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    /** startPusher's answer, and the event then reported: the licence was refused. */
    public static final int ERR_INVALID_LICENCE = -5;
    /** startPusher's answer for a missing url or one that is not rtmp://. */
    public static final int ERR_INVALID_URL = -1;
    /** Event reported after startCameraPreview: no camera can be opened here. */
    public static final int EVT_ERR_OPEN_CAMERA_FAIL = -1301;
    /** Event bundle key of the event's text. */
    public static final String EVT_MESSAGE = "EVT_MSG";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object previewToken = new Object();
    private final Object pushToken = new Object();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private ITXLivePushListener pushListener;
    private TXLivePushConfig config;
    private TXCloudVideoView previewView;
    private String pushUrl;
    private boolean paused;
    private boolean mirror;
    private boolean frontCamera = true;
    private int zoom = 1;
    private int videoQuality;
    private boolean adjustBitrate;
    private boolean adjustResolution;
    private int renderRotation;

    public TXLivePusher(Context context) {
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    /** Keeps the view; the camera-open failure is then reported to the listener. */
    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        report(previewToken, EVT_ERR_OPEN_CAMERA_FAIL, "no camera can be opened here");
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
        handler.removeCallbacksAndMessages(previewToken);
    }

    /** Always refused: answers ERR_INVALID_URL, or ERR_INVALID_LICENCE and reports it as an event after returning. */
    public int startPusher(String url) {
        pushUrl = url;
        if (url == null || !url.startsWith("rtmp://")) {
            return ERR_INVALID_URL;
        }
        report(pushToken, ERR_INVALID_LICENCE, "push to " + url + " refused: " + TXLiveBase.getInstance().licenceRefusal());
        return ERR_INVALID_LICENCE;
    }

    public void stopPusher() {
        paused = false;
        handler.removeCallbacksAndMessages(pushToken);
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        this.videoQuality = quality;
        this.adjustBitrate = adjustBitrate;
        this.adjustResolution = adjustResolution;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /** Posts the event; the listener set by the time it runs receives it. */
    private void report(Object token, int event, String message) {
        handler.postAtTime(() -> {
            if (pushListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString(EVT_MESSAGE, message);
                pushListener.onPushEvent(event, bundle);
            }
        }, token, SystemClock.uptimeMillis());
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public TXCloudVideoView getPreviewView() {
        return previewView;
    }

    /** The url last given to startPusher; nothing is ever pushed to it. */
    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isPushing() {
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int getZoom() {
        return zoom;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public boolean isAdjustBitrate() {
        return adjustBitrate;
    }

    public boolean isAdjustResolution() {
        return adjustResolution;
    }

    public int getRenderRotation() {
        return renderRotation;
    }
}
