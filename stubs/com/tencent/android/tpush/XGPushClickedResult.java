// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a tapped notification as XGPushBaseReceiver read it.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;
    private final Long msgId;

    public XGPushClickedResult(String title, String content, String customContent, Long msgId) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.msgId = msgId;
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

    public Long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "}";
    }
}
