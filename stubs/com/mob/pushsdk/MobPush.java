// Stand-in for the MobPush SDK (com.mob.pushsdk), which no registry serves: a kept per-install registration id, kept tags (SharedPreferences PREFS), the registered receivers, stopPush.
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    /** SharedPreferences file holding registrationId, tags (a string set) and stopped. */
    public static final String PREFS = "mobpush_standin";
    /** Operation codes given to MobPushReceiver.onTagsCallback. */
    public static final int TAGS_ADD = 1;
    public static final int TAGS_DELETE = 2;

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<>();

    public interface RegistrationIdCallback {
        void onCallback(String registrationId);
    }

    /** Answers with an id made once per install (a random UUID) and kept from then on. */
    public static void getRegistrationId(RegistrationIdCallback callback) {
        SharedPreferences prefs = prefs(MobSDK.getContext());
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registrationId", id).commit();
        }
        callback.onCallback(id);
    }

    /** Adding a receiver twice has no further effect. */
    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void addTags(String[] tags) {
        changeTags(tags, TAGS_ADD);
    }

    public static void deleteTags(String[] tags) {
        changeTags(tags, TAGS_DELETE);
    }

    /** No message is delivered from now on, also after a restart of the app. */
    public static void stopPush() {
        prefs(MobSDK.getContext()).edit().putBoolean("stopped", true).commit();
    }

    static boolean isStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    static List<MobPushReceiver> receivers() {
        return receivers;
    }

    private static void changeTags(String[] tags, int operation) {
        Context context = MobSDK.getContext();
        SharedPreferences prefs = prefs(context);
        Set<String> kept = new HashSet<>(prefs.getStringSet("tags", new HashSet<>()));
        List<String> given = Arrays.asList(tags);
        if (operation == TAGS_ADD) {
            kept.addAll(given);
        } else {
            kept.removeAll(given);
        }
        prefs.edit().putStringSet("tags", kept).commit();
        for (MobPushReceiver receiver : receivers) {
            receiver.onTagsCallback(context, tags, operation, 0);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
