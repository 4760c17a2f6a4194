/*
 * Exposes native Android features to a web page through a JavaScript bridge, one annotated method
 * per feature. Each method reads its arguments from the JBMap the page sends. It then calls a
 * utility, an SDK or an activity, and answers through JsBridgeTools success, error, progress or
 * complete handlers, often later from an asynchronous callback. Three kinds of state are shared
 * across calls: the static cacheMap gates event listeners, the mediaPlayer field holds the current
 * audio playback, and static listener slots on MainActivity and WebViewActivity are re-registered
 * by each request that waits on an activity result. Live-streaming controls are not run here; they
 * are posted as EventMessage objects on the default EventBus for the streaming screens to act on.
 */
package com.landavio.demo.JsModule;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.bear.screenshot.ScreenShotTools;
import com.bear.screenshot.model.ScreenBitmap;
import com.bear.screenshot.model.i.IScreenShotCallBack;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;
import com.iceteck.silicompressorr.SiliCompressor;
import com.iceteck.silicompressorr.VideoCompress;
import com.landavio.demo.SharedPreferConfig;
import com.landavio.demo.Utils.CommonUtil;
import com.landavio.demo.Utils.DataCleanManager;
import com.landavio.demo.Utils.FileUtil;
import com.landavio.demo.Utils.ImagePickerUtil;
import com.landavio.demo.Utils.KuangUtil;
import com.landavio.demo.Utils.LocationUtil;
import com.landavio.demo.Utils.MobPushMessageReceiver;
import com.landavio.demo.Utils.MobShareUtil;
import com.landavio.demo.Utils.QRCodeUtil;
import com.landavio.demo.Utils.StatusBarUtil;
import com.landavio.demo.Utils.SystemShareUtil;
import com.landavio.demo.Utils.UploadUtil;
import com.landavio.demo.Utils.UserAgentUtil;
import com.landavio.demo.Utils.XGPushMessageReceiver;
import com.landavio.demo.Utils.ZhiboUtils;
import com.landavio.demo.activity.FullScreenVideoActivity;
import com.landavio.demo.activity.MainActivity;
import com.landavio.demo.activity.MainApplication;
import com.landavio.demo.activity.WebViewActivity;
import com.landavio.demo.activity.zhibo.ParamsVO;
import com.landavio.demo.activity.zhibo.WatchActivity;
import com.landavio.demo.activity.zhibo.ZhiboActivity;
import com.landavio.demo.model.EventMessage;
import com.landavio.demo.model.UserViewInfo;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.HttpHeaders;
import com.mob.pushsdk.MobPush;
import com.pingplusplus.android.Pingpp;
import com.previewlibrary.GPreviewBuilder;
import com.skl.permissionlib.PermissionUtil;
import com.skl.permissionlib.PermissionsInterface;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.rtmp.TXLiveBase;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.bzcoder.mediapicker.SmartMediaPicker;
import me.bzcoder.mediapicker.config.MediaPickerEnum;

import org.greenrobot.eventbus.EventBus;

public class JsBridgeModule extends JsModule {

    /**
     * Maps each registered eventId to its event name, such as "onNetworkChange". It is static, so
     * it is shared by every instance. Listeners check containsValue(eventName) rather than their
     * own id, so any one remaining registration of a name keeps all listeners of that name
     * forwarding. Example: after adding ids a1 and a2 for "onNetworkChange" and removing a1,
     * callbacks still flow because a2 remains. After a2 is also removed, they stop.
     */
    public static HashMap cacheMap = new HashMap();
    private static String TAG = "HQQ";

    /**
     * Round-trip check: shows the received arguments as a long toast, then answers the page's
     * "success" callback with the literal "success".
     */
    @JSBridgeMethod
    public void test(JBMap dataMap){
        ToastUtils.showLong(dataMap.toString());
        JBCallback callback = dataMap.getCallback("success");
        callback.apply("success");
    }

    @JSBridgeMethod
    public void loadUrl(JBMap dataMap){
        // No argument is read. The empty payload means the EventBus subscriber decides which URL
        // to load.
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_LOAD_URL,"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void userAgent(JBMap dataMap) {
        // Returns the user agent string from UserAgentUtil to the page's success handler.
        String result = UserAgentUtil.getUserAgent();
        JsBridgeTools.callSuccessHandlerResutl(dataMap, result);

    }

    @JSBridgeMethod
    public void setStatusBar(JBMap dataMap) {
        // Both values are passed through unchecked. themeColor uses the same utility with a fixed
        // "light-content" mode.
        String color = dataMap.getString("color");
        String mode = dataMap.getString("mode");
        StatusBarUtil.setStatusBarColor(color, mode);
    }

    @JSBridgeMethod
    public void setClipboard(JBMap dataMap) {
        String text = dataMap.getString("text");
        // Success is reported right after the write, whatever the utility did.
        KuangUtil.setClipeBoardContent(text);
        JsBridgeTools.callSuccessHandlerResutl(dataMap, "success");
    }

    @JSBridgeMethod
    public void getClipboard(JBMap dataMap) {
        // Answers with the JsonObject built by KuangUtil, not a bare string.
        JsonObject text = KuangUtil.getClipeBoardContent();
        JsBridgeTools.callSuccessHandlerResutl(dataMap, text);
    }

    @JSBridgeMethod
    public void scanQRCode(JBMap dataMap) {
        // The whole dataMap is handed over, so QRCodeUtil answers the page itself when a scan
        // finishes.
        QRCodeUtil.JsScanQRCode(dataMap);
    }

    @JSBridgeMethod
    public void config(final JBMap dataMap) {
        // Stored in the default SPUtils file under "homePage". No callback is invoked, so the page
        // gets no confirmation.
        String homePage = dataMap.getString("homePage");
        SPUtils.getInstance().put("homePage", homePage);
    }

