// Stand-in for the screenshot library (com.bear.screenshot), which no registry serves: receives the
// saved screenshot.
package com.bear.screenshot.model.i;

import com.bear.screenshot.model.ScreenBitmap;

public interface IScreenShotCallBack {
    void onResult(ScreenBitmap screenBitmap);
}
