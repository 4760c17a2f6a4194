/*
 * Runs the broadcaster side of a live stream. onViewCreated reads the push address from its
 * arguments, sets a licence when one is given, builds the pusher, starts the camera preview and
 * opens a chat dialog. Pushing starts from the start button, from "PUSH" mode, or from an EventBus
 * message that carries a new address. Other messages switch the camera, pause, resume, close, and
 * adjust mirror, quality and beauty settings. Outcomes are reported to the web layer through
 * ZhiboUtils and JsBridgeTools, and liveCurrentStatus records the latest state.
 */
package com.landavio.demo.activity.zhibo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landavio.R;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.ZhiboUtils;
import com.landavio.demo.model.EventMessage;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主播推流界面
 */
public class ZhiboFragment extends Fragment implements ITXLivePushListener {
    /**
     * Created in init; every control method checks it for null, so nothing happens before init has
     * run.
     */
    private TXLivePusher mLivePusher;
    private TXCloudVideoView mPusherView;
    private String rtmpUrl, controlUrl;
    /**
     * Flipped between 0 and 1 by each successful switchCamera. setRotationForActivity reads it
     * after restarting the preview.
     */
    private int cameraId = 0;
    /**
     * Found by the same id as mPusherView, so showing or hiding it shows or hides the preview view
     * itself.
     */
    private FrameLayout live;

    /**
     * Kept as a field so setRotationForActivity can change the home orientation on this same
     * config and apply it again.
     */
    private TXLivePushConfig mLivePushConfig;

    private ImageView ivStart, ivSwitch, liveClose;
    /**
     * Yet another lookup of the preview view's id, used only to post the chat dialog.
     */
    private View pusher_tx_cloud_view;

    /* 直播状态 */
    private int liveCurrentStatus;

