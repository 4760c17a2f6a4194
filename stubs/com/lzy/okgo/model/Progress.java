// Stand-in for OkGo's Progress (com.lzy.okgo), which no registry serves: bytes moved so far out of the total (-1 when unknown).
package com.lzy.okgo.model;

public class Progress {
    public long totalSize;
    public long currentSize;
    /** currentSize / totalSize, 0 while the total is unknown. */
    public float fraction;
    /** Why a download failed, else null. */
    public Throwable exception;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
    }

    @Override
    public String toString() {
        return "Progress{" + currentSize + "/" + totalSize + (exception != null ? ", " + exception : "") + "}";
    }
}
