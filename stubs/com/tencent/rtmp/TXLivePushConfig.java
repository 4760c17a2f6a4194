// Stand-in for the Tencent live SDK's push settings (com.tencent.rtmp), served only as native ARM
// code: it keeps the values set, for TXLivePusher.setConfig.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private boolean touchFocus = true;
    /** 1: home button below (portrait), as the app's rotation mapping gives for ROTATION_0. */
    private int homeOrientation = 1;

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public boolean isTouchFocus() {
        return touchFocus;
    }

    public void setHomeOrientation(int homeOrientation) {
        this.homeOrientation = homeOrientation;
    }

    public int getHomeOrientation() {
        return homeOrientation;
    }
}
