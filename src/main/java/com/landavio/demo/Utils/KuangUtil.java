/*
 * Static helpers that expose device facts, clipboard, network state, app foreground state,
 * key-value storage, brightness, map apps, push tags and photo saving as maps or Gson JsonObjects.
 * Nearly every call reaches the platform through ActivityUtils.getTopActivity(), so an activity
 * has to be in front. Network and app-state events share the one static mListener set by
 * setListener, and callers tell them apart only by their key, "type" or "appState"; savePhoto
 * reports through its own listener argument instead. Storage goes through CacheDiskUtils, launch
 * history through AppPreferences, and push tags through MobPush.
 */
package com.landavio.demo.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.BrightnessUtils;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.VibrateUtils;
import com.google.gson.JsonObject;
import com.mob.pushsdk.MobPush;
import com.skl.permissionlib.PermissionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuangUtil {

    /**
     * Shared by the network and app-state listeners; setListener replaces it for all of them.
     */
    private static onListener mListener;

    /**
     * Reported in getDeviceInfo and recorded in every launch-history entry.
     */
    public static String kuangVersion = "2.2.3";

    public static void setListener(onListener listener) {
        KuangUtil.mListener = listener;
    }

    private static OnPageStateChangeListener onPageStateChangeListener;

    public static void setPageStateChangeListener(OnPageStateChangeListener listener) {
        KuangUtil.onPageStateChangeListener = listener;
    }

    public static OnPageStateChangeListener getPageStateChangeListener() {
        return onPageStateChangeListener;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's ApplicationInfo; any exception, such as having no
     * top activity, leaves the result false.
     */
    public static boolean isDebug(){
        boolean isDebug = false;
        try {
            isDebug = 0 != (ActivityUtils.getTopActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (Exception e) {
        }
        return isDebug;
    }

    public static String getAppVerion() {
        return AppUtils.getAppVersionName();
    }

    /**
     * Collects values into a HashMap, then converts that map to JSON text and parses it back,
     * which yields a Gson JsonObject. A null Build.ID or locale is replaced by "", and the
     * status-bar height is converted from pixels with CommonUtil.px2dip. homeIndicatorHeight is
     * always 0 on this platform.
     */
    public static JsonObject getDeviceInfo(){
        Map<String,Object> deviceInfo = new HashMap<String,Object>();
        deviceInfo.put("DeviceUniqueID",DeviceUtils.getUniqueDeviceId());
        deviceInfo.put("DeviceName",android.os.Build.DEVICE);
        deviceInfo.put("DeviceManufacturer",android.os.Build.MANUFACTURER);
        deviceInfo.put("DeviceBrand",android.os.Build.BRAND);
        deviceInfo.put("DeviceModel",DeviceUtils.getModel());
        if (android.os.Build.ID != null) {
            deviceInfo.put("DeviceID",android.os.Build.ID);
        }else {
            deviceInfo.put("DeviceID","");
        }
        if (ActivityUtils.getTopActivity().getResources().getConfiguration().locale != null) {
            deviceInfo.put("DeviceLocale",ActivityUtils.getTopActivity().getResources().getConfiguration().locale);
        }else {
            deviceInfo.put("DeviceLocale","");
        }
        deviceInfo.put("SystemName","Android");
        deviceInfo.put("SystemVersion",DeviceUtils.getSDKVersionName());
        deviceInfo.put("AppVersion",AppUtils.getAppVersionName());
        deviceInfo.put("BundleId",AppUtils.getAppPackageName());
        deviceInfo.put("buildVersion",AppUtils.getAppVersionCode());

        deviceInfo.put("kuangVersion",kuangVersion);
        deviceInfo.put("UserAgent",UserAgentUtil.getUserAgent());
        deviceInfo.put("Timezone",getTimeZone());

        deviceInfo.put("StatusBarHeight",CommonUtil.px2dip(ActivityUtils.getTopActivity(), BarUtils.getStatusBarHeight()));

        deviceInfo.put("IsEmulator", DeviceUtils.isEmulator());
        deviceInfo.put("IsTablet", DeviceUtils.isTablet());
        deviceInfo.put("homeIndicatorHeight", 0);
        String json = GsonUtils.toJson(deviceInfo);

        return GsonUtils.fromJson(json, JsonObject.class);
    }

    /**
     * The default time zone ID, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone(){
        TimeZone  timeZone = Calendar.getInstance().getTimeZone();
        return timeZone.getID();
    }

    /**
     * Replaces the primary clip with plain text under the fixed label "Label".
     */
    public static void setClipeBoardContent(String text) {
        ClipboardManager clipboard = (ClipboardManager) ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    public static JsonObject getClipeBoardContent(){
        ClipboardManager clipboard = (ClipboardManager) ActivityUtils.getTopActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        //获取剪贴板管理器
        ClipData clip = clipboard.getPrimaryClip();
        // Falls back to a single space, not an empty string, when the clipboard is empty or its
        // first item has no text; only the first item is read.
        String copyStr = " ";
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            if (item != null && item.getText() != null) {
                copyStr = item.getText().toString();
            }
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", copyStr);

        return jsonObject;
    }

    public interface onListener {
        void OnListener(Map result);
    }

    /**
     * The enum name is lower-cased and its prefix removed, so NETWORK_WIFI becomes "wifi".
     */
    public static JsonObject getNetworkInfo(){
        String networkType = NetworkUtils.getNetworkType().name().toLowerCase();
        networkType = networkType.replace("network_", "");

        Map<String,Object> values = new HashMap<String,Object>();
        values.put("type", networkType);

        String json = GsonUtils.toJson(values);

        return GsonUtils.fromJson(json, JsonObject.class);
    }

    /**
     * Holds the single registered network listener so removeNetWorkListener can unregister it.
     */
    private static NetworkUtils.OnNetworkStatusChangedListener netWorkListener;

    /**
     * Each call replaces the registered listener. One result map is reused and mutated across that
     * registration's callbacks. A disconnect reports "unknown".
     */
    public static void addNetworkListener(){
        Map<String,Object> result = new HashMap<String,Object>();
        removeNetWorkListener();
        netWorkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                result.put("type","unknown");
                if (mListener != null) {
                    mListener.OnListener(result);
                }
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                // Ignores the networkType argument and queries the current type again, applying
                // the same name conversion as getNetworkInfo.
                String netWorkType = NetworkUtils.getNetworkType().name().toLowerCase();
                netWorkType = netWorkType.replace("network_", "");
                result.put("type",netWorkType);
                if (mListener != null) {
                    mListener.OnListener(result);
                }
            }
        };
        NetworkUtils.registerNetworkStatusChangedListener(netWorkListener);
    }

    public static void removeNetWorkListener(){
        NetworkUtils.unregisterNetworkStatusChangedListener(netWorkListener);
    }

    /**
     * Maps each caller's tag to its listener so removeAppStatusChangedListener can unregister it
     * by tag.
     */
    private static final Map<String, Utils.OnAppStatusChangedListener> appStatusListeners = new HashMap<>();

    public static void addAppStatusChangedListener(String tag){
        // One result map per registration, mutated before each callback, so a listener that keeps
        // it sees later changes.
        Map<String,Object> result = new HashMap<String,Object>();
        Utils.OnAppStatusChangedListener appStatueLinstener = new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                result.put("appState","active");
                if (mListener != null) {
                    mListener.OnListener(result);
                }
            }

            @Override
            public void onBackground(Activity activity) {
                result.put("appState","background");
                if (mListener != null) {
                    mListener.OnListener(result);
                }
            }
        };

        appStatusListeners.put(tag, appStatueLinstener);
        AppUtils.registerAppStatusChangedListener(appStatueLinstener);
    }

    /**
     * Removes the tag's entry and unregisters whatever listener it held.
     */
    public static void removeAppStatusChangedListener(String tag){
        AppUtils.unregisterAppStatusChangedListener(appStatusListeners.remove(tag));
    }

    /**
     * Returns an empty map on success and a map holding "fail" otherwise. The target picks the URL
     * scheme, but only when that app is installed; an unknown or missing app fails. Only the
     * address is URI-encoded, and latitude and longitude are appended raw. For amap with latitude
     * 30 and longitude 120, the URL ends "&lat=30&lon=120&zoom=17&dev=0".
     */
    public static Map openMap(JBMap options) {

        Map result = new HashMap();
        if (options == null) {
            result.put("fail","参数为空");
            return result;
        }
        String target = options.getString("target");//baidumap amap qqmap
        String address = options.getString("address");
        String latitude = options.getString("latitude");
        String longitude = options.getString("longitude");

        String url = "";

        if (target.equals("baidumap") && CommonUtil.isBaiduMapClientInstalled(ActivityUtils.getTopActivity())) {
            url = "baidumap://map/geocoder?src=" + AppUtils.getAppName() +  "&address=" + Uri.encode(address);
        }else if (target.equals("amap") && CommonUtil.isAMapClientInstalled(ActivityUtils.getTopActivity())) {
            url = "androidamap://viewMap?sourceApplication="+ AppUtils.getAppName() + "&poiname=" + Uri.encode(address) + "&lat=" + latitude + "&lon=" + longitude + "&zoom=17&dev=0";
        }else if (target.equals("qqmap") && CommonUtil.isTencentMapClientInstalled(ActivityUtils.getTopActivity())) {
            //从当前位置到传入的地址和坐标
            url = "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=" + Uri.encode(address) +
                    "&tocoord=" + latitude + "," + longitude + "&referer=YOUR_QQMAP_KEY";
        }else {
            result.put("fail",target + ": 没有找到此应用");
            return result;
        }

        // Success is reported even when openLink finds no activity for the URL and opens nothing.
        openLink(url);

        return result;
    }

    /**
     * Only "wechat", "qq" and "sinaWeibo" are checked; any other target returns false.
     */
    public static boolean checkThirdInstalled(String target){
        if (target.equals("wechat")) {
            return CommonUtil.isWechatInstalled(ActivityUtils.getTopActivity());
        }else if (target.equals("qq")) {
            return CommonUtil.isQQClientInstalled(ActivityUtils.getTopActivity());
        }else if (target.equals("sinaWeibo")) {
            return CommonUtil.isWeiboInstalled(ActivityUtils.getTopActivity());
        }

        return false;
    }

    public static void openLink(String url){
        Uri uri = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the activity only when something resolves the intent, which avoids
        // ActivityNotFoundException but gives the caller no signal that nothing opened.
        if (launchBrowser.resolveActivity(ActivityUtils.getTopActivity().getPackageManager()) != null) {
            ActivityUtils.getTopActivity().startActivity(launchBrowser);
        }
    }
    /**
     * Downloads each URL with its own DownloadImageUtil, passing timestamp through for file
     * naming. Without WRITE_EXTERNAL_STORAGE it only launches a permission request and reports
     * "没有权限" at once, without retrying. Each success raises the shared count, and the handler
     * reports completion when the count equals the list size. With three URLs that all succeed,
     * the messages carry 1, 2 and 3, and the third one triggers "保存完成".
     */
    public static void savePhoto(List<String> urlString,boolean timestamp,onListener listener) {

        if (PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            /*
             * Counts successful saves in this batch. It is reset to 0 whenever the handler reports
             * failure or completion.
             */
            AtomicInteger index = new AtomicInteger();

            // Created with no Looper argument, so it binds to the calling thread's looper;
            // savePhoto therefore has to run on a looper thread, normally the main thread.
            Handler mHandler = new Handler() {

                @Override

                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    if (listener != null) {
                        HashMap<String , Object> map = new HashMap<String , Object>() ;
                        // A null obj marks a failed download, and its arg1 stays 0.
                        if (msg.obj == null) {
                            map.put("msg","图片下载失败");
                            index.set(0);
                            listener.OnListener(map);
                        }
                        if (msg.arg1 == urlString.size()) {
                            map.put("msg","保存完成");
                            index.set(0);
                            listener.OnListener(map);
                        }

                    }
                }

            };
            for (String url  :urlString ) {
                Log.d("image",url);
                DownloadImageUtil manager = new DownloadImageUtil();
                manager.donwloadImg(url,true,timestamp, new DownloadImageUtil.onListener() {
                    @Override
                    public void OnListener(Uri uri, Bitmap bm) {
                        // arg1 carries the running success count only when a Uri arrived; local
                        // paths call back inside the loop, remote ones later on the UI thread.
                        Message msg = new Message();
                        if (uri != null) {
                            msg.obj = uri;
                            msg.arg1 = index.incrementAndGet();
                        }else {
                            msg.obj = null;
                        }

                        mHandler.sendMessage(msg);
                    }
                });
            }

        }else {
            // The request is not awaited, so the caller must call savePhoto again after permission
            // is granted.
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                    .addPerName("保存图片到相册需要您授权")
                    .execute();

            if (listener != null) {
                HashMap<String , Object> map = new HashMap<String , Object>() ;
                map.put("msg","没有权限");
                listener.OnListener(map);
            }
        }

    }


    /**
     * Returns the long stored under "isFirst", or the SPUtils default when nothing is stored.
     */
    public static long isFirstLauch(){
        return  SPUtils.getInstance().getLong("isFirst");
    }

    /**
     * Any exception while reading is swallowed, and the empty list is kept.
     */
    public static List getLauchHistory(){
        List values = new ArrayList();
        try {
            values = AppPreferences.getListData("lauchHistory", JsonObject.class);
        }catch (Exception e){
        }
        return values;
    }

    /**
     * Appends a version and timestamp entry and rewrites the whole list, so it grows by one on
     * every call.
     */
    public static void setLauchHistory(){
        List<JsonObject> values = getLauchHistory();
        if (values == null  || values.size() <= 0) {
            values = new ArrayList<>();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("version", kuangVersion);
        jsonObject.addProperty("time", CommonUtil.getTimestamp());
        values.add(jsonObject);
        AppPreferences.putListData("lauchHistory", values);
    }

    /**
     * Only the listed types are stored; others, such as Integer or Long, are ignored without
     * notice. Maps and ArrayLists are converted to org.json objects first.
     */
    public static void setStorage(String key, Object value){
        if (value instanceof String) {
            CacheDiskUtils.getInstance().put(key,  (String)value );
        }else if (value instanceof Boolean ) {
            CacheDiskUtils.getInstance().put(key,  (Boolean)value);
        }else if (value instanceof Map ) {
            CacheDiskUtils.getInstance().put(key,   new JSONObject((Map) value));
        }else if (value instanceof byte[] ) {
            CacheDiskUtils.getInstance().put(key,   (byte[])value);
        }else if (value instanceof ArrayList ) {
            CacheDiskUtils.getInstance().put(key,   new JSONArray((ArrayList) value));
        }else if (value instanceof Double) {
            CacheDiskUtils.getInstance().put(key,   (Double)value);
        }
    }

    /**
     * Reads the key back in the type it was stored as, wrapped under "value".
     */
    public static Map getStorage(String key){
        // Tries String, then JSONArray, then JSONObject, then Serializable, keeping the first
        // non-null. Boolean and Double are stored through the Serializable overload, so only the
        // last lookup finds them.
        Map map = new HashMap<>();
        CacheDiskUtils cache = CacheDiskUtils.getInstance();
        Object value = cache.getString(key);
        value = value != null ? value : cache.getJSONArray(key);
        value = value != null ? value : cache.getJSONObject(key);
        map.put("value", value != null ? value : cache.getSerializable(key));
        return map;
    }

    public static void clearStorage(String key){
        CacheDiskUtils.getInstance().remove(key);
    }

    public static int getBrightness() {
        return BrightnessUtils.getBrightness();
    }

    /**
     * Expects 0..1 and scales it to 0..255, truncating: 0.5 gives 127.5, which becomes 127. Auto
     * brightness is switched off first when it is on, so that the value shows.
     */
    public static void setBrightness(Double value) {
        if (BrightnessUtils.isAutoBrightnessEnabled()) {
            BrightnessUtils.setAutoBrightnessEnabled(false);
        }
        BrightnessUtils.setBrightness(Double.valueOf(value * 255).intValue());
    }

    public static void vibrator(){
        // Vibrates for 500 ms.
        VibrateUtils.vibrate(500);
    }

    public static void setNotificationTag(String tag){
        // Tags are added one at a time, wrapped in a single-element array.
        MobPush.addTags(new String[]{tag});
    }

    public static void unregisterPush(){
        MobPush.stopPush();
    }

    public static void deleteNotificationTag(String tag){
        MobPush.deleteTags(new String[]{tag});
    }

    /**
     * Held by setPageStateChangeListener and handed back by the getter; nothing in this class
     * calls it.
     */
    public interface OnPageStateChangeListener {
        void onChange(String tag);
    }
}
