/*
 * Decides at each process start whether the app's services may start. Until the stored privacy
 * flag shows consent, it only records the launch and opens the privacy screen. Afterwards it sets
 * up preferences, the JS bridge, networking, the launch counter, push messaging and activity
 * counting. The static init methods are shared with the privacy screen, which runs the same
 * sequence after consent. Static fields hold the application and context so those methods and
 * other classes can reach them, and started minus stopped activities tell whether the app is in
 * the foreground.
 */
package com.landavio.demo.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.apkfuns.jsbridge.JsBridgeConfig;
import com.blankj.utilcode.util.SPUtils;
import com.landavio.demo.JsModule.JsBridgeModule;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.SharedPreferConfig;
import com.landavio.demo.Utils.AppPreferences;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.lzy.okgo.OkGo;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;

import java.util.List;

public class MainApplication extends Application {
    private static final String LOG_TAG = MainApplication.class.getSimpleName();
    public static final String PREFS_NAME = "GPAI_PREFS";
    public static final String IS_FIRST_LAUNCH = "IsFirstLaunch";
    public static final String NOT_ACCEPTED_PRIVACY_AGREEMENT = "notAcceptedPrivacyAgreement";

    /**
     * Set in onCreate, so getApplication returns null before that.
     */
    private static MainApplication sApplication;
    /**
     * Used by initMob and also set in onCreate, so the static init methods must not run earlier.
     */
    public static Context mContext;
    /**
     * Rises in onActivityStarted and falls in onActivityStopped only after registerStep has run;
     * until then it stays 0.
     */
    private int stepCount = 0;    // 代表已启动的Activity的数量

    /**
     * Created once by initMob and kept for the life of the process, so later calls reuse the same
     * instance.
     */
    private static MobPushMessageReceiver mobPushMessageReceiver;

    private SharedPreferences sharedPreferences;


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        sApplication = this;

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        boolean isFirstLaunch = sharedPreferences.getBoolean(IS_FIRST_LAUNCH, true);

        boolean notAcceptedPrivacyAgreement = sharedPreferences.getBoolean(NOT_ACCEPTED_PRIVACY_AGREEMENT, true);

        // Only the consent flag really decides this branch: it starts true and turns false only on
        // acceptance, while the first-launch flag is cleared right here. On the first run both are
        // true and the privacy screen opens. If the user quits without consenting, they are false
        // and true, so the privacy screen opens again. After consent both are false and the
        // services start.
        if (isFirstLaunch || notAcceptedPrivacyAgreement) {
            //更新不是第一次启动的标志
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_FIRST_LAUNCH, false);
            editor.apply();

            Intent intent = new Intent(this, PrivacyAgreement.class);
            // Starting an activity from the application context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {

            // 初始化Kuang的私有配置
            AppPreferences.getInstance(this, "Kuang");

            setupJSBridge();

            //监听网络的改变
            KuangUtil.addNetworkListener();

            // 白名单
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

            //网络请求
            initOkgo();

            //记录启动次数
            initHistoryLunch();

            //初始化mob
            initMob();

            //记录活动的activity的个数
            registerStep();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so the rest of startup can load classes from secondary dex files.
        MultiDex.install(this);
    }

    void registerStep() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                stepCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A starts (1), B starts (2), A stops (1), so the app still counts as
                // foreground.
                stepCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Every destroyed activity clears the session-type entries, not only the last one.
                SharedPreferConfig.getInstance().clear(SharedPreferConfig.TYPE_Session);
            }
        });
    }

    public boolean isForeground() {
        return stepCount > 0;
    }

    public static MainApplication getApplication() {
        return sApplication;
    }

    public static MobPushMessageReceiver getMobPushMessageReceiver() {
        // Logs on every call, and the receiver is null until initMob has run.
        Log.d(LOG_TAG, "初始化了MobPush相关的代码");
        return mobPushMessageReceiver;
    }

    public static void initMob() {
        MobSDK.init(mContext);
        MobSDK.submitPolicyGrantResult(true);
        if (mobPushMessageReceiver == null) {
            mobPushMessageReceiver = new MobPushMessageReceiver();
        }
        // Registered again on every call, with the same instance each time.
        MobPush.addPushReceiver(mobPushMessageReceiver);
    }

    public static void initHistoryLunch() {
        KuangUtil.setLauchHistory();

        // Counts launches that reached initialisation: an absent value reads as 0, so the first
        // stored value is 1, then 2, and so on.
        long isFirst = SPUtils.getInstance().getLong("isFirst", 0L) + 1L;
        SPUtils.getInstance().put("isFirst", isFirst);
    }

    public static void initOkgo() {
        OkGo.getInstance().init(getApplication());
    }

    // 设置H5通信对象的协议名称
    // 设置默认的JSBridge实例
    // 设置 JS 页面加载完成回调方法名
    // 打印调试日志
    public static void setupJSBridge() {
        JsBridgeConfig.getSetting()
                .setProtocol("JsBridge")
                .registerDefaultModule(JsBridgeTools.class, JsBridgeModule.class)
                .setLoadReadyMethod("kuang_is_ready")
                .debugMode(KuangUtil.isDebug());
    }

    /**
     * Returns null when the process list is unavailable or no entry matches this process id.
     */
    private static String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processInfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid() && processInfo.processName != null) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
