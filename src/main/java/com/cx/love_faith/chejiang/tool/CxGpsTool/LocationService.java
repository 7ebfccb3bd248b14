package com.cx.love_faith.chejiang.tool.CxGpsTool;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Holds the one Baidu LocationClient of the app, created by CxApplication. The client is set up
 * to return the address (province, city, district) with bd09ll coordinates and GPS enabled.
 */
public class LocationService {

    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 百度经纬度坐标
        option.setCoorType("bd09ll");
        // 使用GPS
        option.setOpenGps(true);
        client.setLocOption(option);
    }

    /**
     * 注册定位监听
     */
    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 开始定位
     */
    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
