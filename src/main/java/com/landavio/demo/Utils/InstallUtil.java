package com.landavio.demo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Installs downloaded APKs: checks the "install unknown apps" permission, sends the user to its
 * settings page, and hands the file to the package installer.
 */
public class InstallUtil {

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    /** Waits for the user to come back from the settings page. */
    private static InstallPermissionCallBack pendingCallBack;

    /** Granted below Android 8, else when this app may request package installs. */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Utils.getApp().getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * Opens this app's "install unknown apps" setting from utilcode's transparent activity and,
     * when the user returns, reports the permission as it then stands. Below Android 8 there is
     * no such setting and installs are allowed.
     */
    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        pendingCallBack = callBack;
        UtilsTransActivity.start(activity, new SettingDelegate());
    }

    /** Travels in the intent as a Serializable, so it holds no state of its own. */
    private static class SettingDelegate extends UtilsTransActivity.TransActivityDelegate {
        @Override
        public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())), 1);
            } catch (Exception e) { // no such settings page on this device
                onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
            activity.finish();
            InstallPermissionCallBack callBack = pendingCallBack;
            pendingCallBack = null;
            if (callBack != null) {
                checkInstallPermission(activity, callBack);
            }
        }
    }

    /** Starts the package installer on the APK at path: onSuccess once started, else onFail. */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(UriUtils.file2Uri(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = activity != null ? activity : Utils.getApp();
            context.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }
}
