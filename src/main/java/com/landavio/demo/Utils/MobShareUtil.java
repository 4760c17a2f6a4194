/*
 * Wraps the share SDK for sharing and third-party login, plus one method that opens the system
 * share sheet. share, wxAuth, login and wxLogout each look up a Platform by name, register this
 * object as its action listener and start the operation. The SDK then calls onComplete, onError or
 * onCancel, which build a result map with platformID, action and msg and forward it to the
 * instance listener. Cancel is reported through OnErrorListener, the same path as failure.
 * shareImages does not use the SDK callbacks and returns its map at once.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobShareUtil implements PlatformActionListener {

	public interface onListener {
		void OnSuccessListener(Map map);

		void OnErrorListener(Map map);
	}

	private onListener mListener;

	public void setListener(onListener listener) {
		mListener = listener;
	}

	public void share(Map options) {
		Platform pf;
		// The "target" value is both the platform name for ShareSDK.getPlatform and the string
		// compared with "SinaWeibo" below, so it must be non-null.
		ArrayList imgs = (ArrayList) options.get("images");
		String platform = (String) options.get("target");
		pf = ShareSDK.getPlatform(platform);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setWxUserName((String) options.get("wxUserName"));
		sp.setWxPath((String) options.get("wxPath"));
		sp.setTitle((String) options.get("title"));
		sp.setText((String) options.get("text"));
		if (imgs != null && imgs.size() > 0) {
			String url = imgs.get(0).toString();
			// Only the first entry of images is used, and an empty string leaves the image unset.
			if (url.length() > 0) {
				sp.setImageUrl(url);
			}
		}
		String fileType = (String) options.get("type");
		// "type" must be present: an empty string maps to auto, otherwise it is lower-cased before
		// lookup, so "Image" gives 2.
		sp.setShareType(getType(fileType.isEmpty() ? "auto" : fileType.toLowerCase()));
		sp.setUrl((String) options.get("link"));
		// For this platform the link is appended to the text after a space and the url is cleared,
		// e.g. text "hi" and link "L" give text "hi L".
		if (platform.equals("SinaWeibo")) {
			String title = TextUtils.isEmpty(sp.getText()) ? "" : sp.getText();
			String url = TextUtils.isEmpty(sp.getUrl()) ? "" : sp.getUrl();
			title = title + " " + url;
			sp.setText(title);
			sp.setUrl("");
		}
		// titleUrl falls back to link only when the key is absent; a present key holding null
		// still sets null.
		if (options.containsKey("titleUrl")) {
			sp.setTitleUrl((String) options.get("titleUrl"));
		} else {
			sp.setTitleUrl((String) options.get("link"));
		}
		pf.setPlatformActionListener(this);
		pf.share(sp);
	}

	private int getType(String fileType) {
		// Some names share a code: image and images are both 2, and app and link are both 4. Any
		// other name is shared as auto.
		Map typeList = CommonUtil.jsonToMap(" {auto: 0,text: 1,image: 2,images: 2,video: 6,audio: 5,file: 7,app: 4,link: 4,miniprogram: 11}");
		return Integer.parseInt((String) typeList.get(typeList.containsKey(fileType) ? fileType : "auto"));
	}

	/**
	 * API说明 调原生系统分享面板
	 */
	public Map shareImages(Map options) {
		ArrayList imgs = (ArrayList) options.get("images");
		Intent intent = new Intent();                       //创建
		intent.putExtra("Kdescription", (String) options.get("text"));
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);    //设置分享行为
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ArrayList<Uri> list = new ArrayList<>();
		// Each image string is parsed as a Uri without checks, so images must be a non-null list
		// of strings.
		for (String img : (ArrayList<String>) imgs) {
			list.add(Uri.parse(img));
		}
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		Intent picChooserIntent = Intent.createChooser(intent, "分享");
		picChooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The returned map reports success as soon as the chooser is started, not after the user
		// picks a target.
		ActivityUtils.getTopActivity().startActivity(picChooserIntent);
		HashMap<Object, Object> resultMap = new HashMap<>();
		resultMap.put("msg", "分享成功");
		return resultMap;
	}

	/**
	 * 微信授权登录
	 */
	public void wxAuth() {
		Platform wechat = ShareSDK.getPlatform("Wechat");
		if (wechat.isAuthValid()) {
			wechat.removeAccount(true);
		}
		wechat.setPlatformActionListener(this);
		wechat.authorize();
	}

	//TencentMM 是微信 QQ 是qq
	public void login(String channel, Boolean isCancelAuth) {
		//授权登录
		Platform authPlatform = ShareSDK.getPlatform(channel);
		// An existing authorisation is dropped only when isCancelAuth is true; otherwise the
		// stored one may be reused when showUser(null) starts the user-info request.
		if (authPlatform.isAuthValid() && isCancelAuth) {
			authPlatform.removeAccount(true);
		}
		authPlatform.SSOSetting(false);
		authPlatform.setPlatformActionListener(this);
		authPlatform.showUser(null);
	}

	/**
	 * 取消授权登录
	 */
	public void wxLogout(String channel) {
		Platform authPlatform = ShareSDK.getPlatform(channel);
		if (authPlatform.isAuthValid()) {
			authPlatform.removeAccount(true);
		}
		authPlatform.setPlatformActionListener(this);
		authPlatform.removeAccount(true);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
		Map<String, Object> resmap = new HashMap<String, Object>();
		resmap.put("platformID", ShareSDK.platformNameToId(platform.getName()));
		resmap.put("action", action);
		resmap.put("msg", "成功");
		// With user info, the openid from the platform db is put first and userInfo is copied over
		// it, so an openid key in userInfo wins; the whole map goes as a JSON string under DATA.
		// Without it, token and openid are sent as plain fields.
		if (userInfo != null) {
			Gson gson = new Gson();
			HashMap<String, Object> userMap = new HashMap<>();
			userMap.put("openid", platform.getDb().getUserId());
			userMap.putAll(userInfo);
			resmap.put("DATA", gson.toJson(userMap));
		} else {
			resmap.put("token", platform.getDb().getToken());
			resmap.put("openid", platform.getDb().getUserId());
		}
		if (mListener != null) {
			mListener.OnSuccessListener(resmap);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		System.out.println("失败" + throwable.toString());
		Map<String, Object> resmap = new HashMap<String, Object>();
		resmap.put("platformID", ShareSDK.platformNameToId(platform.getName()));
		resmap.put("action", action);
		resmap.put("msg", "失败");
		resmap.put("DATA", throwable.toString());
		if (mListener != null) {
			mListener.OnErrorListener(resmap);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		System.out.println("取消");
		Map<String, Object> resmap = new HashMap<String, Object>();
		resmap.put("platformID", ShareSDK.platformNameToId(platform.getName()));
		resmap.put("action", action);
		resmap.put("msg", "取消");
		if (mListener != null) {
			mListener.OnErrorListener(resmap);
		}
	}
}
