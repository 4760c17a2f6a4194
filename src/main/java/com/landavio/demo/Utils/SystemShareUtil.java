/*
 * Opens the Android system share sheet for text, one image or several images, chosen by the
 * lower-cased "type" option; any other type is shared as text plus link. Images are first fetched
 * through DownloadImageUtil, whose callback gives a Uri or null. Results go to a static listener
 * as a map with a msg string. For text and multiple images, success is reported two seconds after
 * the chooser starts, and a failed download reports an address error.
 */
package com.landavio.demo.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemShareUtil {

	public interface onListener {
		void OnListener(Map map);
	}

	private static onListener mListener;

	public static void setListener(onListener listener) {
		mListener = listener;
	}

	public static void share(Map options) {
		String type = options.get("type").toString().toLowerCase();
		// Missing or null text, title, link or images fall back to empty values, but type has no
		// fallback and must be present.
		String text = options.containsKey("text") && options.get("text") != null ? options.get("text").toString() : "";
		String title = options.containsKey("title") && options.get("title") != null ? options.get("title").toString() : "";
		String link = options.containsKey("link") && options.get("link") != null ? options.get("link").toString() : "";
		List images = options.containsKey("images") && options.get("images") != null ? (List) options.get("images") : new ArrayList();
		if (type.equals("text")) {
			// Text and link are joined with a newline, so an empty link still leaves a trailing
			// newline.
			shareText(text + "\n" + link, title);
		} else if (type.equals("images")) {
			shareImages(images, title);
		} else if (type.equals("image")) {
			// For image, only the first entry is shared; with an empty list nothing happens and
			// the listener is not called.
			if(images.size()>0)
				shareSingleImage((String) images.get(0),title);
		} else {
			shareText(text + "\n" + link, title);
		}
	}

	private static void shareText(String content, String title) {
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		Intent picChooserIntent = Intent.createChooser(intent, title);
		ActivityUtils.getTopActivity().startActivity(picChooserIntent);
		if(mListener!=null) {
			final HashMap<Object, Object> resultMap = new HashMap<>();
			resultMap.put("msg", "分享成功");
			// new Handler() binds to the current thread's Looper, so this must run on a thread
			// that has one, usually the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListener.OnListener(resultMap);
				}
			}, 2000L);
		}
	}

	private static void shareSingleImage(String filePath,final String title){
		new DownloadImageUtil().donwloadImg(filePath, false, false, new DownloadImageUtil.onListener() {
			@Override
			public void OnListener(Uri newUri, Bitmap imgBitmap) {
				if(newUri==null){
					if(mListener!=null){
						HashMap<Object,Object>resultMap=new HashMap<>();
						resultMap.put("msg","分享失败,文件地址有误");
						mListener.OnListener(resultMap);
					}
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, newUri);
				intent.setType("image/*");
				Intent picChooserIntent = Intent.createChooser(intent, title);
				ActivityUtils.getTopActivity().startActivity(picChooserIntent);
			}
		});
	}

	private static void shareImages(List filePaths,final String title) {
		if(filePaths==null && mListener!=null){
			HashMap<Object,Object>resultMap=new HashMap<>();
			resultMap.put("msg","分享失败,文件地址有误");
			mListener.OnListener(resultMap);
			return;
		}
		// 所有图片下载完成后再统一分享
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ArrayList<Uri> imgList = (ArrayList<Uri>) msg.obj;
				// Each successful download sends a snapshot of the Uris so far, and the sheet
				// opens only when its size reaches the number of paths; e.g. with 3 paths, the
				// third success triggers it. If any download fails, that count is never reached
				// and no sheet opens, while each failure sends its own message.
				if (imgList.size() == filePaths.size()) {
					shareToSystemImages(imgList,title);
				}
			}
		};
		ArrayList<Uri> imageList = new ArrayList<>();
		for (int i = 0; i < filePaths.size(); i++) {
			String filePath = (String) filePaths.get(i);
			new DownloadImageUtil().donwloadImg(filePath, false, false, new DownloadImageUtil.onListener() {
				@Override
				public void OnListener(Uri newUri, Bitmap imgBitmap) {
					if(newUri==null){
						if(mListener!=null){
							HashMap<Object,Object>resultMap=new HashMap<>();
							resultMap.put("msg","分享失败,文件地址有误");
							mListener.OnListener(resultMap);
						}
						return;
					}
					imageList.add(newUri);
					Message message = new Message();
					// A copy is sent, so the handler sees a fixed list even if later callbacks add
					// to imageList.
					message.obj = new ArrayList<>(imageList);
					handler.sendMessage(message);
				}
			});
		}
	}


	private static void shareToSystemImages(ArrayList<Uri> imgUri,String title) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUri);
		intent.setType("image/*");
		Intent picChooserIntent = Intent.createChooser(intent, title);
		ActivityUtils.getTopActivity().startActivity(picChooserIntent);
		if(mListener!=null) {
			final HashMap<Object, Object> resultMap = new HashMap<>();
			resultMap.put("msg", "分享成功");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListener.OnListener(resultMap);
				}
			}, 2000L);
		}
	}
}