    public ZhiboFragment() {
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
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistered in onDestroy. An early finish below still goes through that path.
        EventBus.getDefault().register(this);
        mPusherView = view.findViewById(R.id.pusher_tx_cloud_view);
        live = view.findViewById(R.id.pusher_tx_cloud_view);
        ivStart = view.findViewById(R.id.start);
        ivSwitch = view.findViewById(R.id.iv_switch);
        liveClose = view.findViewById(R.id.live_close);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ParamsVO params = (ParamsVO) bundle.getSerializable("params");
            if (params == null) {
                ToastUtils.showLong("参数不正确，请检查后重新发起直播" + "[0]");
                this.getActivity().finish();
                return;
            }

            controlUrl = params.controlUrl;
            rtmpUrl = params.rtmpUrl;

            // isTrimEmpty treats whitespace-only text as empty, so both values need visible
            // characters before the licence is set.
            if (!StringUtils.isTrimEmpty(params.licenseKey) && !StringUtils.isTrimEmpty(params.licenseUrl)) {
                TXLiveBase.getInstance().setLicence(ActivityUtils.getTopActivity(), params.licenseUrl, params.licenseKey);
            }

            // init must come first: setEvent and startPlay use the pusher it creates, and
            // startPlay skips the preview without it.
            this.init();
            this.setEvent();
            this.startPlay();

            pusher_tx_cloud_view = view.findViewById(R.id.pusher_tx_cloud_view);
            // The runnable reads liveCurrentStatus when it runs. By then a PUSH-mode startLive
            // below has already set it to 1 or 5.
            pusher_tx_cloud_view.post(new Runnable() {
                @Override
                public void run() {
                    // A recreated screen gets its chat dialog back from the saved state.
                    if (savedInstanceState == null) {
                        ZhiboChatFragment fragment = ZhiboChatFragment.newInstance(controlUrl, liveCurrentStatus);
                        fragment.show(getChildFragmentManager(), "ChatFragment");
                    }
                }
            });

            ImageView imageView = view.findViewById(R.id.start);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLive();
                }
            });
            // "push" or "Push" also match. A null or any other mode waits for the start button or
            // a TYPE_START_PUSH message.
            if ("PUSH".equalsIgnoreCase(bundle.getString("mode"))) {
                this.startLive();
            }
        } else {
            ToastUtils.showLong("参数不正确，请检查后重新发起直播" + "[1]");
            this.getActivity().finish();
        }
    }

    @Subscribe
    public void onReceiveMsg(EventMessage msg) {
        if (msg != null) {
            if (EventMessage.TYPE_SWITCH_CAMERA == msg.getType()) {
                this.switchCamera();
            } else if (EventMessage.TYPE_CLOSE_PUSH == msg.getType()) {
                this.closeLive();
            } else if (EventMessage.TYPE_RESUME_PUSH == msg.getType()) {
                this.resumePush();
            } else if (EventMessage.TYPE_PAUSE_PUSH == msg.getType()) {
                this.pausePush();
            } else if (EventMessage.TYPE_CLOSE_PUSH_CONTAINER == msg.getType()) {
                this.getActivity().finish();
            } else if (EventMessage.TYPE_SET_MIRROR == msg.getType()) {
                // 开启镜像
                if (this.mLivePusher != null) {
                    // Mirroring turns on only for "1", ignoring case. Any other message, including
                    // null, turns it off.
                    this.mLivePusher.setMirror("1".equalsIgnoreCase(msg.getMessage()));
                }
            } else if (EventMessage.TYPE_SET_QUALITY_PLAY == msg.getType()) {
                // 画质
                if (this.mLivePusher != null && !StringUtils.isEmpty(msg.getMessage())) {
                    // The empty check comes first. Integer.parseInt still needs a decimal integer
                    // string, and other text raises NumberFormatException.
                    this.mLivePusher.setVideoQuality(Integer.parseInt(msg.getMessage()), false, false);
                }
            } else if (EventMessage.TYPE_SET_BEAUTY_STYLE == msg.getType()) {
                // 磨皮风格
                if (this.mLivePusher != null) {
                    // Each beauty setter gets the message parsed as an int, and is skipped only
                    // when no pusher exists.
                    this.mLivePusher.getBeautyManager().setBeautyStyle(Integer.parseInt(msg.getMessage()));
                }
            } else if (EventMessage.TYPE_SET_BEAUTY_LEVEL == msg.getType()) {
                // 设置美颜级别
                if (this.mLivePusher != null) {
                    this.mLivePusher.getBeautyManager().setBeautyLevel(Integer.parseInt(msg.getMessage()));
                }
            } else if (EventMessage.TYPE_SET_WHITENESS_LEVEL == msg.getType()) {
                // 设置美白级别
                if (this.mLivePusher != null) {
                    this.mLivePusher.getBeautyManager().setWhitenessLevel(Integer.parseInt(msg.getMessage()));
                }
            } else if (EventMessage.TYPE_SET_RUDDY_LEVEL == msg.getType()) {
                // 设置红润级别
                if (this.mLivePusher != null) {
                    this.mLivePusher.getBeautyManager().setRuddyLevel(Integer.parseInt(msg.getMessage()));
                }
            }else if (EventMessage.TYPE_SET_FACE_SLIM_LEVEL == msg.getType()) {
                // 设置瘦脸级别
                if (this.mLivePusher != null) {
                    this.mLivePusher.getBeautyManager().setFaceSlimLevel(Integer.parseInt(msg.getMessage()));
                }
            } else if (EventMessage.TYPE_START_PUSH == msg.getType()) {
                // The address is stored before startLive, so this push and any later restart use
                // it.
                this.rtmpUrl = msg.getMessage();
                startLive();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init() {
        mLivePushConfig = new TXLivePushConfig();
        // The pusher is tied to the topmost activity, not to this fragment's context.
        mLivePusher = new TXLivePusher(ActivityUtils.getTopActivity());
        mLivePusher.setZoom(1);
        mLivePushConfig.setTouchFocus(false);
        // The config is applied once here, and setRotationForActivity applies it again after each
        // change.
        mLivePusher.setConfig(mLivePushConfig);
    }

    /**
     * 点击事件
     */
    private void setEvent() {
        liveClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which stops the push and the preview.
                getActivity().finish();
            }
        });

        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }


    /**
     * 切换前后摄像头
     */
    private void switchCamera() {
        // Without a pusher, cameraId stays as it is, so it still matches the camera actually in
        // use.
        if (this.mLivePusher != null) {
            this.mLivePusher.switchCamera();
            if (this.cameraId == 0) {
                this.cameraId = 1;
            } else {
                this.cameraId = 0;
            }
        }
    }

    private void startPlay() {
        // live is the preview view, so this undoes closeLive hiding it.
        live.setVisibility(View.VISIBLE);
        if (this.mLivePusher != null) {
            this.mLivePusher.startCameraPreview(mPusherView);
        }
    }

    public void startLive() {
        if (this.mLivePusher == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();

        // 设置启动推流路径
        int ret = this.mLivePusher.startPusher(this.rtmpUrl);
        if (KuangUtil.isDebug()) {
            Log.e("~~~~~~", "startLive ret = " + ret);
        }
        // Only 0 counts as success, which hides the controls. Any other return (-5: the licence,
        // -1: a missing or invalid url) sends status 5 to the web view and fires the fail callback.
        if (ret != 0) {
            // 启动失败
            this.liveCurrentStatus = 5;
            params.put("liveCurrentStatus", 5);
            JsBridgeTools.injectPropertyToWebView(params);
            ZhiboUtils.pushCallJsFailHandlerResutl("fail");
        } else {
            this.liveCurrentStatus = 1;
            // On success, the start, close and switch controls are all hidden.
            this.ivStart.setVisibility(View.GONE);
            liveClose.setVisibility(View.GONE);
            ivSwitch.setVisibility(View.GONE);
            mPusherView.setKeepScreenOn(true);
            ZhiboUtils.pushCallJsSuccessHandlerResutl("success");
        }

        // The listener is set after the start attempt, even when it failed. Each event code is
        // forwarded as a decimal string.
        this.mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle bundle) {
                Log.e("@@@@@", "pushListener status = " + event);
                ZhiboUtils.pushNetworkCallJsSuccessHandlerResutl(String.valueOf(event));
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
    }

    public void closeLive() {
        if (this.mLivePusher != null) {
            // Hides the preview before stopping. Status 4 then stops onConfigurationChanged from
            // restarting the camera.
            this.live.setVisibility(View.GONE);
            this.stopPush();

            HashMap<String, Object> params = new HashMap<>();
            this.liveCurrentStatus = 4;
            params.put("liveCurrentStatus", 4);
            JsBridgeTools.injectPropertyToWebView(params);
        }
    }

    private void stopPush() {
        // Reports failure when there is nothing to stop. Otherwise it turns off keep-screen-on,
        // stops pushing and the camera preview, then reports success.
        if (this.mPusherView == null || this.mLivePusher == null) {
            ZhiboUtils.callJsFailHandlerResult("fail");
            return;
        }
        this.mPusherView.setKeepScreenOn(false);
        this.mLivePusher.stopPusher();
        this.mLivePusher.stopCameraPreview(true);
        ZhiboUtils.callJsSuccessHandlerResult("success");
    }

    private void pausePush() {
        if (this.mPusherView != null && this.mLivePusher != null) {
            this.mLivePusher.pausePusher();
            // After pausing, the fixed code 99901 is sent through the same channel as pusher
            // events. Resuming sends nothing.
            ZhiboUtils.pushNetworkCallJsSuccessHandlerResutl(String.valueOf(99901));
        }
    }

    public void resumePush() {
        if (this.mPusherView != null && this.mLivePusher != null) {
            this.mLivePusher.resumePusher();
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
        // Stops the push before unregistering, so no message can arrive between the two calls.
        this.stopPush();
        EventBus.getDefault().unregister(this);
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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setRotationForActivity uses mLivePusher and mLivePushConfig, so it requires that init
        // has run. Once closeLive has ended the live, the camera stays off.
        if (this.liveCurrentStatus != 4) {
            this.setRotationForActivity();
        }
    }

    private void setRotationForActivity() {
        // Maps display rotation to the value given to setHomeOrientation: ROTATION_0 gives 1, 90
        // gives 0, 180 gives 3, 270 gives 2, and any other value falls back to 1.
        int orientation = 0;
        // 获取手机屏幕旋转角度
        int currentOrentation = this.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (currentOrentation) {
            case Surface.ROTATION_0:
                orientation = 1;
                break;
            case Surface.ROTATION_90:
                orientation = 0;
                break;
            case Surface.ROTATION_180:
                orientation = 3;
                break;
            case Surface.ROTATION_270:
                orientation = 2;
                break;
            default:
                orientation = 1;
                break;
        }
        // The new home orientation takes effect through setConfig, and then the camera preview is
        // stopped and started again.
        this.mLivePushConfig.setHomeOrientation(orientation);
        this.mLivePusher.setRenderRotation(0);
        this.mLivePusher.setConfig(mLivePushConfig);
        this.mLivePusher.stopCameraPreview(true);
        this.mLivePusher.startCameraPreview(mPusherView);
        // With cameraId at 1, switchCamera flips it to 0, and the next line sets it back to 1. The
        // pusher gets one extra switch while the field keeps its value.
        if (this.cameraId != 0) {
            this.switchCamera();
            this.cameraId = 1;
        }
    }

}
