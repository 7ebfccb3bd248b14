/*
 * Starts and stops location requests on the LocationService held by the app's CxApplication.
 * useGPSLocation first asks LocationManager whether the GPS provider is enabled. If it is,
 * useGPSLocation registers the callback's listener and starts the service. If not, it shows a
 * dialog whose positive button opens the system location settings with request code
 * ask_for_open_GPS. After its first fix, the callback itself calls stopGPSLocation.
 */
package com.cx.love_faith.chejiang.tool.CxGpsTool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.cx.love_faith.chejiang.customeWidget.CxApplication;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class CxGPSTool {

    private Activity activity;

    // -----------定位控件 Begin-----------------------------------
    // 定位服务，取自应用的CxApplication
    public LocationService locationService;

    // 定位控件 End-----------------------------------------------

    public CxGPSTool(Activity activity){
        this.activity = activity;
        // The activity's Application must be a CxApplication or this cast throws
        // ClassCastException; the service comes from the application and is not created here.
        locationService = ((CxApplication) activity.getApplication()).locationService;
    }

    /**
     * GPS已开启时注册监听并开始定位，否则提示用户去设置中开启GPS
     * */
    public void useGPSLocation(CxGPSCallBack gpsCallBack){
        try {
            // -----------location config ---------------
            if(checkGPSIsOpen()) {
                // 向GPS定位客户端中注册监听器，并开始定位
                locationService.registerListener(gpsCallBack.locationListener);
                // 开始定位，调用该函数后开始定位并请求定位信息
                locationService.start();
            }else{
                // With GPS off, nothing is registered, so the callback never fires for this call;
                // once GPS is on, useGPSLocation has to be called again.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("请求GPS开启");
                dialog.setMessage("GPS已关闭，请求开启GPS定位，否则该应用的部分功能将无法实现！");
                // A null listener means the cancel button only dismisses the dialog.
                dialog.setNegativeButton("取消", null);
                dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The outcome arrives in this activity's onActivityResult under
                        // ask_for_open_GPS; nothing in this class re-checks GPS afterwards.
                        activity.startActivityForResult(intent, ReqAndResParam.ask_for_open_GPS);
                    }
                });
                dialog.show();
            }

            // ----------location config ------------
        }catch (Exception e){
            // Any exception, including one from building the dialog, is printed and swallowed, so
            // the caller gets no failure signal.
            e.printStackTrace();
        }

    }

    /**
     *  关闭GPS定位功能
     * */
    public void stopGPSLocation(){
        try {
            locationService.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断GPS定位是否开启
     * @return true 表示开启
     */
    private boolean checkGPSIsOpen() {

        boolean isOpen;
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        // 检查GPS卫星定位提供者是否可用
        isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

        // Only the GPS provider counts, so a device with just network location enabled returns
        // false.
        return isOpen;
    }
    
}
