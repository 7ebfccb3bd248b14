/*
 * Lists inspection stations for an area and lets the user change how the area is chosen. Stations
 * always come from the same phoneLocationSelectArea.do request with fromType "smallCar". The city
 * and area come from the local location table at start, from the GPS fix for the vicinity tab, or
 * from LocationParam after the location window posts a message to the handler. Every response
 * replaces the RecyclerView's adapter with a new CarCheckOrderIndexRVAdapter that shares this
 * page's Bundle. Opening either popup dims the list, and the dismiss listeners set up in
 * initWindow restore it; pull-to-refresh repeats the mode named by clw.loadDataType.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseStation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexRVAdapter;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSCallBack;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSTool;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseStation extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    /**
     * Fixed to "smallCar"; sent as fromType in every station request and put into the Bundle
     * handed to each adapter.
     */
    private String strFromType="smallCar";
    private FrameLayout flVicinity;
    private TextView tvVicinity;
    private FrameLayout flLocation;
    private TextView tvLocation;
    private CxLocationWindow clw;
    private FrameLayout flIntelligentSort;
    private TextView tvIntelligentSort;
    private PopupWindow intelligentSortWindow;
    private SwipeRefreshLayout swipe;
    private TextView tvShow;
    private CxGPSTool gpsTool;
    private Bundle bundle;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_station);

        activity=this;
        cxHttpTool=new CxHttpTool(activity);
        gpsTool=new CxGPSTool(activity);

        bundle=getIntent().getExtras();
        // Must be set before any adapter is created, since each adapter receives this Bundle.
        bundle.putString("fromType",strFromType);

        //返回点击
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flVicinity= findViewById(R.id.carCheckOrderVicinity);
        tvVicinity= findViewById(R.id.carCheckOrderVicinityText);
        flLocation= findViewById(R.id.carCheckOrderLocation);
        tvLocation= findViewById(R.id.carCheckOrderLocationText);
        flIntelligentSort= findViewById(R.id.carCheckOrderIndexIntelligentSort);
        tvIntelligentSort= findViewById(R.id.carCheckOrderIndexIntelligentSortText);
        rv= findViewById(R.id.carCheckOrderRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // An empty adapter lets the list lay out before the first response arrives.
        rv.setAdapter(new CarCheckOrderIndexRVAdapter(new JSONArray(),activity,bundle));
        swipe=findViewById(R.id.carCheckOrderIndexSwipe);

        // Creates clw and intelligentSortWindow, which the click and refresh listeners below
        // dereference, so it has to run before any of them can fire.
        initWindow();

        //对窗口的点击监听
        flVicinity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the mode so a later pull-to-refresh repeats the GPS lookup instead of
                // the area query.
                clw.loadDataType="vicinity";
                tvVicinity.setTextColor(getResources().getColor(R.color.colorLightBlue));
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));

                loadDataByVicinity();
            }
        });
        flLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nearly hides the list while the location window is open; the window's dismiss
                // listener sets alpha back to 1.
                rv.setAlpha(0.01f);
                tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));
                clw.locationWindow.showAsDropDown(flLocation,0,0);
                clw.loadData();
            }
        });
        flIntelligentSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort window dims the list less than the location window does; its own
                // dismiss listener restores full opacity.
                rv.setAlpha(0.1f);
                intelligentSortWindow.showAsDropDown(flIntelligentSort,0,30);
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorLightBlue));
            }
        });

        //下拉刷新
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String loadType=clw.loadDataType;
                // Only "vicinity" and "area" trigger a reload; any other loadDataType just stops
                // the spinner.
                if(loadType.equals("vicinity")){
                    loadDataByVicinity();
                }else if(loadType.equals("area")){
                    // Uses the values held in LocationParam, not the text shown in tvLocation.
                    loadDataByInternet(LocationParam.cityName,LocationParam.areaName);
                }

                // Called at once, so the spinner stops before the reload's response arrives.
                swipe.setRefreshing(false);
            }
        });

        //初始加载
        initData();
    }

    private void initWindow(){
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        //排序筛选窗口
        View intelligentSortWindowView = activity.getLayoutInflater().inflate(R.layout.window_intelligent_sort_car_check_order_index, null);
        // Full screen width and content height. Being focusable with outside touches allowed, the
        // window closes on a tap outside it and then runs the dismiss listener below.
        intelligentSortWindow = new PopupWindow(intelligentSortWindowView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        intelligentSortWindow.setOutsideTouchable(true);
        intelligentSortWindow.setFocusable(true);
        intelligentSortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1f);
            }
        });

        // The location window is given handler so it can report a confirmed area back to this
        // page.
        clw = new CxLocationWindow(activity,null,handler);
        clw.initWindow(160);

        clw.locationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1f);
            }
        });
    }

    // An area confirmed in the location window arrives as message 1003; its stations are loaded.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==ReqAndResParam.change_area){
                // The label comes from the message, while the request reads LocationParam, so the
                // sender has to update LocationParam first.
                tvLocation.setText(msg.getData().getString("areaName"));
                loadDataByInternet(LocationParam.cityName,LocationParam.areaName);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==ReqAndResParam.change_province_request){
            if(resultCode==ReqAndResParam.change_province_response){
                // After a province change, the location window reloads its own list. The GPS
                // result instead closes the window and shows LocationParam.areaName without
                // loading stations.
                clw.loadData();
            }else if(resultCode==ReqAndResParam.change_province_response_useGPS){
                clw.locationWindow.dismiss();
                tvLocation.setText(LocationParam.areaName);
            }
        }
    }

    private void loadDataByVicinity(){
        // The lookup runs asynchronously; the station request is sent only from the success
        // callback, using the fix's city and district.
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                String province=location.getProvince();
                final String cityName=location.getCity();
                final String areaName=location.getDistrict();
                final double longitude=location.getLongitude();
                final double latitude=location.getLatitude();

                String url=Params.dns+"phoneLocationSelectArea.do";
                Map<String,String> params=new HashMap<String, String>();

                params.put("cityName",cityName);
                params.put("areaName",areaName);
                params.put("fromType",strFromType);
                params.put("type","readByName");

                CxHttpHandler handler=new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o=JSONObject.parseObject(result);
                        JSONArray stations=o.getJSONArray("data");

                        // Distances are computed from this GPS fix, whereas loadDataByInternet
                        // calls updateDistance without coordinates.
                        CarCheckOrderIndexRVAdapter adapter=new CarCheckOrderIndexRVAdapter(stations,activity,bundle);
                        rv.setAdapter(adapter);
                        adapter.updateDistance(longitude,latitude);
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求地理位置故障！",Toast.LENGTH_SHORT).show();
                    }
                };

                cxHttpTool.clientPost(url,params,handler,true,false);
            }
        });
    }

    private void initData() {
        DB_Tool db_tool=new DB_Tool(activity);
        SQLiteDatabase dbRead=db_tool.getReadableDatabase();

        //读取城市名字
        String strWhere="id = 2";
        // City and area names are stored as rows id 2 and id 3 of the location table, each in its
        // value column. moveToNext positions the cursor on the matching row before it is read.
        Cursor cursor=dbRead.query("location",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        String cityName= cursor.getString(cursor.getColumnIndex("value"));

        //读取区名字
        strWhere="id = 3";
        cursor=dbRead.query("location",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        String areaName=cursor.getString(cursor.getColumnIndex("value"));

        // The stored area is shown at once; the station list follows when the response arrives.
        tvLocation.setText(areaName);

        // Both names are plain strings by now, so the database can be closed before the request is
        // sent.
        dbRead.close();
        db_tool.close();

        loadDataByInternet(cityName,areaName);
    }

    private void loadDataByInternet(String cityName,String areaName){
        String url=Params.dns+"phoneLocationSelectArea.do";
        Map<String,String> params=new HashMap<String, String>();

        // Same request shape as loadDataByVicinity; only the source of cityName and areaName
        // differs.
        params.put("cityName",cityName);
        params.put("areaName",areaName);
        params.put("fromType",strFromType);
        params.put("type","readByName");

        CxHttpHandler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o=JSONObject.parseObject(result);
                JSONArray stations=o.getJSONArray("data");

                CarCheckOrderIndexRVAdapter adapter=new CarCheckOrderIndexRVAdapter(stations,activity,bundle);
                rv.setAdapter(adapter);
                adapter.updateDistance();
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求地理位置故障！",Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,false);
    }
}
