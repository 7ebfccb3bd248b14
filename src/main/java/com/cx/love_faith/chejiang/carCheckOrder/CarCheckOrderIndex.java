/*
 * Shows a list of inspection stations for the "smallCar" type, with an ad banner, a location
 * drop-down, a GPS "nearby" search, a sort button and pull-to-refresh. onCreateView only binds
 * views and sizes the banner. The first time the fragment becomes visible, setUserVisibleHint
 * builds the location window, attaches the click and refresh listeners, and calls initData and
 * loadAdv. Station lists come from three places: initData using the city and area stored in
 * SQLite, the handler reacting to area messages posted by the location window, and the GPS search.
 * Each successful load replaces the adapter and switches between the list and the no-station
 * panel; clw.loadDataType decides which path a pull-to-refresh repeats.
 */
package com.cx.love_faith.chejiang.carCheckOrder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxBanner;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.news.NewsContent;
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

@SuppressWarnings("ALL")
public class CarCheckOrderIndex extends Fragment{

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private CxGPSTool gpsTool;
    private PopupWindow intelligentSortWindow;
    /**
     * Created only in initWindow on the first visible pass; the listeners and onActivityResult
     * dereference it, so they depend on that setup having run.
     */
    private CxLocationWindow clw;
    /**
     * Sent as "fromType" in station requests, stored in the shared bundle, and handed to the
     * location window.
     */
    private String strFromType = "smallCar";
    private FrameLayout flVicinity,flLocation,flIntelligentSort,flHasNoStation;
    private CxBanner banner;
    private TextView tvVicinity,tvLocation,tvIntelligentSort,tvShow;
    private RecyclerView rv;
    private CarCheckOrderIndexRVAdapter adapter;
    /**
     * Set once by setUserVisibleHint so the one-time setup runs a single time; onActivityResult
     * ignores results until it is true, because clw does not exist before then.
     */
    private boolean hasInit = false;
    private SwipeRefreshLayout swipe;
    /**
     * One instance is passed to every adapter created here, so all of them see the same
     * "fromActivity" and "fromType" extras.
     */
    private Bundle bundle = new Bundle();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_car_check_order_index,container,false);

        // The host must be a CxCommonActivity or this cast throws.
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);

        // Filled before any adapter is built, because each adapter receives this bundle.
        bundle.putString("fromActivity","carCheck");
        bundle.putString("fromType",strFromType);

        flVicinity = (FrameLayout) root.findViewById(R.id.carCheckOrderVicinity);
        tvVicinity = (TextView) root.findViewById(R.id.carCheckOrderVicinityText);
        flLocation = (FrameLayout) root.findViewById(R.id.carCheckOrderLocation);
        tvLocation = (TextView) root.findViewById(R.id.carCheckOrderLocationText);
        flIntelligentSort = (FrameLayout) root.findViewById(R.id.carCheckOrderIndexIntelligentSort);
        tvIntelligentSort = (TextView) root.findViewById(R.id.carCheckOrderIndexIntelligentSortText);
        rv = (RecyclerView) root.findViewById(R.id.carCheckOrderRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // Placeholder with an empty array so the list has an adapter before data arrives; it is
        // not stored in the adapter field, so sorting does nothing until a real load succeeds.
        rv.setAdapter(new CarCheckOrderIndexRVAdapter(new JSONArray(),activity,bundle));

        swipe = (SwipeRefreshLayout) root.findViewById(R.id.carCheckOrderIndexSwipe);
        banner = (CxBanner) root.findViewById(R.id.carCheckOrderIndexBanner);

        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        // Keeps the banner at a 375:120 ratio to screen width, matching the "375x120" image size
        // requested in loadAdv; e.g. width 1080 gives 1080*120/375 = 345 after integer division.
        lp.height  = Params.wmWidth*120/375;
        banner.setLayoutParams(lp);

        flHasNoStation = (FrameLayout) root.findViewById(R.id.flCarCheckOrderIndexHasNoStation);

        return root;
    }

    /**
     * Requests banner ads for the province and city currently held in LocationParam and hands the
     * response's "data" array straight to the banner; a failure only shows a toast.
     */
    private void loadAdv(){
        String url = Params.dns +"phoneMediaCityAdv.do";
        Map<String,String> params = new HashMap<>();
        params.put("proName",LocationParam.provinceName);
        params.put("cityName",LocationParam.cityName);
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                JSONArray data = o.getJSONArray("data");
                banner.setImages(data,"375x120");
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求广告故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,false,false);
    }

    //初始化窗口
    private void initWindow(){
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        // The location window receives this fragment's handler, which is how an area choice comes
        // back as a change_area message.
        clw = new CxLocationWindow(activity,strFromType,handler);
        clw.initWindow(300);
        // Undoes what the location click did when the drop-down opened: the list becomes fully
        // opaque again. The location label ends up light blue, because the second color call
        // replaces the first.
        clw.locationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1);
                tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));
            }
        });
    }

    /**
     * Only change_area messages are handled. The label uses the message's "areaName", but the
     * station reload reads the city and area from LocationParam, so the sender must update
     * LocationParam before posting. The local bundle shadows the field of the same name.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==ReqAndResParam.change_area){
                Bundle bundle = msg.getData();
                String strAreaName = bundle.getString("areaName");
                boolean needLoadAdv = bundle.getBoolean("needLoadAdv");
                tvLocation.setText(strAreaName);
                // Choosing an area leaves "nearby" mode, so the vicinity tab loses its highlight.
                tvVicinity.setTextColor(getResources().getColor(R.color.colorBlack));

                if(needLoadAdv)loadAdv();
                loadDataByInternet(LocationParam.cityName,LocationParam.areaName);
            }
        }
    };

    /**
     * Results of the province picker. A plain response reloads the list in the open location
     * window; the GPS response closes that window and shows the area already placed in
     * LocationParam.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//选择地址
        super.onActivityResult(requestCode, resultCode, data);
        if(hasInit){
            if(requestCode==ReqAndResParam.change_province_request){
                if(resultCode==ReqAndResParam.change_province_response){
                    clw.loadData();
                }
                else if(resultCode==ReqAndResParam.change_province_response_useGPS){
                    clw.locationWindow.dismiss();
                    tvLocation.setText(LocationParam.areaName);
                }
            }
        }
    }

    /**
     * Gets a GPS fix, asks the server for the stations in the fix's province and city, and then
     * lets the adapter compute distances from the fix's longitude and latitude. If "success" is
     * false, the current list stays as it is.
     */
    private void loadDataByVicinity(){
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                final String provinceName = location.getProvince();
                final String cityName = location.getCity();
                final double longitude = location.getLongitude();
                final double latitude = location.getLatitude();

                String url = Params.dns+"phoneLocationReadCityStation.do";
                Map<String, String> params = new HashMap<>();
                params.put("fromType", strFromType);
                params.put("proName",provinceName);
                params.put("cityName",cityName);
                CxHttpHandler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        if(o.getBoolean("success")){
                            JSONArray stations = o.getJSONArray("data");
                            adapter = new CarCheckOrderIndexRVAdapter(stations,activity,bundle);
                            rv.setAdapter(adapter);
                            // Unlike the area path, distances here are measured from the fresh GPS
                            // coordinates captured above.
                            adapter.updateDistance(longitude,latitude);
                            // An empty result hides the list and shows the no-station panel; any
                            // result with stations reverses this.
                            if(stations.size() ==0){
                                rv.setVisibility(View.GONE);
                                flHasNoStation.setVisibility(View.VISIBLE);
                            }else{
                                rv.setVisibility(View.VISIBLE);
                                flHasNoStation.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url,params,handler,true,false);
            }
        });
    }

    /**
     * Reads the run_param flag first and, when it is "1", fetches and shows the service-notice
     * dialog. Then it reads the saved city and area, shows the area, and loads stations for them.
     * Each query expects its row to exist, since the cursor is read right after one moveToNext.
     */
    private void initData(){
//        初始化定位
        final DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'smallCarNoticeInfo'";
        Cursor cursor = dbRead.query("run_param",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        String isNoticeInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // The notice appears only while the stored value is "1"; the "not show" button writes "0",
        // so later starts skip it.
        if(isNoticeInfo.equals("1")){
            String url = Params.dns+"phoneReadPassageById.do";
            Map<String, String> params = new HashMap<>();
            params.put("passageKindId", "NEWS/3301/3145/3149");
            params.put("passageName", "小车预约_服务说明");

            CxHttpHandler handler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    if (o.getBoolean("success")) {
                        JSONObject data = o.getJSONObject("data");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The dialog is created before its content view so the button listeners
                        // can capture it as a final variable and dismiss it.
                        final AlertDialog dialog = builder.create();
                        dialog.setTitle("服务说明");

                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.window_notice, null);
                        WebView wbContent = (WebView) dialogView.findViewById(R.id.windowNoticeWB);
                        // The passage is HTML, so Params.dns is given as the base URL to resolve
                        // relative links and images against the server.
                        wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);
                        dialogView.findViewById(R.id.windowNoticeSure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Fetches the detailed version of the passage and opens NewsContent,
                        // passing the whole "data" object as a JSON string under "detail". A
                        // failure is ignored silently.
                        dialogView.findViewById(R.id.windowNoticeShowMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Params.dns + "phoneReadPassageById.do";
                                Map<String, String> params = new HashMap<>();
                                params.put("passageKindId", "NEWS/3301/3145/3149");
                                params.put("passageName", "小车预约_详细服务说明");

                                CxHttpHandler handler = new CxHttpHandler(activity) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        JSONObject o = JSONObject.parseObject(result);
                                        if (o.getBoolean("success")) {
                                            JSONObject data = o.getJSONObject("data");
                                            Intent intent = new Intent(activity, NewsContent.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("detail", data.toString());
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onMyFailure() {

                                    }
                                };
                                cxHttpTool.clientPost(url, params, handler, true, false);
                            }
                        });
                        // Saves the opt-out by setting this row's value to "0", then closes the
                        // dialog.
                        dialogView.findViewById(R.id.windowNoticeNotShow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("value", "0");
                                // The database is reopened here through the captured db_tool,
                                // because the helper was already closed once initData finished its
                                // reads.
                                dbWrite.update("run_param", cv, "name=?", new String[]{"smallCarNoticeInfo"});
                                dbWrite.close();
                                dialog.dismiss();

                            }
                        });

                        // Zero spacing lets the custom layout fill the dialog.
                        dialog.setView(dialogView, 0, 0, 0, 0);
                        dialog.show();
                    }

                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                }
            };
            cxHttpTool.clientPost(url, params, handler, false, false);
        }

        // The location table holds the city in row id 2 and the area in row id 3.
        strWhere = "id = 2";
        cursor = dbRead.query("location",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        final String cityName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        strWhere = "id = 3";
        cursor = dbRead.query("location",null,strWhere,null,null,null,null);
        cursor.moveToNext();
        final String areaName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        tvLocation.setText(areaName);
        dbRead.close();
        db_tool.close();

        loadDataByInternet(cityName,areaName);
    }
    /**
     * Loads stations by city and area name ("readByName") and replaces the adapter. Distances are
     * updated without coordinates, unlike the GPS path, and the list or the empty panel is shown
     * the same way as in loadDataByVicinity.
     */
    private void loadDataByInternet(String cityName,String areaName){
        String url = Params.dns+"phoneLocationSelectArea.do";
        Map<String,String> params = new HashMap<>();
        params.put("cityName",cityName);
        params.put("areaName",areaName);
        params.put("fromType", strFromType);
        params.put("type","readByName");
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if(o.getBoolean("success")){
                    JSONArray stations = o.getJSONArray("data");
                    adapter = new CarCheckOrderIndexRVAdapter(stations,activity,bundle);
                    rv.setAdapter(adapter);
                    adapter.updateDistance();
                    if(stations.size() ==0){
                        rv.setVisibility(View.GONE);
                        flHasNoStation.setVisibility(View.VISIBLE);
                    }else{
                        rv.setVisibility(View.VISIBLE);
                        flHasNoStation.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,false);
    }

    /**
     * Each time the fragment becomes visible, the label is synced with any area chosen elsewhere
     * in LocationParam. Only the first visible pass builds the window, attaches the listeners and
     * starts the initial loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(LocationParam.areaName !=null)tvLocation.setText(LocationParam.areaName);
            if(!hasInit){
                hasInit = true;
                initWindow();
                flVicinity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches refresh mode to "vicinity" so a later pull-to-refresh repeats
                        // the GPS search, and highlights only this tab.
                        clw.loadDataType = "vicinity";
                        tvVicinity.setTextColor(getResources().getColor(R.color.colorLightBlue));
                        tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                        tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));

                        loadDataByVicinity();
                    }
                });
                flLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is made almost transparent while the drop-down is open; the
                        // dismiss listener set in initWindow restores it.
                        rv.setAlpha((float) 0.01);
                        tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));

                        clw.locationWindow.showAsDropDown(flLocation,0,0);
                        clw.loadData();
                    }
                });

                flIntelligentSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the adapter is only set once station data has arrived
                        if(adapter != null)adapter.sortByScore();
                    }
                });

                swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh repeats the last search mode; any value other than "vicinity"
                        // or "area" reloads only the ads.
                        String loadType = clw.loadDataType;
                        if(loadType.equals("vicinity")){
                            loadDataByVicinity();
                        }
                        else if(loadType.equals("area")){
                            loadDataByInternet(LocationParam.cityName,LocationParam.areaName);
                        }
                        loadAdv();
                        // The spinner is cleared as soon as the requests are sent, not when they
                        // finish.
                        swipe.setRefreshing(false);
                    }
                });

                // initData runs before loadAdv here, but loadAdv reads the province and city from
                // LocationParam, not from the values initData loads from the database.
                initData();
                loadAdv();
            }
        }
    }

}
