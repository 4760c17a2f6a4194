/*
 * Builds in code a full-size dim overlay with a 48 dp replay image in its centre, and follows the
 * player's play state. On playback completion it shows itself and moves above its siblings; on
 * every other play state it hides. The player hands it a ControlWrapper through attach, and
 * tapping replay asks that wrapper to replay; before attach a tap does nothing. Player-state,
 * progress, lock and visibility events are ignored.
 */
package com.landavio.demo.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.landavio.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Player controller part shown when playback has finished: a replay button over a dim layer.
 */
public class CompleteView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;

    public CompleteView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        // Black at alpha 0x33, which is about 20 percent opacity.
        setBackgroundColor(Color.parseColor("#33000000"));
        // Clickable so that taps on the dim layer stop here instead of reaching the views beneath
        // it.
        setClickable(true);
        ImageView replay = new ImageView(context);
        replay.setImageResource(R.drawable.dkplayer_ic_action_replay);
        int size = PlayerUtils.dp2px(context, 48);
        addView(replay, new LayoutParams(size, size, Gravity.CENTER));
        replay.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.replay(true);
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            // bringToFront draws the overlay above components that were added to the same parent
            // after it.
            bringToFront();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
