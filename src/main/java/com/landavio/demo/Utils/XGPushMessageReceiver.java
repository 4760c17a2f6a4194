/*
 * Handles callbacks from the XG push SDK by extending its base receiver. Most callbacks only log
 * what they receive. A notification click is packed into a JSON string and passed to the static
 * listener, or saved to SPUtils under "notification" when no listener is set. The static regId and
 * mListener are shared by every instance and by callers of the static methods. Nothing in this
 * class assigns regId.
 */
package com.landavio.demo.Utils;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.Map;

public class XGPushMessageReceiver extends XGPushBaseReceiver {

    public static String regId = null;

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult
            message) {
        LogUtils.e("注册","errorCode = " + errorCode + "result = " + message.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        LogUtils.e("解绑","errorCode = " + errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        LogUtils.e("设置tag","errorCode = " + errorCode + "result = " + tagName);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        LogUtils.e("删除tag","errorCode = " + errorCode + "result = " + tagName);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        LogUtils.e("文本消息","message = " + message.toString());
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        LogUtils.e("点击消息","message = " + message.toString());

        String pushMessage = getNotifactionMessage(message.getTitle(), message.getContent(),
                message.getCustomContent(), message.getMsgId());
        // A saved message is overwritten by the next click that arrives while no listener is set,
        // so only the latest one is kept.
        if (mListener != null) {
            mListener.OnListener(pushMessage);
        } else {
            // No listener yet: keep the message for later pickup
            SPUtils.getInstance().put("notification", pushMessage);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        LogUtils.e("显示消息结果","message = " + message.toString());
        LogUtils.e("显示消息结果","messageContent = " + message.getContent());
        LogUtils.e("显示消息结果","messageTitle = " + message.getTitle());
        LogUtils.e("显示消息结果","messageCustom= " + message.getCustomContent());
    }

    /**
     * Builds the JSON payload with four keys, msgId, title, content and customContent, taken as-is
     * from the click result.
     */
    private String getNotifactionMessage(String title, String content, String customContent,
                                         Long msgId) {
        Map<String, Object> map = new HashMap<>();
        map.put("msgId", msgId);
        map.put("title", title);
        map.put("content", content);
        map.put("customContent", customContent);
        return GsonUtils.toJson(map);
    }


    /**
     * Returns a new untyped map with a fixed provider and the current regId, which stays null
     * unless other code sets it.
     */
    public static Map getNotificationToken() {
        Map map = new HashMap();
        map.put("provider", "MobTech");
        map.put("token", regId);
        return map;
    }

    /**
     * Static, so one listener serves all receiver instances; setListener replaces it, and passing
     * null sends later clicks to storage.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * Callback that receives the JSON string built by getNotifactionMessage.
     */
    public interface onListener {
        void OnListener(String message);
    }
}
