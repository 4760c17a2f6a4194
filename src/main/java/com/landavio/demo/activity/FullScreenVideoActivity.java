/*
 * Plays one video, taken from the "url" intent extra, full screen in a VideoView that forms the
 * whole activity content. getContentView builds that view and lets the window draw into the
 * short-edge display cutout. initView then sets the URL, assembles a StandardVideoController from
 * completion, error, prepare, playback-control, gesture and title components, applies 16:9 scaling
 * and starts playback. The title's back button always finishes the activity, while the system back
 * key only does so while the controller is unlocked.
 */
package com.landavio.demo.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.landavio.R;
import com.landavio.demo.widget.BaseVideoActivity;
import com.landavio.demo.widget.CompleteView;

public class FullScreenVideoActivity extends BaseVideoActivity<VideoView> {

    private String url;
    private StandardVideoController mController;

    @Override
    protected View getContentView() {
        mVideoView = new VideoView(this);
        adaptCutoutAboveAndroidP();
        return mVideoView;
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        mVideoView.startFullScreen();
        mVideoView.setUrl(url);

        mController = new StandardVideoController(this);
        CompleteView completeView = new CompleteView(this);
        mController.addControlComponent(completeView);
        ErrorView errorView = new ErrorView(this);
        mController.addControlComponent(errorView);
        PrepareView prepareView = new PrepareView(this);
        mController.addControlComponent(prepareView);
        VodControlView vodControlView = new VodControlView(this);
        // The full-screen toggle is hidden because playback is already full screen from
        // startFullScreen above. The total-time label gets a 16 dp right margin, converted with
        // the device density (16 dp is 48 px at density 3). The cast assumes the label's parent is
        // a LinearLayout.
        vodControlView.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) vodControlView.findViewById(R.id.total_time)
                .getLayoutParams()).rightMargin = PlayerUtils.dp2px(this, 16);
        mController.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(this);
        mController.addControlComponent(gestureView);
        TitleView component = new TitleView(this);
        View back = component.findViewById(R.id.back);
        // The title bar's back arrow closes the activity directly, without checking the controller
        // lock.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is left empty, so the title bar shows only its controls.
        component.setTitle("");
        mController.addControlComponent(component);

        mVideoView.setVideoController(mController);
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_16_9);
        mVideoView.start();
    }

    /**
     * 为AndroidP刘海区域兼容
     * 在页面初始化之前设置
     * 在刘海屏手机才有用
     */
    private void adaptCutoutAboveAndroidP() {
        // The cutout mode field exists only from API 28, so older devices keep the window's
        // default cutout behaviour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // While the controller is locked, the back press is swallowed: neither finish nor
        // super.onBackPressed runs.
        if (!mController.isLocked()) {
            finish();
        }
    }
}
