// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: share/authorize/showUser need the client app, can't reach it, report onError; removeAccount clears PlatformDb. Outcomes come later, on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_REMOVE_ACCOUNT = 4;

    private final String name;
    private final String clientApp;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name, String clientApp) {
        this.name = name;
        this.clientApp = clientApp;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /** No effect: without the client app there is no sign-in of either kind (SSO or web). */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Sharing always ends in onError here, unlike ShareSDK, which passes the content to the
     * platform's installed client app.
     */
    public void share(ShareParams params) {
        unreachable(ACTION_SHARE);
    }

    /**
     * Authorization always fails here, unlike ShareSDK, which signs in through the client app and
     * stores the token it gets.
     */
    public void authorize() {
        unreachable(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        unreachable(ACTION_USER_INFOR);
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
        PlatformActionListener told = listener;
        if (told != null) {
            later(() -> told.onComplete(this, ACTION_REMOVE_ACCOUNT, new HashMap<>()));
        }
    }

    private void unreachable(int action) {
        IllegalStateException error = new IllegalStateException(
                name + ": the " + clientApp + " client app can't be reached on this device");
        PlatformActionListener told = listener;
        if (told != null) {
            later(() -> told.onError(this, action, error));
        } else {
            Log.w("ShareSDK", "action " + action + " failed", error);
        }
    }

    /** Like the SDK, which answers from its own work, not within the call. */
    private static void later(Runnable outcome) {
        new Handler(Looper.getMainLooper()).post(outcome);
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String wxUserName;
        private String wxPath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setWxUserName(String wxUserName) {
            this.wxUserName = wxUserName;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
