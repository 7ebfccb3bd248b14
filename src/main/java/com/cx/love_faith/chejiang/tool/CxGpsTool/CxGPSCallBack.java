/*
 * Wraps a one-shot Baidu location listener: on its first fix it unregisters itself, stops the
 * tool's location service, then hands the location to the subclass through onMyGPSCallBackSuccess.
 */
package com.cx.love_faith.chejiang.tool.CxGpsTool;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public abstract class  CxGPSCallBack {
    //实例化监听对象，该对象用于GPS定位的回调操作

    public BDAbstractLocationListener locationListener;

    public abstract void onMyGPSCallBackSuccess(BDLocation location);

    public CxGPSCallBack(CxGPSTool gpsTool) {

        locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                System.out.println(location.getLocType());
                System.out.println("获得定位");
                // Separate try blocks mean a failed unregister still lets the service stop, and
                // neither failure keeps the location from reaching the subclass.
                try {
                    gpsTool.locationService.unregisterListener(locationListener); // 注销掉监听
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    gpsTool.stopGPSLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onMyGPSCallBackSuccess(location);
            }
        };
    }
}
