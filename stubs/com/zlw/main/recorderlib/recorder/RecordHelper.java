// Stand-in for the zlw recorder library (com.zlw.main.recorderlib), which no registry serves: holds
// the recorder states RecordManager reports.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState {
        /** Nothing recorded yet, or the last recording failed. */
        IDLE,
        RECORDING,
        PAUSE,
        /** Stop asked; the file is being finished. */
        STOP,
        /** The file is written and has been handed to the result listener. */
        FINISH
    }
}
