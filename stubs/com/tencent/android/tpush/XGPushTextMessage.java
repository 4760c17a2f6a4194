// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a text (pass-through) message as XGPushBaseReceiver read it, and the base of the notification results.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
