/*
 * Keeps the bridge call maps from the page's start-push, stop-push, push-network and
 * player-network requests in static fields, and answers those calls later when native streaming
 * code reports a result. Each setter must run before its matching result method. Until then, or
 * after a null has been stored, the result method returns without doing anything.
 */
package com.landavio.demo.Utils;

import com.apkfuns.jsbridge.module.JBMap;
import com.google.gson.JsonObject;
import com.landavio.demo.JsModule.JsBridgeTools;
import com.landavio.demo.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

public class ZhiboUtils {
    /**
     * Stored by setStartPushDataMap and read by the two push result methods.
     */
    private static JBMap pushDataMap;

    public static void setPlayerNetworkDataMap(JBMap playerNetworkDataMap) {
        ZhiboUtils.playerNetworkDataMap = playerNetworkDataMap;
    }

    private static JBMap playerNetworkDataMap;
    public static void setPushNetworkDataMap(JBMap pushNetworkDataMap) {
        ZhiboUtils.pushNetworkDataMap = pushNetworkDataMap;
    }

    private static JBMap pushNetworkDataMap;
    private static JBMap stopPushDataMap;

    public static void setStopPushDataMap(JBMap dataMap) {
        stopPushDataMap = dataMap;
    }
    public static void setStartPushDataMap(JBMap dataMap) {
        pushDataMap = dataMap;
    }

    /**
     * Stop-push results are wrapped as {"data": json}, with json kept as a string value rather
     * than parsed.
     */
    public static void callJsSuccessHandlerResult(String json) {
        if (stopPushDataMap == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", json);
        JsBridgeTools.callSuccessHandlerResutl(stopPushDataMap, jsonObject);
    }

    public static void callJsFailHandlerResult(String json) {
        if (stopPushDataMap == null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", json);
        JsBridgeTools.callErrorHandlerResutl(stopPushDataMap, jsonObject);
    }
    /**
     * Before reporting success, posts the controlUrl from the start-push request on the default
     * EventBus so subscribers receive the control address. The result string is passed on without
     * wrapping.
     */
    public static void pushCallJsSuccessHandlerResutl(String result) {
        if (pushDataMap == null) return;
        String controlUrl = pushDataMap.getString("controlUrl");
        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_UPDATE_ZHIBO_CONTROL_URL, controlUrl));
        JsBridgeTools.callSuccessHandlerResutl(pushDataMap, result);
    }

    public static void pushCallJsFailHandlerResutl(String result) {
        if (pushDataMap == null) return;
        JsBridgeTools.callErrorHandlerResutl(pushDataMap, result);
    }

    /**
     * Both network methods report only success and have no failure path.
     */
    public static void pushNetworkCallJsSuccessHandlerResutl(String result) {
        if (pushNetworkDataMap == null) return;
        JsBridgeTools.callSuccessHandlerResutl(pushNetworkDataMap, result);
    }

    public static void playerNetworkCallJsSuccessHandlerResutl(String result) {
        if (playerNetworkDataMap == null) return;
        JsBridgeTools.callSuccessHandlerResutl(playerNetworkDataMap, result);
    }
}
