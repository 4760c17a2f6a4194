/*
 * Receives callbacks from the push SDK and acts only on a tapped notification, turning it into a
 * JSON object. onNotifyMessageOpenedReceive packs title, content, extras and message id through
 * getNotifactionMessage. It then hands the object to the static listener if one is set, or else
 * stores its string in SPUtils under "notification". Because the listener is static, one
 * registration serves every receiver instance. The other callbacks only print to standard output.
 */
package com.landavio.demo.Utils;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

public class MobPushMessageReceiver implements MobPushReceiver {

	public interface onListener {
		void OnListener(JsonObject messObj);
	}

	/**
	 * Static and shared by all instances; setting it again replaces the previous listener, and
	 * setting null sends later taps to the stored fallback.
	 */
	private static onListener mListener;

	public static void setListener(onListener listener) {
		mListener = listener;
	}

	@Override
	public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
		//自定义（透传）消息接收监听，自定义（透传）消息是只发送到客户端，不会进行展示的消息
		System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());
	}

	@Override
	public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {
		//通知消息接收监听，收到指定的通知消息时，触发此监听方法
		System.out.println("MobPush onNotifyMessageReceive:" + notifyMessage.toString());

	}

	@Override
	public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {
		//收到通知消息时，单击消息图标将触发此方法
		System.out.println("MobPush onNotifyMessageOpenedReceive:" + notifyMessage.toString());
		// The extras map is serialised with GsonUtils here and parsed back in
		// getNotifactionMessage, so customContent ends up as a nested object rather than a string.
		JsonObject json = getNotifactionMessage(
			notifyMessage.getTitle(),
			notifyMessage.getContent(),
			GsonUtils.toJson(notifyMessage.getExtrasMap()),
			notifyMessage.getMessageId()
		);
		// With no listener registered, the packed JSON is saved under "notification", so it can be
		// picked up later.
		if(mListener != null){
			mListener.OnListener(json);
		}else{
			SPUtils.getInstance().put("notification",json.toString());
		}
	}

	@Override
	public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
		// 标签操作监听，注册Receiver之后，每次设置或删除标签操作之后将触发此监听方法
		// 参数的顺序为 context, 标签集合, 操作，错误码
		System.out.println("onTagsCallback:" + operation + "  " + errorCode);
	}

	@Override
	public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
		// 别名操作监听，注册Receiver后，每次设置或删除别名操作之后将触发此监听方法
		//参数的顺序为 context, 别名, 操作，错误码
		System.out.println("onAliasCallback:" + alias + "  " + operation + "  " + errorCode);
	}

	//将通知消息数据打包成json
	private JsonObject getNotifactionMessage(String title, String content, String customContent,String msgId){
		JsonObject messlist = new JsonObject();
		messlist.addProperty("msgId", msgId);
		messlist.addProperty("title", title);
		messlist.addProperty("content", content);
		//将customContent转成jsonobject再返回，方便上层应用获取自定义字段内容
		messlist.add("customContent", GsonUtils.fromJson(customContent,JsonObject.class));
		return messlist;
	}

}