    @JSBridgeMethod
    public void huiyanAuth(final JBMap dataMap) {
        // Starts out as REFLECTION, which also stays in place when model is outside 0 to 2.
        FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.REFLECTION;
        // All verification inputs come from the nested "data" map, so this map must be present. A
        // missing map makes the first hasKey call throw.
        JBMap sdkParams = dataMap.getJBMap("data");
        // faceId is optional and defaults to an empty string. Only the non-2 branch below passes
        // it to the SDK.
        String faceId ="";
        if (sdkParams.hasKey("faceId")){
            faceId = sdkParams.getString("faceId");
        }
        String name = sdkParams.getString("name");
        String idNo = sdkParams.getString("idNo");
        String agreementNo = sdkParams.getString("agreementNo");
        String clientIp = sdkParams.getString("clientIp");
        String openApiAppId = sdkParams.getString("openApiAppId");
        String openApiAppVersion = sdkParams.getString("openApiAppVersion");
        String openApiNonce = sdkParams.getString("openApiNonce");
        String openApiUserId = sdkParams.getString("openApiUserId");
        String openApiSign = sdkParams.getString("openApiSign");
        String keyLicence = sdkParams.getString("keyLicence");
        boolean showSuccessPage = sdkParams.getBoolean("showSuccessPage");
        boolean showFailPage = sdkParams.getBoolean("showFailPage");
        boolean videoUpload = sdkParams.getBoolean("videoUpload");
        boolean videoCheck = sdkParams.getBoolean("videoCheck");
        boolean enableCloseEyes = sdkParams.getBoolean("enableCloseEyes");
        int model = sdkParams.getInt("model");
        // Maps the integer model to a liveness mode: 0 gives REFLECTION, 1 gives ACT, 2 gives NUM.
        // Example: model 1 selects ACT and then goes to the faceId branch, because only model 2
        // takes the branch below.
        switch (model) {
            case 0:
                mode = FaceVerifyStatus.Mode.REFLECTION;
                break;
            case 1:
                mode = FaceVerifyStatus.Mode.ACT;
                break;
            case 2:
                mode = FaceVerifyStatus.Mode.NUM;
                break;
            default:
                break;
        }
        // Model 2 builds InputData from the person's name and ID number and logs in with init().
        // Every other model uses the faceId form and initSdk().
        if (model==2){
            Bundle inputData = new Bundle();
            WbCloudFaceVerifySdk.InputData inputData1 = new WbCloudFaceVerifySdk.InputData(name, "01", idNo, agreementNo, clientIp, "gps", openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, mode, keyLicence);
            inputData.putSerializable("inputData", inputData1);
            inputData.putBoolean("showSuccessPage", showSuccessPage);
            //是否展示fail对应的结束页
            inputData.putBoolean("showFailPage", showFailPage);
            //主题颜色
            inputData.putString("colorMode", "white");
            //是否需要视频录制功能
            inputData.putBoolean("videoUpload", videoUpload);
            //是否需要本地视频二次验证
            inputData.putBoolean("videoCheck", videoCheck);
            //是否开启眨眼验证
            inputData.putBoolean("enableCloseEyes", enableCloseEyes);
            // Both branches compare against the ID card and use the white colour theme, so only
            // the InputData form and the init call differ between them.
            inputData.putString("compareType", "idCard");
            // Login must succeed before verification can start. The live face check is therefore
            // launched only from onLoginSuccess, on whichever activity is on top at that moment.
            WbCloudFaceVerifySdk.getInstance().init(ActivityUtils.getTopActivity(), inputData, new WbCloudFaceVeirfyLoginListner() {
                @Override
                public void onLoginSuccess() {
                    //启动刷脸
                    WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(ActivityUtils.getTopActivity(), result -> {
                        // A null result goes to the error handler with a fixed message, so the
                        // page gets exactly one answer even when the SDK returns nothing.
                        if (result != null) {
                            // On success the page receives sign, liveRate, similarity and the user
                            // image string as one JSON object.
                            if (result.isSuccess()){
                                //刷脸成功
                                JsonObject resultObject = new JsonObject();
                                resultObject.addProperty("sign",result.getSign());
                                resultObject.addProperty("liveRate",result.getLiveRate());
                                resultObject.addProperty("similarity",result.getSimilarity());
                                resultObject.addProperty("userImageString",result.getUserImageString());
                                JsBridgeTools.callSuccessHandlerResutl(dataMap,resultObject);
                            }else {
                                // On failure the error's domain, code, desc and reason are sent
                                // together with the scores. A compare-server domain adds an extra
                                // "error" text. A null error object gets its own fixed message
                                // instead.
                                WbFaceError error = result.getError();
                                if (error!=null){
                                    JsonObject resultObject = new JsonObject();
                                    resultObject.addProperty("domain",error.getDomain());
                                    resultObject.addProperty("code",error.getCode());
                                    resultObject.addProperty("desc",error.getDesc());
                                    resultObject.addProperty("reason",error.getReason());
                                    resultObject.addProperty("reason",error.getReason());
                                    resultObject.addProperty("sign",result.getSign());
                                    resultObject.addProperty("liveRate",result.getLiveRate());
                                    resultObject.addProperty("similarity",result.getSimilarity());
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        resultObject.addProperty("error","liveRate similarity sign对比失败");
                                    }
                                    JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                                }else {
                                    JsonObject resultObject = new JsonObject();
                                    resultObject.addProperty("error","sdk返回error为空！");
                                    JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                                }
                            }
                        }else {
                            JsonObject resultObject = new JsonObject();
                            resultObject.addProperty("error","sdk返回结果为空！");
                            JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                        }
                    });
                }

                // Login failure: the params domain gets a parameter-error text, the devices domain
                // gets no "error" field at all, and any other domain gets a login-failed text. The
                // error handler is called in every case.
                @Override
                public void onLoginFailed(WbFaceError error) {
                    if (error!=null){
                        JsonObject resultObject = new JsonObject();
                        resultObject.addProperty("domain",error.getDomain());
                        resultObject.addProperty("code",error.getCode());
                        resultObject.addProperty("desc",error.getDesc());
                        resultObject.addProperty("reason",error.getReason());
                        //传入参数有误
                        if (error.getDomain().equals("WBFaceErrorDomainParams")){
                            resultObject.addProperty("error","传入参数有误");
                        }else if (!error.getDomain().equals("WBFaceErrorDomainDevices")){
                            resultObject.addProperty("error","登录刷脸sdk失败");
                        }
                        JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                    }else {
                        JsonObject resultObject = new JsonObject();
                        resultObject.addProperty("error","sdk返回error为空！");
                        JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                    }
                }
            });
        }else {
            Bundle inputData = new Bundle();
            // Same option bundle as the model 2 branch, but InputData is built from faceId instead
            // of name and ID number.
            WbCloudFaceVerifySdk.InputData inputData1 = new WbCloudFaceVerifySdk.InputData(faceId, agreementNo, clientIp, "gps", openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, mode, keyLicence);
            inputData.putSerializable("inputData", inputData1);
            inputData.putBoolean("showSuccessPage", showSuccessPage);
            //是否展示fail对应的结束页
            inputData.putBoolean("showFailPage", showFailPage);
            //主题颜色
            inputData.putString("colorMode", "white");
            //是否需要视频录制功能
            inputData.putBoolean("videoUpload", videoUpload);
            //是否需要本地视频二次验证
            inputData.putBoolean("videoCheck", videoCheck);
            //是否开启眨眼验证
            inputData.putBoolean("enableCloseEyes", enableCloseEyes);
            inputData.putString("compareType", "idCard");
            // initSdk rather than init. The verification callbacks below match the model 2 branch
            // field for field.
            WbCloudFaceVerifySdk.getInstance().initSdk(ActivityUtils.getTopActivity(), inputData, new WbCloudFaceVeirfyLoginListner() {
                @Override
                public void onLoginSuccess() {
                    //启动刷脸
                    WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(ActivityUtils.getTopActivity(), result -> {
                        if (result != null) {
                            if (result.isSuccess()){
                                //刷脸成功
                                JsonObject resultObject = new JsonObject();
                                resultObject.addProperty("sign",result.getSign());
                                resultObject.addProperty("liveRate",result.getLiveRate());
                                resultObject.addProperty("similarity",result.getSimilarity());
                                resultObject.addProperty("userImageString",result.getUserImageString());
                                JsBridgeTools.callSuccessHandlerResutl(dataMap,resultObject);
                            }else {
                                WbFaceError error = result.getError();
                                if (error!=null){
                                    JsonObject resultObject = new JsonObject();
                                    resultObject.addProperty("domain",error.getDomain());
                                    resultObject.addProperty("code",error.getCode());
                                    resultObject.addProperty("desc",error.getDesc());
                                    resultObject.addProperty("reason",error.getReason());
                                    resultObject.addProperty("reason",error.getReason());
                                    resultObject.addProperty("sign",result.getSign());
                                    resultObject.addProperty("liveRate",result.getLiveRate());
                                    resultObject.addProperty("similarity",result.getSimilarity());
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        resultObject.addProperty("error","liveRate similarity sign对比失败");
                                    }
                                    JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                                }else {
                                    JsonObject resultObject = new JsonObject();
                                    resultObject.addProperty("error","sdk返回error为空！");
                                    JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                                }
                            }
                        }else {
                            JsonObject resultObject = new JsonObject();
                            resultObject.addProperty("error","sdk返回结果为空！");
                            JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                        }
                    });
                }

                // Unlike the model 2 branch, every domain except the params domain, devices
                // included, gets the login-failed "error" text here.
                @Override
                public void onLoginFailed(WbFaceError error) {
                    if (error!=null){
                        JsonObject resultObject = new JsonObject();
                        resultObject.addProperty("domain",error.getDomain());
                        resultObject.addProperty("code",error.getCode());
                        resultObject.addProperty("desc",error.getDesc());
                        resultObject.addProperty("reason",error.getReason());
                        //传入参数有误
                        if (error.getDomain().equals("WBFaceErrorDomainParams")){
                            resultObject.addProperty("error","传入参数有误");
                        }else {
                            resultObject.addProperty("error","登录刷脸sdk失败");
                        }
                        JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                    }else {
                        JsonObject resultObject = new JsonObject();
                        resultObject.addProperty("error","sdk返回error为空！");
                        JsBridgeTools.callErrorHandlerResutl(dataMap,resultObject);
                    }
                }
            });
        }

    }

    @JSBridgeMethod
    public void addEventListener(final JBMap dataMap) {
        Log.d("dataMap", dataMap.toString());
        final String options = dataMap.getString("options");
        String eventId = dataMap.getString("eventId");
        // Put before the listener is installed so the containsValue checks already pass. Reusing
        // an eventId replaces its stored name.
        cacheMap.put(eventId, options);
        if (options.equals("onNetworkChange")) {
            KuangUtil.setListener(new KuangUtil.onListener() {
                @Override
                public void OnListener(Map map) {
                    // Forwards the change only while some registration of this event name remains
                    // in cacheMap.
                    if (cacheMap.containsValue("onNetworkChange")) {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, map);
                    }
                    // Runs even when no registration remains, so the injected networkInfo property
                    // keeps tracking the network after the page stops listening.
                    updateNetworkInfo(map); //更新 networkInfo 属性
                }
            });
        } else if (options.equals("onAppStateChange")) {
            // The eventId is also registered with KuangUtil, and removeEventListener passes the
            // same id to remove it there.
            KuangUtil.addAppStatusChangedListener(eventId);
            KuangUtil.setListener(new KuangUtil.onListener() {
                @Override
                public void OnListener(Map map) {
                    if (cacheMap.containsValue("onAppStateChange")) {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, map);
                    }
                }
            });

        } else if (options.equals("onBackPress")) {

            // Only logged here. Removing this event calls JsBridgeTools.removeGobackListener.
            Log.e("JsBridage", " onbackPress...");
        } else if (options.equals("onNotification")) {
            // A notification saved earlier in SPUtils is delivered at once, then deleted so it is
            // not delivered again. The containsValue check always passes here, because the entry
            // was added just above.
            String notification  = SPUtils.getInstance().getString("notification");
            if (!TextUtils.isEmpty(notification)&&cacheMap.containsValue("onNotification")){
                JsBridgeTools.callSuccessHandlerResutl(dataMap, notification);
                SPUtils.getInstance().remove("notification");
            }
            // Both push receivers get a forwarding listener, so a message that arrives through
            // either one reaches the same page callback.
            MobPushMessageReceiver.setListener(str -> {
                if (cacheMap.containsValue("onNotification")) {
                    JsBridgeTools.callSuccessHandlerResutl(dataMap, str);
                }
            });
            XGPushMessageReceiver.setListener(str -> {
                if (cacheMap.containsValue("onNotification")) {
                    JsBridgeTools.callSuccessHandlerResutl(dataMap, str);
                }
            });
        } else if (options.equals("onPageStateChange")) {
            // Only one page-state listener is held by KuangUtil, and removal clears it with null.
            KuangUtil.setPageStateChangeListener(new KuangUtil.OnPageStateChangeListener() {
                @Override
                public void onChange(String state) {
                    if (cacheMap.containsValue("onPageStateChange")) {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, state);
                    }
                }
            });
        }
    }

    @JSBridgeMethod
    public void removeEventListener(JBMap dataMap) {
        // options must be present, since equals is called on it below.
        String options = dataMap.getString("options");
        JBMap jbMap = dataMap.getJBMap("success");
        // The event id is read from the nested "success" map, not from the top level that
        // addEventListener reads. Callers must send it there.
        String eventId = jbMap.getString("eventId");
        // Dropping the entry stops forwarding only when no other id still maps to the same name.
        // onNetworkChange and onNotification have no further teardown beyond this.
        cacheMap.remove(eventId);
        if (options.equals("onAppStateChange")) {
            KuangUtil.removeAppStatusChangedListener(eventId);
        } else if (options.equals("onBackPress")) {
            JsBridgeTools.removeGobackListener();
        } else if (options.equals("onPageStateChange")) {
            KuangUtil.setPageStateChangeListener(null);
        }
    }

    /**
     * Wraps the network map under the key "networkInfo" before injecting it, so a map m becomes
     * the page property networkInfo = m.
     */
    private void updateNetworkInfo(Map map) {
        Map param = new HashMap();
        param.put("networkInfo", map);
        JsBridgeTools.injectPropertyToWebView(param);
    }

    @JSBridgeMethod
    public void openMap(JBMap dataMap) {
        // Whatever map KuangUtil.openMap returns is delivered through the page's error handler.
        Map result = KuangUtil.openMap(dataMap);
        JsBridgeTools.callErrorHandlerResutl(dataMap, result);
    }

    @JSBridgeMethod
    public void isWechatInstalled(JBMap dataMap) {
        // Answers with a plain boolean for the "wechat" key of KuangUtil.checkThirdInstalled.
        boolean t = KuangUtil.checkThirdInstalled("wechat");
        JsBridgeTools.callSuccessHandlerResutl(dataMap, t);
    }

    @JSBridgeMethod
    public void openLink(JBMap dataMap) {
        // The link is read from the "options" key, not from a "url" key.
        String options = dataMap.getString("options");
        KuangUtil.openLink(options);
    }

    @JSBridgeMethod
    public void imageBrowser(JBMap dataMap) {
        // index defaults to 0, so the viewer opens at the first image unless the page picks
        // another.
        int index = 0;
        if (dataMap.hasKey("index")) {
            index = dataMap.getInt("index");
        }
        JBArray array = dataMap.getJBArray("urls");
        // Each URL is wrapped as a UserViewInfo. A missing "urls" array gives an empty list. Every
        // element must be a String, or the cast throws.
        List list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(new UserViewInfo((String) array.get(i)));
            }
        }
        // The preview opens on the top activity with a dot indicator, and the method sends no
        // callback.
        GPreviewBuilder.from(ActivityUtils.getTopActivity())
                .setData(list)
                .setCurrentIndex(index)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();
    }

    @JSBridgeMethod
    public void pickFile(final JBMap dataMap) {
        // Opens the system chooser for any openable file type, with request code 1009.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        ActivityUtils.getTopActivity().startActivityForResult(Intent.createChooser(i, "Select a File to Upload"), 1009);
        // The picked result comes back through the setPayListener slot, which wxPay, liveStatus
        // and recordAudio also use. Whichever of these ran last is the one that gets the next
        // result. It is registered on both activities so the result can come from either.
        MainActivity.setPayListener(result -> JsBridgeTools.callSuccessHandlerResutl(dataMap, result));
        WebViewActivity.setPayListener(result -> JsBridgeTools.callSuccessHandlerResutl(dataMap, result));

    }

    @JSBridgeMethod
    public void openFile(JBMap dataMap) {
        String path = dataMap.getString("path");
        // The path is used as given. FileUtil decides how to open the file on the top activity.
        File file = new File(path);
        FileUtil.openFile(ActivityUtils.getTopActivity(),file);
    }

    @JSBridgeMethod
    public void openVideo(JBMap dataMap) {
        String url = dataMap.getString("url");
        Intent intent = new Intent();
        // FullScreenVideoActivity reads the stream address from the "url" extra.
        intent.putExtra("url",url);
        intent.setClass(ActivityUtils.getTopActivity(),FullScreenVideoActivity.class);
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    @JSBridgeMethod
    public void weChatPay(JBMap dataMap) {
        // All six values must come from the page as strings, typically from a server-side prepay
        // call. Nothing is signed or checked here.
        String appId  =  dataMap.getString("appId") ;
        String partnerId = dataMap.getString("partnerId");
        String prepayId =  dataMap.getString("prepayId") ;
        String nonceStr =  dataMap.getString("nonceStr") ;
        String timeStamp =  dataMap.getString("timeStamp") ;
        String sign =  dataMap.getString("sign") ;

        IWXAPI api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), null);
        // The app id is registered with the WeChat API before sending, so the request is tied to
        // the id the page supplied.
        api.registerApp(appId);

        PayReq request = new PayReq();
        request.appId =appId;
        request.partnerId = partnerId;
        request.prepayId= prepayId;
        // packageValue is the fixed "Sign=WXPay" rather than a page value. The method gives no
        // callback; the pay outcome is not routed back here.
        request.packageValue = "Sign=WXPay";
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        request.sign= sign;
        api.sendReq(request);
    }

    @JSBridgeMethod
    public void wxPay(final JBMap dataMap) {
        // charge is the payment object as a string, passed straight to Pingpp.createPayment.
        String charge = dataMap.getString("charge");
        Pingpp.createPayment(ActivityUtils.getTopActivity(), charge);
        // Maps the outcome string. "success" answers success. "unknown" and "fail" give the
        // pay-failed text, "invalid" the not-installed text, and "cancel" the cancelled text. Any
        // other value still goes to the error handler, with an empty message. Example: "cancel"
        // produces an error callback carrying the cancel text.
        MainActivity.onPayListener listener = result -> {
            if (result.equals("success")) {
                JsBridgeTools.callSuccessHandlerResutl(dataMap, "success");
            } else {
                String errorMsg = "";
                switch (result) {
                    case "unknown":
                    case "fail":
                        errorMsg = "支付失败";
                        break;
                    case "invalid":
                        errorMsg = "未安装";
                        break;
                    case "cancel":
                        errorMsg = "取消支付";
                        break;
                    default:
                        break;
                }
                JsBridgeTools.callErrorHandlerResutl(dataMap, errorMsg);
            }
        };
        MainActivity.setPayListener(listener);
        // Method reference adapts the same lambda to WebViewActivity's listener type, so both
        // activities answer this page call.
        WebViewActivity.setPayListener(listener::OnListener);
    }

    @JSBridgeMethod
    public void wxLogin(final JBMap dataMap) {
        // Passed on to MobShareUtil.login to say whether a previous authorisation is dropped
        // first.
        Boolean isCancelAuthorized  = dataMap.getBoolean("isCancelAuthorized");
        MobShareUtil mobShareUtil = new MobShareUtil();

        HashMap<String,Object> wechatInfo = new HashMap<>();

        wechatInfo.put("AppId", "YOUR_WECHAT_APP_ID");
        wechatInfo.put("AppSecret", "YOUR_WECHAT_APP_SECRET");

        // WeChat credentials are set on ShareSDK before login, so the login uses them. QQ and
        // Weibo login rely on whatever ShareSDK already holds.
        ShareSDK.setPlatformDevInfo(Wechat.NAME,wechatInfo);
        mobShareUtil.login(Wechat.NAME,isCancelAuthorized);
        // The result reaches the page through MobShareListener: parsed JSON on success, the raw
        // map on error.
        MobShareListener(dataMap,mobShareUtil);
    }
    @JSBridgeMethod
    public void qqLogin(final JBMap dataMap) {
        Boolean isCancelAuthorized  = dataMap.getBoolean("isCancelAuthorized");
        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.login(QQ.NAME,isCancelAuthorized);
        MobShareListener(dataMap,mobShareUtil);
    }

    @JSBridgeMethod
    public void sinaWeiBoLogin(final JBMap dataMap) {
        Boolean isCancelAuthorized  = dataMap.getBoolean("isCancelAuthorized");
        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.login(SinaWeibo.NAME,isCancelAuthorized);
        MobShareListener(dataMap,mobShareUtil);
    }


    @JSBridgeMethod
    public void cancelAuthorize(final JBMap dataMap) {
        String platform  =  dataMap.getString("platform");
        // Defaults to WeChat, so an unknown platform value logs out of WeChat. platform must be
        // present, since equals is called on it.
        String mobPlatformStr= Wechat.NAME;
        if (platform.equals("wechat")){
            mobPlatformStr = Wechat.NAME;
        }else if (platform.equals("sina")){
            mobPlatformStr = SinaWeibo.NAME;
        }else if (platform.equals("qq")){
            mobPlatformStr = QQ.NAME;
        }

        MobShareUtil mobShareUtil = new MobShareUtil();
        // wxLogout is called for whichever platform was chosen, not only WeChat.
        mobShareUtil.wxLogout(mobPlatformStr);
        MobShareListener(dataMap,mobShareUtil);

    }

    @JSBridgeMethod
    public void shareToWeChat(final JBMap dataMap) {

        HashMap<String,Object> wechatInfo = new HashMap<>();

        wechatInfo.put("AppId", "YOUR_WECHAT_APP_ID");
        wechatInfo.put("AppSecret", "YOUR_WECHAT_APP_SECRET");

        // Registered before getShareParams, which may replace these credentials when "data"
        // carries its own appId and appSecret.
        ShareSDK.setPlatformDevInfo(Wechat.NAME,wechatInfo);

        MobShareUtil mobShareUtil = new MobShareUtil();

        Map shareParams =getShareParams(dataMap,Wechat.NAME);

        // A target of "WechatTimeline" rebuilds the parameters for WechatMoments. Any other
        // target, or none, shares to a WeChat chat. "data" must be present.
        if (dataMap.getJBMap("data").hasKey("target")&&dataMap.getJBMap("data").getString("target").equals("WechatTimeline")){
            shareParams =getShareParams(dataMap,WechatMoments.NAME);
        }

        mobShareUtil.share(shareParams);
        MobShareListener(dataMap,mobShareUtil);
    }

    @JSBridgeMethod
    public void shareToQQ(final JBMap dataMap) {

        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.share(getShareParams(dataMap,QQ.NAME));
        MobShareListener(dataMap,mobShareUtil);

    }

    @JSBridgeMethod
    public void shareToSinaWeiBo(final JBMap dataMap) {

        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.share(getShareParams(dataMap,SinaWeibo.NAME));
        MobShareListener(dataMap,mobShareUtil);

    }

    @JSBridgeMethod
    public void shareToMiniProgram(final JBMap dataMap) {

        MobShareUtil mobShareUtil = new MobShareUtil();
        // The third argument forces the share type to "miniprogram", whatever type the page sent.
        mobShareUtil.share(getShareParams(dataMap,Wechat.NAME,true));
        MobShareListener(dataMap,mobShareUtil);

    }

    @JSBridgeMethod
    public void shareToSystem(final JBMap dataMap) {

        // The outcome is picked by text: a "msg" containing "失败" goes to the error handler,
        // anything else to success. "msg" must be a String.
        SystemShareUtil.setListener(new SystemShareUtil.onListener() {
            @Override
            public void OnListener(Map map) {
                String str = (String) map.get("msg");
                if (str.contains("失败")) {
                    JsBridgeTools.callErrorHandlerResutl(dataMap, str);
                } else {
                    JsBridgeTools.callSuccessHandlerResutl(dataMap, str);
                }
            }
        });
        // A null platform marks this as a system share rather than a ShareSDK platform.
        SystemShareUtil.share(getShareParams(dataMap,null,false));
    }

    /**
     * Shorthand for a normal, non mini-program share.
     */
    private Map getShareParams(JBMap dataMap, String platform) {
        return getShareParams(dataMap,  platform, false);
    }

    /**
     * Flattens the page's "data" map into the parameter map read by MobShareUtil and
     * SystemShareUtil. A missing "type" becomes "" and is lowercased otherwise, so "Image" becomes
     * "image". Missing strings are stored as returned by JBMap.
     */
    private Map getShareParams(JBMap dataMap, String platform, boolean isMiniProgram) {
        JBMap data = dataMap.getJBMap("data");

        // Side effect: when both appId and appSecret are sent, they become the platform's ShareSDK
        // credentials before the share starts.
        if (data.hasKey("appId") && data.hasKey("appSecret")) {
            HashMap<String, Object> wechatInfo = new HashMap<>();
            wechatInfo.put("AppId", data.get("appId"));
            wechatInfo.put("AppSecret", data.get("appSecret"));
            ShareSDK.setPlatformDevInfo(platform, wechatInfo);
        }

        String type = "";
        if (data.hasKey("type")) {
            type = data.getString("type").toLowerCase();
        }
        String text = data.getString("text");
        JBArray jbImages = data.getJBArray("images");
        ArrayList images = new ArrayList();
        if (jbImages != null) {
            for (int i = 0; i < jbImages.size(); i++) {
                // Every element of "images" must be a String, or the cast throws.
                images.add((String) jbImages.get(i));
            }
        }
        String link = data.getString("link");
        String title = data.getString("title");
        String wxUserName = data.getString("wxUserName");
        String wxPath = data.getString("wxPath");

        HashMap shareParams = new HashMap();
        shareParams.put("target", platform);
        shareParams.put("type", isMiniProgram?"miniprogram":type);
        shareParams.put("text", text);
        // The "images" key is left out entirely when the list is empty, instead of holding an
        // empty list.
        if (images.size() > 0) {
            shareParams.put("images", images);
        }
        shareParams.put("link", link);
        shareParams.put("title", title);
        shareParams.put("wxUserName", wxUserName);
        shareParams.put("wxPath", wxPath);

        return shareParams;
    }


    /**
     * Connects a MobShareUtil's result to one page call. The success map must hold "DATA" whose
     * text parses as a JSON object, or parsing throws inside the callback. Errors are passed on as
     * the raw map.
     */
    private void MobShareListener(final JBMap dataMap, MobShareUtil mobShareUtil){
        mobShareUtil.setListener(new MobShareUtil.onListener() {
            @Override
            public void OnSuccessListener(Map map) {
                JsonObject resultObject =new JsonParser() .parse(map.get("DATA").toString()).getAsJsonObject();
                JsBridgeTools.callSuccessHandlerResutl(dataMap, resultObject);
            }

            @Override
            public void OnErrorListener(Map map) {
                JsBridgeTools.callErrorHandlerResutl(dataMap, map);
            }
        });
    }

    private void openCameraForData(JBMap dataMap) {
        // Default limit of 15 seconds in milliseconds. A "maxDuration" of 30 seconds becomes
        // 30000.
        int duration = 15*1000;
        if (dataMap.hasKey("maxDuration")) {
            duration = dataMap.getInt( "maxDuration") * 1000;
        }
        // The top activity must be a FragmentActivity, or this cast throws. The picker opens in
        // camera mode with these fixed size and count limits.
        SmartMediaPicker.builder((FragmentActivity) ActivityUtils.getTopActivity())
                .withMaxVideoLength(duration)
                .withMaxVideoSize(1)
                .withMaxHeight(1920)
                .withMaxWidth(1920)
                .withMaxImageSize(5)
                .withMediaPickerType(MediaPickerEnum.CAMERA)
                .build()
                .show();
        // The captured files reach cameraFinished through the camera listener slot on both
        // activities, so only the latest camera request is answered.
        MainActivity.setCameraListener((map, list) -> cameraFinished(dataMap,list));
        WebViewActivity.setCameraListener((map, list) -> cameraFinished(dataMap,list));
    }


    @JSBridgeMethod
    public void openCamera(final JBMap dataMap) {
        // Storage, camera and microphone are all needed before the camera opens.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO" };

        if (PermissionUtils.isGranted(permissions)) {
            openCameraForData(dataMap);
        } else {
            // Only allAgree continues. The refusal callbacks are empty, so a denied request leaves
            // the page without any answer.
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(
                            permissions
                    )
                    .addPerName("打开相机")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            openCameraForData(dataMap);
                        }

                        @Override
                        public void refusAndNotPrompt(String permiss) {

                        }

                        @Override
                        public void agree(String permis) {
                        }

                        @Override
                        public void refuse() {
                        }

                        @Override
                        public void refuse(String permis) {
                        }
                    });
        }
    }


    @JSBridgeMethod
    public void pickMedia(final JBMap dataMap) {
        boolean original =false;
        if (dataMap.hasKey("original")) {
            original = dataMap.getBoolean("original");
        } else {
            original = false;
        }
        String source = "album";
        if (dataMap.hasKey("source")) {
            source = dataMap.getString("source");
        }
        String type = dataMap.getString("type");
        boolean multiple = dataMap.getBoolean("multiple");
        int minFiles = 1;
        if (dataMap.hasKey("minFiles")) {
            minFiles = dataMap.getInt("minFiles");
        }
        int maxFiles = 9;
        if (dataMap.hasKey( "maxFiles")) {
            maxFiles = dataMap.getInt("maxFiles");
        }
        // Album source: "photo" opens the image picker, "video" opens the video picker (which
        // takes no multiple or original flag), and anything else opens a mixed picker. Example:
        // type "video" from the album calls showVideoPicker(1, 9) when no limits are sent.
        if (source.equals("album")) {
            if (type.equals("photo")) {
                ImagePickerUtil.showImagePicker(minFiles,maxFiles,multiple,original);
            } else if (type.equals("video")){
                ImagePickerUtil.showVideoPicker(minFiles,maxFiles);
            }else {
                ImagePickerUtil.showAllPicker(minFiles,maxFiles,multiple,original);
            }
        } else {
            // Any source other than "album" opens the camera: mode 0 for "photo", mode 1 for every
            // other type.
            if (type.equals("photo")) {
                ImagePickerUtil.openCamera(0);
            } else {
                ImagePickerUtil.openCamera(1);
            }
        }
        // Results come back through the setListener slot of both activities and are finished by
        // imagePickerFinished for this page call.
        MainActivity.setListener((map, list) -> imagePickerFinished(dataMap,list));
        WebViewActivity.setListener((map, list) -> imagePickerFinished(dataMap,list));
    }

    /**
     * Completes a camera request. A non-empty path list goes through
     * CommonUtil.cameraFinishHandler, with base64 only when asked for. A null or empty list
     * answers the error handler with a not-selected message.
     */
    public void cameraFinished(JBMap dataMap,List<String> list) {
        boolean includeBase64  =false;
        if (dataMap.hasKey("includeBase64")) {
            includeBase64 = dataMap.getBoolean( "includeBase64");
        }
        if (list != null && !list.isEmpty()) {
            Map data = CommonUtil.cameraFinishHandler(includeBase64,list);
            JsBridgeTools.callSuccessHandlerResutl(dataMap, data);
        }else {
            String msg = "未选择";
            JsBridgeTools.callErrorHandlerResutl(dataMap, msg);
        }
    }

    /**
     * Same outcome rules as cameraFinished, but for LocalMedia items from the picker, converted by
     * CommonUtil.selectedFinishHandler.
     */
    public void imagePickerFinished(JBMap dataMap,List<LocalMedia> list) {
        Log.d("LocalMedia", String.valueOf(list));
        boolean includeBase64 = false;
        if (dataMap.hasKey("includeBase64")) {
            includeBase64 = dataMap.getBoolean("includeBase64");
        }
        if (list != null && !list.isEmpty()) {
            Map data = CommonUtil.selectedFinishHandler(includeBase64, list);
            JsBridgeTools.callSuccessHandlerResutl(dataMap, data);
        } else {
            String msg = "未选择";
            JsBridgeTools.callErrorHandlerResutl(dataMap, msg);
        }
    }

    @JSBridgeMethod
    public void saveToAlbum(JBMap dataMap) {
        // Defaults to true when the page does not say.
        boolean timestamp = true;
        if (dataMap.hasKey("timestamp")) {
            timestamp = dataMap.getBoolean("timestamp");
        }
        JBArray jbUrls = dataMap.getJBArray("urls");
        // An empty "urls" array ends the call with an error map. The array itself must be present,
        // since isEmpty is called on it.
        if (jbUrls.isEmpty()) {
            Map resultMap = new HashMap();
            resultMap.put("msg", "urls不能为空");
            JsBridgeTools.callErrorHandlerResutl(dataMap, resultMap);
            return;
        }

        List<String> urls =   new ArrayList<String>();
        for (int i = 0; i < jbUrls.size(); i++) {
            urls.add( (String)jbUrls.get(i));
        }
        KuangUtil.savePhoto(urls,timestamp,new KuangUtil.onListener() {
            @Override
            public void OnListener(Map map) {
                // Only the exact completion message counts as success. Any other "msg" text is
                // sent to the error handler with the full map.
                if (((String) map.get("msg")).equals("保存完成"))  {
                    JsBridgeTools.callSuccessHandlerResutl(dataMap, map);
                } else {
                    JsBridgeTools.callErrorHandlerResutl(dataMap, map);
                }
            }
        });
    }

    @JSBridgeMethod
    public void uploadFileWithFormData(JBMap dataMap) {
        // Everything comes from the nested "data" map. Header values are copied as strings into
        // OkGo HttpHeaders, and formData is passed on as a JBMap.
        JBMap sdkParams = dataMap.getJBMap("data");
        String url = sdkParams.getString("url");
        String filePath = sdkParams.getString("filePath");
        JBMap jbHeader = sdkParams.getJBMap("header");
        JBMap jbFormData = sdkParams.getJBMap("formData");
        HttpHeaders headers = new HttpHeaders();
        if (jbHeader != null && !jbHeader.isEmpty()) {
            Set<String> keys = jbHeader.keySet();
            for (String key : keys) {
                headers.put(key, jbHeader.getString(key));
            }
        }
        UploadUtil.uploadMediaFileWithFormData( url, filePath, headers, jbFormData,new UploadUtil.onListener() {
            @Override
            public void OnListener(String str) {
                // The server reply is parsed as JSON. A numeric "code" of 0 (also 0.0) is success
                // and returns the object. Any other code sends the raw text as an error. A reply
                // that is not JSON, or has no "code", throws and is reported as "exception" plus
                // the message. Example: {"code":1} gives an error carrying that text.
                try {
                    JsonObject resultObject = GsonUtils .fromJson(str, JsonObject.class);
                    if (resultObject.get("code").getAsDouble() != 0) {
                        JsBridgeTools.callErrorHandlerResutl(dataMap, str);
                    } else {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, resultObject);
                    }
                }catch (Exception e){
                    JsBridgeTools.callErrorHandlerResutl(dataMap, "exception "+e.getMessage());
                }
            }

            @Override
            public void OnProgress(Map map) {
                // Progress maps from the upload are forwarded unchanged to the page's progress
                // handler.
                JsBridgeTools.callProgressHandlerResutl(dataMap, map);
            }
        });
    }

    @JSBridgeMethod
    public void uploadFile(JBMap dataMap) {
        JBMap sdkParams = dataMap.getJBMap("data");
        String url = sdkParams.getString("url");
        String filePath = sdkParams.getString("filePath");
        JBMap jbHeader = sdkParams.getJBMap("header");
        JBMap jbFormData = sdkParams.getJBMap("formData");
        HttpHeaders headers = new HttpHeaders();
        if (jbHeader != null && !jbHeader.isEmpty()) {
            Set<String> keys = jbHeader.keySet();
            for (String key : keys) {
                headers.put(key, jbHeader.getString(key));
            }
        }
        UploadUtil.uploadFile(url, filePath, headers, jbFormData,new UploadUtil.onListener() {
            @Override
            public void OnListener(String str) {
                try {
                    JsonObject resultObject = GsonUtils .fromJson(str, JsonObject.class);
                    if (resultObject.get("code").getAsDouble() != 0) {
                        JsBridgeTools.callErrorHandlerResutl(dataMap, str);
                    } else {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, resultObject);
                    }
                }catch (Exception e){
                    JsBridgeTools.callErrorHandlerResutl(dataMap, "exception "+e.getMessage());
                }
            }

            @Override
            public void OnProgress(Map map) {
                JsBridgeTools.callProgressHandlerResutl(dataMap, map);
            }
        });
    }

    @JSBridgeMethod
    public void uploadMedia(JBMap dataMap) {
        // Uploads every entry of "files" with one shared token. Each entry is a map with "path"
        // and "key".
        String uptoken = dataMap.getString( "uptoken");
        JBArray files = dataMap.getJBArray( "files");


        // Shared by all file callbacks. Success fires once it holds one result per file: with
        // three files, the third good reply sends all three objects.
        final List resultArray = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            JBMap file = (JBMap)files.get(i);
            String filePath = file.getString("path");
            String key = file.getString("key");
            UploadUtil.uploadQiNiu(uptoken, filePath, key,new UploadUtil.onListener() {
                @Override
                public void OnListener(String str) {
                    JsonObject resultObject =GsonUtils .fromJson(str, JsonObject.class);
                    // A reply with "error" goes to the error handler straight away and is not
                    // added to the list. The list then stays short of files.size(), so no success
                    // callback follows for this call.
                    if (resultObject.has("error")) {
                        JsBridgeTools.callErrorHandlerResutl(dataMap, str);
                    } else {
                        resultArray.add(resultObject);
                    }
                    if (resultArray.size() == files.size()) {
                        JsBridgeTools.callSuccessHandlerResutl(dataMap, resultArray);
                    }
                }

                @Override
                public void OnProgress(Map map) {
                    Map resultMap = new HashMap();
                    // Both "percent" and "value" carry completedUnitCount, so the page gets the
                    // same number twice.
                    resultMap.put("percent", map.get("completedUnitCount"));
                    resultMap.put("value", map.get("completedUnitCount"));
                    JsBridgeTools.callProgressHandlerResutl(dataMap, resultMap);
                }
            });
        }

    }

    @JSBridgeMethod
    public void download(JBMap dataMap) {
        // Read and write storage must be granted before the download starts. A refusal leaves the
        // page without a callback.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
        if (PermissionUtils.isGranted(permissions)) {
            downloadPermiss( dataMap);
        } else {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(
                            permissions
                    )
                    .addPerName("存储")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            downloadPermiss(dataMap);
                        }

                        @Override
                        public void refusAndNotPrompt(String permiss) {

                        }

                        @Override
                        public void agree(String permis) {
                        }

                        @Override
                        public void refuse() {
                        }

                        @Override
                        public void refuse(String permis) {
                        }
                    });
        }
    }

    /**
     * Downloads the URL and sorts each JSON reply from UploadUtil.downloadUpdate by key. "error"
     * goes to the error handler, "success" goes to the success handler, and any other reply goes
     * to the "progress" handler. Separate progress maps from OnProgress go to the same page
     * progress handler.
     */
    public void downloadPermiss(JBMap dataMap) {
        String url = dataMap.getString("url");
        UploadUtil.downloadUpdate(url,new UploadUtil.onListener() {
            @Override
            public void OnListener(String str) {
                JsonObject resultObject =GsonUtils .fromJson(str, JsonObject.class);
                if (resultObject.has("error")) {
                    JsBridgeTools.callErrorHandlerResutl(dataMap, resultObject);
                }else if (resultObject.has("success")) {
                    JsBridgeTools.callSuccessHandlerResutl(dataMap, resultObject);
                }else {
                    JsBridgeTools.callHandlerResutl("progress", dataMap, resultObject);
                }
            }

            @Override
            public void OnProgress(Map map) {
                JsBridgeTools.callProgressHandlerResutl(dataMap, map);
            }
        });

    }


    @JSBridgeMethod
    public void getCurrentPosition(JBMap dataMap) {
        // The location options are set up before the listener is registered. Every position report
        // is then forwarded, so the page may be called more than once.
        LocationUtil.initLocationOption();
        LocationUtil.setListener(new LocationUtil.onListener() {
            @Override
            public void OnListener(Map map) {
                JsBridgeTools.callSuccessHandlerResutl(dataMap, map);
            }
        });

    }

    @JSBridgeMethod
    public void getNotificationToken(JBMap dataMap) {
        // Asynchronous. The registration id is sent under "token" together with a fixed provider
        // label.
        MobPush.getRegistrationId(rid -> {
            Map token = new HashMap();
            token.put("provider", "MobTech");
            token.put("token", rid);
            JsBridgeTools.callSuccessHandlerResutl(dataMap, token);
        });

    }

    @JSBridgeMethod
    public void setNotificationTag(JBMap dataMap) {
        String tag = dataMap.getString("tag");
        // Success is reported right after the call, whether or not the push service accepts the
        // tag.
        KuangUtil.setNotificationTag(tag);
        JsBridgeTools.callSuccessHandlerResutl(dataMap, "success");
    }

    @JSBridgeMethod
    public void deleteNotificationTag(JBMap dataMap) {
        String tag = dataMap.getString("tag");
        // Same rule as setNotificationTag: success is reported without waiting for the push
        // service.
        KuangUtil.deleteNotificationTag(tag);
        JsBridgeTools.callSuccessHandlerResutl(dataMap, "success");
    }
    @JSBridgeMethod
    public void unregisterPush(JBMap dataMap) {
        // Success is reported straight after KuangUtil.unregisterPush returns.
        KuangUtil.unregisterPush();
        JsBridgeTools.callSuccessHandlerResutl(dataMap, "success");
    }

    @JSBridgeMethod
    public void openVconsole() {
        // Takes no arguments, so the page cannot attach callbacks to this call.
        JsBridgeTools.injectVconsoleToWebView();
    }

    @JSBridgeMethod
    public void screenshot(JBMap dataMap) {
        // Captures MainActivity.rlMain using the top activity and returns only the saved image's
        // file path.
        ScreenShotTools.Companion.getInstance().takeCapture(ActivityUtils.getTopActivity(),MainActivity.rlMain , new IScreenShotCallBack() {
            @Override
            public void onResult(ScreenBitmap screenBitmap) {
                JsBridgeTools.callSuccessHandlerResutl(dataMap, screenBitmap.getFilePath());
            }
        });
    }

    @JSBridgeMethod
    public void initLiveLicense(JBMap dataMap) {
        String url = dataMap.getString("licenseUrl");
        String key = dataMap.getString("licenseKey");
        // Sets the live-streaming licence from the page's URL and key. No callback is sent.
        TXLiveBase.getInstance().setLicence(ActivityUtils.getTopActivity(), url, key);
    }

    @JSBridgeMethod
    public void liveStatus(JBMap dataMap) {
        // Registers a success forwarder in the shared setPayListener slot. Any status string the
        // activities later pass there reaches this page call, until another request replaces the
        // slot.
        MainActivity.setPayListener(result -> JsBridgeTools.callSuccessHandlerResutl(dataMap, result));
        WebViewActivity.setPayListener(result -> JsBridgeTools.callSuccessHandlerResutl(dataMap, result));
    }

    @JSBridgeMethod
    public void recordAudio(JBMap dataMap) {
        // The recorder is set to WAV, a folder on external storage, 16000 Hz and 8-bit PCM, all
        // before start(), so this recording uses these settings.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV);
        // The folder is the external storage root followed by "/kuang/".
        String folderPath = String.format(Locale.getDefault(),
                "%s/kuang/",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        //录音保存的路径
        RecordManager.getInstance().changeRecordDir(folderPath);
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(16000));
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT));
        RecordManager.getInstance().start();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", "prepare");
        // "prepare" is sent to the page's onStatus handler at once. Later status strings come
        // through the listener registered below.
        JsBridgeTools.callHandlerResutl("onStatus", dataMap, jsonObject);
        // Takes over the shared setPayListener slot on both activities, so each status string they
        // report becomes {"status": value} for onStatus.
        MainActivity.onPayListener listener = result -> {
            JsonObject statusObject = new JsonObject();
            statusObject.addProperty("status", result);
            JsBridgeTools.callHandlerResutl("onStatus", dataMap, statusObject);
        };
        MainActivity.setPayListener(listener);
        WebViewActivity.setPayListener(listener::OnListener);
    }

    @JSBridgeMethod
    public void stopRecordAudio(JBMap dataMap) {
        // The result listener is set after stop(), and it answers with the saved file's path and
        // duration.
        RecordManager.getInstance().stop();
        RecordManager.getInstance().setRecordResultListener(result -> {
            JsonObject r_jsonObject = new JsonObject();
            r_jsonObject.addProperty("path", result.getPath());
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(result.getPath());
                mediaPlayer.prepare();
                // Integer division happens before the cast, so the duration is whole seconds: 4500
                // ms becomes 4.0. If the file cannot be read, "duration" is left out but "path" is
                // still sent.
                r_jsonObject.addProperty("duration", (double) (mediaPlayer.getDuration() / 1000));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Released in both outcomes, so the probe player does not outlive this callback.
            mediaPlayer.release();
            JsBridgeTools.callSuccessHandlerResutl(dataMap, r_jsonObject);
        });
    }

    @JSBridgeMethod
    public void pauseRecordAudio(JBMap dataMap) {
        // Acts on the shared RecordManager singleton without checking its state, and sends no
        // callback.
        RecordManager.getInstance().pause();
    }

    @JSBridgeMethod
    public void resumeRecordAudio(JBMap dataMap) {
        // Same singleton as pauseRecordAudio, again with no callback.
        RecordManager.getInstance().resume();
    }

    /**
     * The player for the current playAudio call, shared with the pause, resume and stop methods.
     * It is null when nothing is loaded or after playback finishes or stops.
     */
    private MediaPlayer mediaPlayer;

    @JSBridgeMethod
    public void playAudio(JBMap dataMap) {
        // Plays the file at "path" and reports "playing", "error" or "finish" to the page's
        // onStatus handler.
        String path = dataMap.getString("path");

        final JsonObject jsonObject = new JsonObject();
        // Any earlier player is released first, so only one file plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() runs synchronously, so a slow or missing source is reported as "error"
            // before this method returns.
            mediaPlayer.prepare();
            mediaPlayer.start();
            jsonObject.addProperty("status", "playing");
            JsBridgeTools.callHandlerResutl("onStatus", dataMap, jsonObject);
        } catch (IOException e) {
            jsonObject.addProperty("status", "error");
            JsBridgeTools.callHandlerResutl("onStatus", dataMap, jsonObject);
            e.printStackTrace();
        }
        // The completion listener is attached after start(). The same jsonObject is reused, so its
        // "status" is overwritten with "finish".
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Clears the field only if it still points at this player, so a newer playAudio
                // call keeps its own player.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                jsonObject.addProperty("status", "finish");
                JsBridgeTools.callHandlerResutl("onStatus", dataMap, jsonObject);
            }
        });
    }

    @JSBridgeMethod
    public void pauseAudioPlay(JBMap dataMap) {
        // Does nothing when no player is loaded, and sends no callback.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @JSBridgeMethod
    public void resumeAudioPlay(JBMap dataMap) {
        // Continues the loaded player from where it was paused. Does nothing when none is loaded.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @JSBridgeMethod
    public void stopAudioPlay(JBMap dataMap) {
        // Stops and releases the player, then clears the field so later pause or resume calls do
        // nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @JSBridgeMethod
    public void deleteAudioFile(JBMap dataMap) {
        String path = dataMap.getString("path");
        File file = new File(path);
        // Only regular files are deleted. Directories and missing paths are ignored, and the page
        // gets no callback either way.
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @JSBridgeMethod
    public void cacheSize(JBMap dataMap) {
        // Any exception is only printed, so on failure the page receives no callback at all.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("size", DataCleanManager.getTotalCacheSize(ActivityUtils.getTopActivity()));
            JsBridgeTools.callSuccessHandlerResutl(dataMap, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSBridgeMethod
    public void clearCache(JBMap dataMap) {
        // Clears all caches known to DataCleanManager without telling the page.
        DataCleanManager.clearAllCache(ActivityUtils.getTopActivity());
    }

    @JSBridgeMethod
    public void webViewMargin(JBMap dataMap) {
        int marginTop = dataMap.getInt("marginTop");
        // Any non-zero marginTop makes the top activity fit system windows, and 0 lets content
        // draw under the status bar. Example: 44 gives true. Dark status font is always set and
        // the navigation bar is left unchanged.
        ImmersionBar.with(ActivityUtils.getTopActivity())
                .fitsSystemWindows(marginTop != 0)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();
    }

    @JSBridgeMethod
    public void themeColor(JBMap dataMap) {
        String color = dataMap.getString("color");
        // Same as setStatusBar, with the mode fixed to "light-content".
        StatusBarUtil.setStatusBarColor(color, "light-content");
    }

    @JSBridgeMethod
    public void compressImage(JBMap dataMap) {
        JsonObject jsonObject = new JsonObject();
        String path = dataMap.getString("path");
        // Quality defaults to 80 when the page leaves it out.
        int quality = 80;
        if (dataMap.hasKey("quality")) {
            quality = dataMap.getInt("quality");
        }

        // The compressed copy is written into the external app cache folder, and its path is
        // returned.
        String filePath = SiliCompressor.with(ActivityUtils.getTopActivity()).compress(path, quality, new File(PathUtils.getExternalAppCachePath()));
        jsonObject.addProperty("path", filePath);
        // Base64 "data" is added only when includeBase64 is both present and true. The handler's
        // result is converted with String.valueOf.
        if (dataMap.hasKey("includeBase64")) {
            if (dataMap.getBoolean("includeBase64")) {
                jsonObject.addProperty("data", String.valueOf(CommonUtil.cameraParamsHandler(dataMap.getBoolean("includeBase64"), filePath)));
            }
        }

        JsBridgeTools.callSuccessHandlerResutl(dataMap, jsonObject);
    }

    @JSBridgeMethod
    public void compressVideo(JBMap dataMap) {
        String path = dataMap.getString("path");
        // Selects the compression level: 0 low, 1 medium, 2 high. Any other value starts nothing,
        // so the page never gets a callback.
        int ratio = dataMap.getInt("ratio");
        // Every compression writes to the same file name in the cache folder, so each run replaces
        // the previous output.
        final String destPath = PathUtils.getExternalAppCachePath() + "/Kuang.mp4";

        VideoCompress.CompressListener compressListener = new VideoCompress.CompressListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("path", destPath);
                String data = "";
                // "data" is always in the reply. It is empty when base64 was not asked for or
                // encoding failed.
                if (dataMap.hasKey("includeBase64") && dataMap.getBoolean("includeBase64")) {
                    try {
                        data = CommonUtil.encodeBase64File(destPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jsonObject.addProperty("data", data);
                JsBridgeTools.callSuccessHandlerResutl(dataMap, jsonObject);
            }

            @Override
            public void onFail() {
                JsonObject jsonObject = new JsonObject();
                // A failed compression answers the error handler with a fixed failure text.
                jsonObject.addProperty("error", "压缩失败");
                JsBridgeTools.callErrorHandlerResutl(dataMap, jsonObject);
            }

            @Override
            public void onProgress(float percent) {
            }

        };

        switch (ratio) {
            case 0:
                VideoCompress.compressVideoLow(path, destPath, compressListener);
                break;
            case 1:
                VideoCompress.compressVideoMedium(path, destPath, compressListener);
                break;
            case 2:
                VideoCompress.compressVideoHigh(path, destPath, compressListener);
                break;
            default:
                break;
        }

    }

    @JSBridgeMethod
    public void openWebView(JBMap dataMap) {
        // Opens a new WebViewActivity with no title bar on the given URL.
        String pageUrl = dataMap.getString("pageUrl");
        final Intent intent = new Intent(ActivityUtils.getTopActivity(), WebViewActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("hasTitle", false);
        intent.putExtra("url", pageUrl);
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    @JSBridgeMethod
    public void closeWebView(JBMap dataMap) {
        WebViewActivity.closeWebView();
    }

    @JSBridgeMethod
    public void openNavigationWebView(JBMap dataMap) {
        String pageUrl = dataMap.getString("pageUrl");
        // Optional title and colours default to empty strings. WebViewActivity is opened with a
        // title bar ("hasTitle" true).
        String title = "";
        String navigationBarColor = "";
        String titleColor = "";

        if (dataMap.hasKey("title")) {
            title = dataMap.getString("title");
        }
        if (dataMap.hasKey("navigationBarColor")) {
            navigationBarColor = dataMap.getString("navigationBarColor");
        }
        if (dataMap.hasKey("titleColor")) {
            titleColor = dataMap.getString("titleColor");
        }

        final Intent intent = new Intent(ActivityUtils.getTopActivity(), WebViewActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("hasTitle", true);
        intent.putExtra("title", title);
        intent.putExtra("navigationBarColor", navigationBarColor);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("url", pageUrl);

        ActivityUtils.getTopActivity().startActivity(intent);
    }

    @JSBridgeMethod
    public void setStorage(JBMap dataMap) {
        // The value is stored as whatever object the bridge decoded, not forced to a string.
        String key = dataMap.getString("key");
        Object value = dataMap.get("value");
        KuangUtil.setStorage(key, value);
    }

    @JSBridgeMethod
    public void getStorage(JBMap dataMap) {
        String key = dataMap.getString("key");
        // Returns whatever KuangUtil holds for the key.
        Object value = KuangUtil.getStorage(key);
        JsBridgeTools.callSuccessHandlerResutl(dataMap, value);
    }

    @JSBridgeMethod
    public void clearStorage(JBMap dataMap) {
        String key = dataMap.getString("key");
        // Clears only the given key.
        KuangUtil.clearStorage(key);
    }

    @JSBridgeMethod
    public void setBrightness(JBMap dataMap) {
        // Read as a double and passed straight to KuangUtil.setBrightness.
        double value = dataMap.getDouble("value");
        KuangUtil.setBrightness(value);
    }

    @JSBridgeMethod
    public void openWXMini(JBMap dataMap) {
        // Launches a WeChat mini program. miniId becomes userName, and extMsg is passed as
        // extData. type is auto-unboxed, so it must be present.
        String miniId = dataMap.getString("miniId");
        String path = dataMap.getString("path");
        Integer type = dataMap.getInt("type");
        String extMsg = dataMap.getString("extMsg");

        IWXAPI api = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(),
                "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniId; // 小程序的原始ID
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        req.extData = extMsg;
        api.sendReq(req);
    }

    @JSBridgeMethod
    public void vibrator(JBMap dataMap) {
        // Sends no callback.
        KuangUtil.vibrator();
    }

    @JSBridgeMethod
    public void previewCamera(JBMap dataMap) {
        String controlUrl = dataMap.getString("controlUrl");
        String licenseUrl = dataMap.getString("licenseUrl");
        String licenseKey = dataMap.getString("licenseKey");
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK below is required by
        // Android. No "mode" extra is set, unlike reStartPush.
        Intent setIntent = new Intent(MainApplication.mContext, ZhiboActivity.class);
        ParamsVO params = new ParamsVO();
        params.controlUrl = controlUrl;
        params.licenseUrl = licenseUrl;
        params.licenseKey = licenseKey;
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        setIntent.putExtras(bundle);
        MainApplication.mContext.startActivity(setIntent);
    }

    @JSBridgeMethod
    public void reStartPush(JBMap dataMap) {
        String controlUrl = dataMap.getString("controlUrl");
        String licenseUrl = dataMap.getString("licenseUrl");
        String licenseKey = dataMap.getString("licenseKey");
        String rtmpUrl = dataMap.getString("rtmpUrl");
        // The dataMap is kept by ZhiboUtils so the push screen can answer this call later.
        ZhiboUtils.setStartPushDataMap(dataMap);
        Intent setIntent = new Intent(MainApplication.mContext, ZhiboActivity.class);
        ParamsVO params = new ParamsVO();
        params.controlUrl = controlUrl;
        params.licenseUrl = licenseUrl;
        params.licenseKey = licenseKey;
        params.rtmpUrl = rtmpUrl;
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        // "mode" "PUSH" plus rtmpUrl tell ZhiboActivity to start pushing rather than only preview.
        bundle.putString("mode", "PUSH");
        setIntent.putExtras(bundle);
        MainApplication.mContext.startActivity(setIntent);
    }

    @JSBridgeMethod
    public void startPlayer(JBMap dataMap) {
        String controlUrl = dataMap.getString("controlUrl");
        String playerUrl = dataMap.getString("playerUrl");
        ParamsVO params = new ParamsVO();
        params.controlUrl = controlUrl;
        // The player address is carried in the rtmpUrl field of ParamsVO.
        params.rtmpUrl = playerUrl;
        Intent intent = new Intent(MainApplication.mContext, WatchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.mContext.startActivity(intent);
    }

    @JSBridgeMethod
    public void switchPushCamera(JBMap dataMap) {
        // Like every EventBus control below, this only posts a message. The streaming screen that
        // subscribes does the work, and the page gets no callback here.
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SWITCH_CAMERA,"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setMirror(JBMap dataMap) {
        String mirrorFlag = dataMap.getString("mirrorFlag");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_MIRROR,mirrorFlag);
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setBeautyStyle(JBMap dataMap) {
        int beautyType = dataMap.getInt("level");
        // The integer level becomes the string payload, so 3 is posted as "3". The three level
        // setters below use the same conversion.
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_BEAUTY_STYLE,beautyType+"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setBeautyLevel(JBMap dataMap) {
        int beautyValue = dataMap.getInt("level");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_BEAUTY_LEVEL,beautyValue+"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setFaceSlimLevel(JBMap dataMap) {
        int faceSlimVaule = dataMap.getInt("level");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_FACE_SLIM_LEVEL,faceSlimVaule+"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setWhitenessLevel(JBMap dataMap) {
        int whitenValue = dataMap.getInt("level");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_WHITENESS_LEVEL,whitenValue+"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setRuddyLevel(JBMap dataMap) {
        int ruddyValue = dataMap.getInt("level");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_RUDDY_LEVEL,ruddyValue+"");
        EventBus.getDefault().post(eventMessage);
    }
    @JSBridgeMethod
    public void setQuality(JBMap dataMap) {
        int chooseQuality = dataMap.getInt("quality");
        // Same string conversion for the quality choice.
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_SET_QUALITY_PLAY,chooseQuality+"");
        EventBus.getDefault().post(eventMessage);
    }
    @JSBridgeMethod
    public void startPush(JBMap dataMap) {
        String rtmpUrl = dataMap.getString("rtmpUrl");
        // The dataMap is stored before posting, so the push screen can answer this call when
        // pushing starts.
        ZhiboUtils.setStartPushDataMap(dataMap);
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_START_PUSH,rtmpUrl);
        EventBus.getDefault().post(eventMessage);
    }
    @JSBridgeMethod
    public void addPushEventListener(JBMap dataMap) {
        // Only stores the dataMap. The push screen later answers it with network events.
        ZhiboUtils.setPushNetworkDataMap(dataMap);
    }

    @JSBridgeMethod
    public void setPushPageScroll(JBMap dataMap) {
        String flag = dataMap.getString("flag");
        // The flag string is passed through as the payload.
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_CLOSE_PUSH_WEBVIEW_HORIZON_SCROLL,flag);
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void addPlayerEventListener(JBMap dataMap) {
        // Only stores the dataMap for player network events, to be answered by the player screen.
        ZhiboUtils.setPlayerNetworkDataMap(dataMap);
    }

    @JSBridgeMethod
    public void closePushContainer(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_CLOSE_PUSH_CONTAINER,"");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void stopPush(JBMap dataMap) {
        // Stored before the post so the stop result can be sent back to this call.
        ZhiboUtils.setStopPushDataMap(dataMap);
        String controlUrl = dataMap.getString("controlUrl");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_CLOSE_PUSH, controlUrl);
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void pausePush(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_PAUSE_PUSH, "");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void resumePush(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_RESUME_PUSH, "");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void pausePlay(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_PAUSE_PLAY, "");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void resumePlay(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_RESUME_PLAY, "");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void closePlayer(JBMap dataMap) {
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_CLOSE_USER_PLAYER, "");
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void switchPlayerUrl(JBMap dataMap) {
        String rtmpUrl = dataMap.getString("playerUrl");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_RESET_PLAYER_URL,rtmpUrl);
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void setPlayerPageScroll(JBMap dataMap) {
        String flag = dataMap.getString("flag");
        EventMessage eventMessage = new EventMessage(EventMessage.TYPE_CLOSE_PLAYER_WEBVIEW_HORIZON_SCROLL, flag);
        EventBus.getDefault().post(eventMessage);
    }

    @JSBridgeMethod
    public void checkPushPermission(JBMap dataMap) {
        // Any exception leaves the answer false, so the page always gets a boolean.
        boolean notifyOpened = false;
        try {
            NotificationManagerCompat manager =NotificationManagerCompat.from(MainApplication.mContext);
            notifyOpened = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsBridgeTools.callSuccessHandlerResutl(dataMap, notifyOpened);
    }

    @JSBridgeMethod
    public void jumpToAppSystemSettings(JBMap dataMap) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD is API 9 and FROYO is API 8, so the two branches cover every API level. The
        // newer branch opens this app's details page from a "package" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", MainApplication.mContext.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", MainApplication.mContext.getPackageName());
        }
        MainApplication.mContext.startActivity(intent);
    }

    @JSBridgeMethod
    public void jumpToSystemSettings(JBMap dataMap) {
        // Opens the top-level system settings. NEW_TASK is needed because the application context
        // starts it.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.mContext.startActivity(intent);
    }

    /*
    SessionStorage
     */

    @JSBridgeMethod
    public void setSessionStorage(JBMap dataMap) {
        // Stores a string in session-type preferences. Success sends true and failure sends an
        // error text, and complete always fires after either one.
        Log.e("dataMap", dataMap.toString());
        String key = dataMap.getString("key");
        String value = dataMap.getString("value");

        boolean isSuccess = SharedPreferConfig.getInstance().setString(key, value, SharedPreferConfig.TYPE_Session);

        if (isSuccess) {
            JsBridgeTools.callSuccessHandlerResutl(dataMap, true);
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        } else {
            JsBridgeTools.callErrorHandlerResutl(dataMap, "保存失败");
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        }
    }

    @JSBridgeMethod
    public void getSessionStorage(JBMap dataMap) {
        Log.e("dataMap", dataMap.toString());

        String key = dataMap.getString("key");
        // Success is followed by complete on every call.
        String result = SharedPreferConfig.getInstance().getString(key, "", SharedPreferConfig.TYPE_Session);

        //如果不存在,则返回空字符串
        JsBridgeTools.callSuccessHandlerResutl(dataMap, result);
        JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
    }

    @JSBridgeMethod
    public void removeSessionStorage(JBMap dataMap) {
        Log.e("dataMap", dataMap.toString());

        String key = dataMap.getString("key");
        // Same success, error and complete order as setSessionStorage, using the remove result.
        boolean isSuccess = SharedPreferConfig.getInstance().remove(key, SharedPreferConfig.TYPE_Session);

        if (isSuccess) {
            JsBridgeTools.callSuccessHandlerResutl(dataMap, true);
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        } else {
            JsBridgeTools.callErrorHandlerResutl(dataMap, "删除失败");
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        }

    }
    @JSBridgeMethod
    public void setLocalStorage(JBMap dataMap){
        // Same flow as setSessionStorage but in the local-type preferences.
        Log.e("dataMap", dataMap.toString());
        String key = dataMap.getString("key");
        String value = dataMap.getString("value");

        boolean isSuccess = SharedPreferConfig.getInstance().setString(key, value, SharedPreferConfig.TYPE_Local);

        if (isSuccess) {
            JsBridgeTools.callSuccessHandlerResutl(dataMap, true);
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        } else {
            JsBridgeTools.callErrorHandlerResutl(dataMap, "保存失败");
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        }
    }

    @JSBridgeMethod
    public void getLocalStorage(JBMap dataMap){
        Log.e("dataMap", dataMap.toString());

        String key = dataMap.getString("key");
        // Reads from the local-type preferences, then sends success and complete.
        String result = SharedPreferConfig.getInstance().getString(key, "", SharedPreferConfig.TYPE_Local);

        //如果不存在,则返回空字符串
        JsBridgeTools.callSuccessHandlerResutl(dataMap, result);
        JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
    }


    @JSBridgeMethod
    public void removeLocalStorage(JBMap dataMap){
        Log.e("dataMap", dataMap.toString());

        String key = dataMap.getString("key");
        // Removes from the local-type preferences, with the same callback order as the other
        // storage methods.
        boolean isSuccess = SharedPreferConfig.getInstance().remove(key, SharedPreferConfig.TYPE_Local);

        if (isSuccess) {
            JsBridgeTools.callSuccessHandlerResutl(dataMap, true);
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        } else {
            JsBridgeTools.callErrorHandlerResutl(dataMap, "删除失败");
            JsBridgeTools.callCompleteHandlerResutl(dataMap, "完成");
        }
    }




    @Override
    public String getModuleName() {
        // Name under which the bridge registers this module's methods for the page.
        return "module";
    }
}
