// Stand-in for the MobPush SDK (com.mob.pushsdk), which no registry serves: a notification as MobPushServiceReceiver read it from the delivering intent.
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushNotifyMessage {
    private final String title;
    private final String content;
    private final String messageId;
    private final HashMap<String, String> extrasMap;

    public MobPushNotifyMessage(String title, String content, String messageId, HashMap<String, String> extrasMap) {
        this.title = title;
        this.content = content;
        this.messageId = messageId;
        this.extrasMap = extrasMap == null ? new HashMap<>() : extrasMap;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    /** Never null; empty when the message had no extras. */
    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{messageId=" + messageId + ", title=" + title + ", content=" + content
                + ", extras=" + extrasMap + "}";
    }
}
