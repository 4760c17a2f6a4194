// Stand-in for the zlw recorder library (com.zlw.main.recorderlib), which no registry serves: told
// on the main thread when the recorder's state changes or recording fails.
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
