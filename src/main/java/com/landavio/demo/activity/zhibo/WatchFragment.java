/*
 * Plays a live stream whose address comes from the fragment arguments, then opens a chat dialog
 * over it. Setup is deferred by posting to the player view: init builds the player and calls
 * startPlay. startPlay resizes the view for each frame's shape and forwards player status codes to
 * ZhiboUtils. After setup, EventBus messages can swap the stream address, pause, resume or close
 * the screen. onDestroy stops playback and unregisters from EventBus.
 */
package com.landavio.demo.activity.zhibo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landavio.R;
import com.landavio.demo.Utils.ZhiboUtils;
import com.landavio.demo.activity.MainApplication;
import com.landavio.demo.model.EventMessage;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 观看直播界面
 */
public class WatchFragment extends Fragment implements ITXLivePushListener {
    /**
     * View the player renders into; startPlay also resizes it and toggles keep-screen-on.
     */
    private TXCloudVideoView mPusherView;
    private TXLivePlayer mLivePlayer;
    /**
     * Address passed to startPlay; a TYPE_RESET_PLAYER_URL message replaces it.
     */
    private String rtmpUrl = "";
    private String controlUrl = "";

    private int parentWidth, parentHeight;
    /**
     * Container looked up by id live; its width sets landscape video height, and its top padding
     * changes with video shape.
     */
    private View parentView;

    public WatchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_watch, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before the argument check, and the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        Bundle bundle = this.getArguments();
        if (bundle == null || bundle.getSerializable("params") == null) {
            ToastUtils.showLong("参数不正确，观看直播失败");
            this.getActivity().finish();
            return;
        }

        ParamsVO params = (ParamsVO) bundle.getSerializable("params");
        controlUrl = params.controlUrl;
        rtmpUrl = params.rtmpUrl;
        mPusherView = view.findViewById(R.id.pusher_tx_cloud_view);
        // Posted work runs after onViewCreated returns, so parentView, assigned below, is already
        // set when startPlay reads its width.
        mPusherView.post(new Runnable() {
            @Override
            public void run() {
                init();
                // A recreated screen gets its chat dialog back from the saved state.
                if (savedInstanceState == null) {
                    WatchChatFragment fragment = WatchChatFragment.newInstance(controlUrl, 3);
                    fragment.show(getChildFragmentManager(), "ChatWatchFragment");
                }
            }
        });
        parentView = view.findViewById(R.id.live);
        setEvent();
    }

    @Subscribe
    public void onReceiveMsg(EventMessage msg) {
        if (msg != null) {
            if (EventMessage.TYPE_RESET_PLAYER_URL == msg.getType()) {
                // The new address is played by calling startPlay again on the existing player.
                this.rtmpUrl = msg.getMessage();
                startPlay();
            } else if (EventMessage.TYPE_CLOSE_USER_PLAYER == msg.getType()) {
                stopPlayLive();
                // Playback is stopped before finishing, so onDestroy's later stopPlayLive runs on
                // an already stopped player.
                getActivity().finish();
            } else if (EventMessage.TYPE_PAUSE_PLAY == msg.getType()) {
                pausePlay();
            } else if (EventMessage.TYPE_RESUME_PLAY == msg.getType()) {
                resumePlay();
            }
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init() {
        // The player is built with MainApplication.mContext rather than the fragment, and is bound
        // to mPusherView before playback starts.
        mLivePlayer = new TXLivePlayer(MainApplication.mContext);
        mLivePlayer.setPlayerView(mPusherView);

        this.startPlay();
    }

    private void startPlay() {
        mPusherView.setKeepScreenOn(true);
        int playType = (!StringUtils.isEmpty(this.rtmpUrl) && (this.rtmpUrl.startsWith("http") || this.rtmpUrl.startsWith("https"))) ? 1 : 0;
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setRenderRotation(0);
        mLivePlayer.startPlay(this.rtmpUrl, playType);
        // Each status code the player reports is logged and forwarded to ZhiboUtils as a decimal
        // string.
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int status, Bundle bundle) {
                Log.e("!!!!", "player status = " + status);
                ZhiboUtils.playerNetworkCallJsSuccessHandlerResutl(String.valueOf(status));
            }

            @Override
            public void onNetStatus(Bundle bundle) {
            }

        });

        // This local copy hides the field of the same name and is read once. Later frames keep
        // using this width even if the container is resized.
        int parentWidth = parentView.getWidth();
        mLivePlayer.setVideoRenderListener(new TXLivePlayer.ITXLivePlayVideoRenderListener() {

            @Override
            public void onRenderVideoFrame(TXLivePlayer.TXLiteAVTexture txLiteAVTexture) {
                int textureHeight = txLiteAVTexture.height;
                int textureWidth = txLiteAVTexture.width;

                // Scales the frame height to the container width. For example, a 1280x720 frame in
                // a 1080-wide container gives 720 * (1080 / 1280) = 607.5, which truncates to 607.
                int newHeight = (int) (textureHeight * ((float) parentWidth / textureWidth));
                Log.d("DemoApp", String.format("width:%s  height:%s", textureWidth, textureHeight));
                ViewGroup.LayoutParams layoutParam = mPusherView.getLayoutParams();
                // Only frames wider than tall get the computed height and 150 pixels of top
                // padding. Square and tall frames fill the parent with no padding.
                if (textureWidth > textureHeight) {
                    // 横屏
                    layoutParam.height = newHeight;
                    layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The layout change is posted to the view rather than applied inside the frame
                    // callback.
                    mPusherView.post(() -> {
                        mPusherView.setLayoutParams(layoutParam);
                        parentView.setPadding(0, 150, 0, 0);
                    });
                } else {
                    // 竖屏
                    layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mPusherView.post(() -> {
                        mPusherView.setLayoutParams(layoutParam);
                        parentView.setPadding(0, 0, 0, 0);
                    });
                }
            }

        }, null);

    }

    public void stopPlayLive() {
        // Does nothing before init has created the player.
        if (mLivePlayer != null) {
            mPusherView.setKeepScreenOn(false);
            mLivePlayer.stopPlay(true);
            mPusherView.onDestroy();
        }
    }


    public void pausePlay() {
        // Before init the player is null and the pause request is dropped.
        if (this.mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    public void resumePlay() {
        if (this.mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback stops before unregistering, and a player that was never created is skipped.
        stopPlayLive();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 点击事件
     */
    private void setEvent() {

    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
    }

    /**
     * 直播状态回调信息
     */
    @Override
    public void onNetStatus(Bundle bundle) {

    }
}
