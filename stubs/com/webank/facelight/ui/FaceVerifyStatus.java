// Stand-in for the WeBank face verification SDK (com.webank.facelight), which no registry serves: the liveness check modes a caller may ask for.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        REFLECTION, ACT, NUM
    }
}
