/*
 * Keeps the JS bridge call that asked for a scan in a static field and opens QRCodeActivity with
 * request code 99 from the top activity. Later, the scanned text is sent back to that same call as
 * {data: result}.
 */
package com.landavio.demo.Utils;

import android.content.Intent;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.activity.QRCodeActivity;

public class QRCodeUtil {

	private  static JBMap mDataMap;

	public static void JsScanQRCode(JBMap dataMap){
		mDataMap=dataMap;
		openQRCode();
	}

	private static void openQRCode() {
		Intent intent = new Intent(ActivityUtils.getTopActivity(), QRCodeActivity.class);
		ActivityUtils.getTopActivity().startActivityForResult(intent,99);
	}

	public static void callJsSuccessHandlerResutl(String result){
		// Does nothing if no scan was requested.
		if(mDataMap==null)return;
		JsonObject resultJs=new JsonObject();
		resultJs.addProperty("data",result);
		JsBridgeTools.callSuccessHandlerResutl(mDataMap,resultJs);
	}

}
