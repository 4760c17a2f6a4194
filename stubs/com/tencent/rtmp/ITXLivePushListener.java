// Stand-in for the Tencent live SDK's push listener (com.tencent.rtmp), served only as native ARM
// code: TXLivePusher reports its events (codes in TXLivePusher) through it.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
