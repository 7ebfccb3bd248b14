/*
 * Builds and fills a full-screen popup for picking a city and a district. initWindow must run
 * first: it inflates the popup, wires both RecyclerViews, pull-to-refresh and the province label,
 * and sets up dismissal on touch or the back key. loadData then fills the lists from the arrays
 * cached in LocationParam, or, when neither array is cached, from a server request. The request
 * marks the chosen city and district with a check flag and stores the result back into
 * LocationParam. The host's Handler is passed on to the district adapter.
 */
package com.cx.love_faith.chejiang.customeWidget;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexLocationAreaRVAdapter;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexLocationCityRVAdapter;
import com.cx.love_faith.chejiang.carCheckOrder.changeProvince.CarCheckOrderIndexChangeProvince;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：定位请求
 */
public class CxLocationWindow {
    public String fromType;
    public RecyclerView rvLocationCity, rvLocationArea;
    public String loadDataType = "area";
    public PopupWindow locationWindow;//定位的选项窗口
    public TextView tvProvince;
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private SwipeRefreshLayout swipe;
    private Handler handler;

    /**
     * Only stores collaborators and creates the HTTP tool; no view is touched until initWindow.
     */
    public CxLocationWindow(CxCommonActivity activity, String fromType, Handler handler) {
        this.activity = activity;
        this.fromType = fromType;
        this.handler = handler;
        cxHttpTool = new CxHttpTool(activity);
    }

    /*------------------------------------------【给PopupWindow的塞入控件】------------------------------------------*/
    public void initWindow(int heightMistake) {
        /*---------------------获取手机的宽和高-----------------------*/
        WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        /*-------------------打开改变定位的选项界面----------------------*/
//        绑定自己定制的选项界面到windowView，最后一个参数表示窗口可获取焦点
        View windowView = activity.getLayoutInflater().inflate(R.layout.window_location_car_check_order_index, null);
        // MATCH_PARENT in both directions makes the popup fill the window.
        locationWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        locationWindow.setOutsideTouchable(true);
        locationWindow.setFocusable(true);

//        绑定布局控件到工具类
        rvLocationCity = (RecyclerView) windowView.findViewById(R.id.windowLocationCarCheckOrderIndexRVCity);
        rvLocationCity.setLayoutManager(new LinearLayoutManager(activity));

        rvLocationArea = (RecyclerView) windowView.findViewById(R.id.windowLocationCarCheckOrderIndexRVArea);
        rvLocationArea.setLayoutManager(new LinearLayoutManager(activity));

        swipe = (SwipeRefreshLayout) windowView.findViewById(R.id.windowLocationCarCheckOrderIndexSwipe);
        tvProvince = (TextView) windowView.findViewById(R.id.windowLocationCarCheckOrderIndexChangeProvince);
        // Shows the confirmed province; loadData later replaces it with provinceNameTemp.
        tvProvince.setText(LocationParam.provinceName);
        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CarCheckOrderIndexChangeProvince.class);
                // The result goes to the host activity's onActivityResult, not to this class.
                activity.startActivityForResult(intent, ReqAndResParam.change_province_request);
            }
        });
//        下拉刷新时重新从网络加载
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off right after the request call returns; the lists update
                // only when onMySuccess runs.
                loadDataByInternet();
                swipe.setRefreshing(false);
            }
        });

        /*---------------------窗口监听器的监听情况--------------------*/
//        监听界面中的点击事件，如果点击才进行消失
        locationWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the root view closes the popup and is consumed. Touches
                // handled by child views, such as list rows, are not passed here.
                locationWindow.dismiss();
                return true;
            }
        });
//        监听窗口中是否点击了返回键，如果点击才进行消失
        swipe.setFocusableInTouchMode(true);

        swipe.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the back key is consumed; other keys return false and pass on. The action
                // is not checked, so both the down and the up event of back call dismiss.
                if (keyCode == event.KEYCODE_BACK) {//只处理返回键
                    if (locationWindow != null) {
                        locationWindow.dismiss();
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /*-------------------------------------【数据加载】------------------------------------*/

    public void loadData() {
//        既没有城市数据也没有地区数据则从网络加载，否则从全局加载
        if (LocationParam.citys == null && LocationParam.areas == null) {
            loadDataByInternet();
        } else {
            // On the first call after initWindow there are no adapters yet, so new ones are made;
            // later calls reuse them and swap in the cached arrays.
            if (rvLocationCity.getAdapter() == null && rvLocationArea.getAdapter() == null) {
                rvLocationCity.setAdapter(new CarCheckOrderIndexLocationCityRVAdapter(LocationParam.citys, activity, this));
                rvLocationArea.setAdapter(new CarCheckOrderIndexLocationAreaRVAdapter(LocationParam.areas, activity, this, handler));
            } else {
                // The casts hold because this class only ever sets these two adapter types on
                // these views.
                CarCheckOrderIndexLocationCityRVAdapter cityRVAdapter = (CarCheckOrderIndexLocationCityRVAdapter) rvLocationCity.getAdapter();
                CarCheckOrderIndexLocationAreaRVAdapter areaRVAdapter = (CarCheckOrderIndexLocationAreaRVAdapter) rvLocationArea.getAdapter();
                cityRVAdapter.setJa(LocationParam.citys);
                cityRVAdapter.notifyDataSetChanged();
                areaRVAdapter.setJa(LocationParam.areas);
                areaRVAdapter.notifyDataSetChanged();
            }
        }
        // The label uses provinceNameTemp here, while requests send provinceName.
        tvProvince.setText(LocationParam.provinceNameTemp);
    }

    //    从网络请求城市与区域数据
    private void loadDataByInternet() {
        String url = Params.dns + "phoneLocation.do";
        Map<String, String> params = new HashMap<>();
        // Sends the confirmed province and city names; the reply is read as data.citys and
        // data.areas.
        params.put("provinceName", LocationParam.provinceName);
        params.put("cityName", LocationParam.cityName);
        CxHttpHandler httpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
//                解析数据，并加载recycleview
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
//                将城市数据保存起来
                JSONArray citys = data.getJSONArray("citys");
//                标记选中的城市
                int i;
                // Marks each city by exact name match. For cities A, B and C with cityName B, the
                // check flags become false, true, false.
                for (i = 0; i < citys.size(); i++) {
                    JSONObject city = citys.getJSONObject(i);
                    if (city.getString("DATA_NAME").equals(LocationParam.cityName)) {
                        city.put("check", true);
                    } else {
                        city.put("check", false);
                    }
                }
//                将城市关联区域数据保存起来
                JSONArray areas = data.getJSONArray("areas");
                // The districts get the same marking against areaName; i is reused from the city
                // loop.
                for (i = 0; i < areas.size(); i++) {
                    JSONObject area = areas.getJSONObject(i);
                    if (area.getString("DATA_NAME").equals(LocationParam.areaName)) {
                        area.put("check", true);
                    } else {
                        area.put("check", false);
                    }
                }
//                加载区域数据与城市数据
                rvLocationCity.setAdapter(new CarCheckOrderIndexLocationCityRVAdapter(citys, activity, CxLocationWindow.this));
                rvLocationArea.setAdapter(new CarCheckOrderIndexLocationAreaRVAdapter(areas, activity, CxLocationWindow.this, handler));
                // The caches are written only on success, so a failed request leaves them
                // unchanged, and the next loadData goes to the network again if both were empty.
                LocationParam.citys = citys;
                LocationParam.areas = areas;
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, httpHandler, true, false);
    }
}
