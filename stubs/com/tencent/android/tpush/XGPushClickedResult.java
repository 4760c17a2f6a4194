// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a tapped notification as XGPushBaseReceiver read it.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {
    private final Long msgId;

    public XGPushClickedResult(String title, String content, String customContent, Long msgId) {
        super(title, content, customContent);
        this.msgId = msgId;
    }

    public Long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return super.toString() + "(msgId=" + msgId + ")";
    }
}
