// Stand-in for the skl permission library (com.skl.permissionlib), which no registry serves: hands
// the request to utilcode's PermissionUtils and maps its granted/denied lists to PermissionsInterface.
package com.skl.permissionlib;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    private final List<String> permissions = new ArrayList<>();
    private String perName;

    private PermissionUtil() {
    }

    /** The activity is not needed: utilcode asks through its own transparent activity. */
    public static PermissionUtil builder(Activity activity) {
        return new PermissionUtil();
    }

    public PermissionUtil addPermissions(String... permissions) {
        for (String p : permissions) {
            if (p != null && !this.permissions.contains(p)) {
                this.permissions.add(p);
            }
        }
        return this;
    }

    /** A human-readable reason, logged with the request. */
    public PermissionUtil addPerName(String perName) {
        this.perName = perName;
        return this;
    }

    /** Asks for the permissions without reporting the answer. */
    public void execute() {
        execute(null);
    }

    /**
     * Asks for the permissions. With none added there is nothing to ask, so nothing is missing:
     * the listener (if any) gets allAgree without any request being made.
     */
    public void execute(PermissionsInterface listener) {
        if (permissions.isEmpty()) {
            Log.w(TAG, "no permissions to ask for \"" + perName + "\"");
            if (listener != null) {
                listener.allAgree();
            }
            return;
        }
        Log.d(TAG, "asking " + permissions + " for \"" + perName + "\"");
        PermissionUtils.permission(permissions.toArray(new String[0]))
                .callback((isAllGranted, granted, deniedForever, denied) -> {
                    if (listener == null) {
                        return;
                    }
                    if (isAllGranted) {
                        listener.allAgree();
                        return;
                    }
                    for (String p : granted) {
                        listener.agree(p);
                    }
                    for (String p : denied) {
                        if (deniedForever.contains(p)) {
                            listener.refusAndNotPrompt(p);
                        } else {
                            listener.refuse(p);
                        }
                    }
                    listener.refuse();
                })
                .request();
    }
}
