// Stand-in for the MobPush SDK's message intake (com.mob.pushsdk), which no registry serves: turns an ACTION intent into a message for every registered receiver, unless stopped.
package com.mob.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class MobPushServiceReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.mob.push.intent.MESSAGE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    /** A JSON object string; its values are read as strings. */
    public static final String EXTRA_EXTRAS = "extras";
    /** One of KIND_RECEIVED (a notification arrived), KIND_OPENED (the user tapped it), KIND_CUSTOM (a pass-through message). */
    public static final String EXTRA_KIND = "kind";
    public static final String KIND_RECEIVED = "received";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_CUSTOM = "custom";

    private static final String TAG = "MobPushServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction()) || MobPush.isStopped(context)) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        HashMap<String, String> extras = readExtras(intent.getStringExtra(EXTRA_EXTRAS));
        MobPushNotifyMessage notify = new MobPushNotifyMessage(intent.getStringExtra(EXTRA_TITLE), content, messageId, extras);
        for (MobPushReceiver receiver : MobPush.receivers()) {
            if (KIND_RECEIVED.equals(kind)) {
                receiver.onNotifyMessageReceive(context, notify);
            } else if (KIND_OPENED.equals(kind)) {
                receiver.onNotifyMessageOpenedReceive(context, notify);
            } else if (KIND_CUSTOM.equals(kind)) {
                receiver.onCustomMessageReceive(context, new MobPushCustomMessage(content, messageId, extras));
            } else {
                Log.w(TAG, "message of unknown kind dropped: " + kind);
                return;
            }
        }
    }

    /** Unparsable extras are dropped (logged) and the message goes on with none. */
    private static HashMap<String, String> readExtras(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "extras are not a JSON object: " + json, e);
        }
        return map;
    }
}
