/*
 * Forwards straight to MainActivity with the start address and closes itself with a fade.
 * loadDefaultUrl picks that address and is also used by PrivacyAgreement.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.StringUtils;
import com.landavio.R;
import com.landavio.demo.Utils.AppPreferences;
import com.landavio.demo.Utils.KuangUtil;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String defaultUrl = loadDefaultUrl();

        // jump to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", defaultUrl);
        startActivity(intent);

        // make a fade transition
        this.overridePendingTransition(R.anim.cl_fade_in, R.anim.cl_fade_out);

        // Finishing takes the splash off the back stack, so back from the main screen skips it.
        this.finish();
    }

    /**
     * Debug builds prefer a saved self_url that is non-blank after trimming and otherwise use the
     * debug address, while release builds always use the production address. Both fixed addresses
     * end with the current time in milliseconds, so each call returns a different URL, e.g.
     * time=1000 and then time=1500.
     */
    public static String loadDefaultUrl() {
        if (KuangUtil.isDebug()) {
            Object self_url = AppPreferences.getData("self_url", "");
            if (self_url != null && !StringUtils.isTrimEmpty(String.valueOf(self_url))) {
                return String.valueOf(self_url);
            } else {
                return "https://nexth5.app.example/app/?time=" + System.currentTimeMillis(); // 调试地址
            }
        } else {
            return "https://h5.app.example/app/?time=" + System.currentTimeMillis(); // 发布正式版本地址
        }
    }
}
