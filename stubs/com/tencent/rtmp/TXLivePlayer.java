// Stand-in for the Tencent live player (com.tencent.rtmp), served only as native ARM code: no
// stream server can be reached here, so startPlay of a url answers 0 and then reports
// EVT_PLAY_ERR_NET_DISCONNECT to the play listener (posted to the main looper); no frame ever renders.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    /** startPlay's answer for an empty url (nothing is started, no event). */
    public static final int ERR_INVALID_URL = -1;
    /** Event reported after startPlay: the stream server could not be reached. */
    public static final int EVT_PLAY_ERR_NET_DISCONNECT = -2301;
    /** Event bundle key of the event's text. */
    public static final String EVT_MESSAGE = "EVT_MSG";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener playListener;
    private ITXLivePlayVideoRenderListener renderListener;
    private TXCloudVideoView playerView;
    private String playUrl;
    private int playType;
    private int renderMode;
    private int renderRotation;
    private boolean playing;
    private boolean paused;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /** Answers 0 and reports the unreachable server after returning; an empty url answers -1. */
    public int startPlay(String url, int type) {
        handler.removeCallbacksAndMessages(null);
        if (url == null || url.trim().isEmpty()) {
            playing = false;
            return ERR_INVALID_URL;
        }
        playUrl = url;
        playType = type;
        playing = true;
        paused = false;
        handler.post(() -> {
            playing = false;
            if (playListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString(EVT_MESSAGE, "cannot reach the stream server of " + url);
                playListener.onPlayEvent(EVT_PLAY_ERR_NET_DISCONNECT, bundle);
            }
        });
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        playListener = listener;
    }

    public void setVideoRenderListener(ITXLivePlayVideoRenderListener listener, Object context) {
        renderListener = listener;
    }

    public TXCloudVideoView getPlayerView() {
        return playerView;
    }

    public ITXLivePlayVideoRenderListener getVideoRenderListener() {
        return renderListener;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayType() {
        return playType;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public int getRenderRotation() {
        return renderRotation;
    }

    /** True from startPlay of a url until its failure is reported or stopPlay. */
    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public interface ITXLivePlayVideoRenderListener {
        void onRenderVideoFrame(TXLiteAVTexture texture);
    }

    /** A rendered frame's size. */
    public static class TXLiteAVTexture {
        public int width;
        public int height;
    }
}
