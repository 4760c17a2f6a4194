// Stand-in for the MobPush SDK (com.mob.pushsdk), which no registry serves: a pass-through (never shown) message as MobPushServiceReceiver read it.
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushCustomMessage {
    private final String content;
    private final String messageId;
    private final HashMap<String, String> extrasMap;

    public MobPushCustomMessage(String content, String messageId, HashMap<String, String> extrasMap) {
        this.content = content;
        this.messageId = messageId;
        this.extrasMap = extrasMap == null ? new HashMap<>() : extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{messageId=" + messageId + ", content=" + content + ", extras=" + extrasMap + "}";
    }
}
