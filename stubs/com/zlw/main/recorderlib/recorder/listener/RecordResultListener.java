// Stand-in for the zlw recorder library (com.zlw.main.recorderlib), which no registry serves: gets
// the finished recording's file on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
