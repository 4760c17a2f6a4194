// Stand-in for the WeBank face verification SDK (com.webank.facelight), which no registry serves: how WbCloudFaceVerifySdk reports its login.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
