// Stand-in for the MobTech SDK core (com.mob), which no registry serves: keeps the app context and the privacy consent for the push and share stand-ins.
package com.mob;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    public static void init(Context context) {
        MobSDK.context = context == null ? null : context.getApplicationContext();
    }

    /** The context given to init, or the running application when init has not been called. */
    public static Context getContext() {
        return context != null ? context : Utils.getApp();
    }

    /** Records the user's answer to the privacy agreement; nothing here collects data either way. */
    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
