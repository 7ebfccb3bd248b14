/*
 * Application subclass that, on each process start, builds the shared location service, fetches
 * the system vibrator and initializes the Baidu map SDK. It exposes the first two as public fields
 * for screens to read.
 */
package com.cx.love_faith.chejiang.customeWidget;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.baidu.mapapi.SDKInitializer;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationService;

/**
 * 功能：全局变量的保存
 */
public class CxApplication extends Application {
    //    定位请求全局类
    public LocationService locationService;
    public Vibrator mVibrator;


    @Override
    public void onCreate() {
        super.onCreate();
//        初始化定位请求服务
        initLocationService();
    }

//    初始化定位请求服务
    private void initLocationService() {
        /***
         * 初始化定位sdk
         */
        locationService = new LocationService(getApplicationContext());
        // The application context is used for all three so these long-lived objects are not tied
        // to any one activity's lifetime.
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }
}
