// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: a platform's stored authorization (token, user id) in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(String platformName) {
        prefs = MobSDK.getContext().getSharedPreferences("sharesdk_db_" + platformName, Context.MODE_PRIVATE);
    }

    /** "" when nothing is stored. */
    public String getToken() {
        return prefs.getString("token", "");
    }

    /** "" when nothing is stored. */
    public String getUserId() {
        return prefs.getString("userId", "");
    }

    /** Stores an authorization; nothing in this stand-in obtains one, since no client app can be reached. */
    public void putToken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    public void putUserId(String userId) {
        prefs.edit().putString("userId", userId).commit();
    }

    public boolean isValid() {
        return !getToken().isEmpty();
    }

    public void removeAccount() {
        prefs.edit().clear().commit();
    }
}
