// Stand-in for the MobPush SDK (com.mob.pushsdk), which no registry serves: what a registered receiver is told (see MobPush, MobPushServiceReceiver).
package com.mob.pushsdk;

import android.content.Context;

public interface MobPushReceiver {
    void onCustomMessageReceive(Context context, MobPushCustomMessage message);

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage message);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message);

    /** operation is MobPush.TAGS_ADD or MobPush.TAGS_DELETE; errorCode 0 means done. */
    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
