/*
 * Obtains a single device location through the Baidu location SDK and hands it, flattened into
 * nested maps, to the static listener. initLocationOption first checks the coarse location, fine
 * location and Wi-Fi state permissions; if any is missing it requests them and does nothing more.
 * After a grant it stops any earlier client, builds a new LocationClient with a fresh
 * MyLocationListener, configures high-accuracy GCJ02 positioning with address details, and starts
 * it. The listener stops the client on the first result, so each call yields one fix even though
 * periodic updates are configured. The client, listener and callback are static and shared by all
 * callers.
 */
package com.landavio.demo.Utils;

import android.Manifest;
import android.provider.Settings;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.skl.permissionlib.PermissionUtil;
import com.skl.permissionlib.PermissionsInterface;

import java.util.HashMap;
import java.util.Map;

public class LocationUtil {
    /**
     * Replaced on every located call; MyLocationListener reads it to stop updates after a fix.
     */
    private static LocationClient locationClient;

    private static MyLocationListener myLocationListener;

    /**
     * One callback shared by all callers; setListener replaces it.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    public interface onListener {
        void OnListener(Map result);
    }

    public static class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Each fix is turned into a top-level map (mocked, timestamp, coorType, errorCode)
            // with a nested "coords" map of position and address fields.
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            float accuracy = location.getRadius();
            String coordinateSystem = location.getCoorType();
            int errorCode = location.getLocType();
            float speed = location.getSpeed();
            String district = location.getDistrict();
            double altitude = location.getAltitude();

            // Reflects the device-wide ALLOW_MOCK_LOCATION setting, taken as 0 when absent, rather
            // than whether this fix came from a mock provider.
            boolean isMockLocation = Settings.Secure.getInt(ActivityUtils.getTopActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
            Address address = location.getAddress();

            Map<String,Object> result = new HashMap<String,Object>() ;
            result.put("mocked",isMockLocation);
            result.put("timestamp", System.currentTimeMillis());
            result.put("coorType", coordinateSystem);
            // The raw getLocType code is passed on, so callers decide for themselves which codes
            // mean success.
            result.put("errorCode", errorCode);
            Map<String,Object> coords = new HashMap<String,Object>() ;
            coords.put("speed", speed);//移动速度
            coords.put("heading", location.getDirection());
            coords.put("accuracy", accuracy);//半径
            coords.put("longitude", lon);//经度
            coords.put("latitude", lat);//纬度
            coords.put("altitude", altitude);//高度

            // Address parts come from the SDK's Address object, filled because
            // setIsNeedAddress(true) is set below.
            coords.put("country", address.country);
            coords.put("province", address.province);
            coords.put("city",address.city );
            coords.put("street", address.street);
            coords.put("streetNumber", address.streetNumber);
            coords.put("address",address.address );
            coords.put("district",address.district );
            result.put("coords",coords);
            locationClient.stop();//不再更新地理位置
            if (mListener != null) {
                mListener.OnListener(result);
            }

        }
    }

    /**
     * If any of the three permissions is missing, it requests them and locates once they are
     * granted.
     */
    public static void initLocationOption() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE};
        boolean isGranted = PermissionUtils.isGranted(permissions);

        // The method returns right after launching the request; allAgree calls it again, and that
        // second pass finds the permissions granted. The other callbacks do nothing, so after a
        // refusal the listener is never called.
        if (!isGranted) {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPerName("定位需要您授权")
                    .addPermissions(permissions)
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            initLocationOption();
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
            return;
        }
        //定位初始化
        if (locationClient != null) {
            // The earlier client is stopped before it is replaced, so two clients never report at
            // once.
            locationClient.stop();
        }
        locationClient = new LocationClient(ActivityUtils.getTopActivity());

        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();

        // A new listener instance is registered on each new client.
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);    //注册定位监听接口
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
        option.setCoorType("GCJ02");//返回的定位结果坐标类型为gcj02
        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，是否需要地址信息，默认为不需要，即参数为false
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(true);//可选，是否需要周边POI信息，默认为不需要，即参数为false

        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setOpenGps(true);//可选，默认false,设置是否开启Gps定位
        option.setIsNeedAltitude(true);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用


        option.setOpenAutoNotifyMode();//可选，开启自动回调位置模式
        option.setOpenAutoNotifyMode(3000, 1, 1);

        // Options are applied before start so that the first request already uses them.
        locationClient.setLocOption(option);

        locationClient.start();
    }






}
