/*
 * Sets the content view and calls initView in onCreate, then forwards pause, resume and release to
 * the player and offers it the back key first. Each of these calls is skipped while mVideoView is
 * still null.
 */
package com.landavio.demo.widget;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Base for screens showing one player: the player follows the activity's lifecycle and gets the
 * back key first.
 */
public abstract class BaseVideoActivity<T extends VideoView> extends AppCompatActivity {

    protected T mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentView runs before initView, so initView can rely on the views and the
        // mVideoView that getContentView built.
        setContentView(getContentView());
        initView();
    }

    /** The content view; subclasses create mVideoView here. */
    protected abstract View getContentView();

    /**
     * Empty by default; runs once, right after the content view is set.
     */
    protected void initView() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles back itself only when there is no player or the player did not
        // consume the key.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
