// Stand-in for the Tencent live SDK's play listener (com.tencent.rtmp), served only as native ARM
// code: TXLivePlayer reports its events (codes in TXLivePlayer) through it.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
