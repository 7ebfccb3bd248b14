/*
 * A screen that lists stations in a RecyclerView under an image banner, with three tabs. Vicinity
 * gets a location fix, requests the stations for its province and city, and measures distances
 * from that fix. Location opens a CxLocationWindow drop-down; when an area is chosen there, it
 * posts change_area to this activity's handler, which reloads by area. The sort tab reorders the
 * current adapter by score. On start, initData reads a notice flag and the stored city and area
 * from local SQLite, may show a notice dialog, and loads stations; loadAdv fills the banner. Every
 * load replaces the shared adapter field, and clw.loadDataType decides what a pull-to-refresh
 * reloads.
 */
package com.cx.love_faith.chejiang.homeService;

import android.app.AlertDialog;
import android.content.ContentValues;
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
import com.cx.love_faith.chejiang.carCheckOrder.CarCheckOrderIndexRVAdapter;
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

/*
 *取车代检功能模块
 */
public class HomeService extends CxCommonActivity {
    /**
     * Holds this same activity so that the anonymous listeners and callbacks can pass it as a
     * Context, where a bare this would mean the inner object.
     */
    private CxCommonActivity activity;
    private RecyclerView rv;
    /**
     * Stays null until a station request succeeds. Each successful load replaces it, so a score
     * sort done earlier is lost.
     */
    private CarCheckOrderIndexRVAdapter adapter;
    private SwipeRefreshLayout swipe;
    private TextView tvIntelligentSort;
    private PopupWindow intelligentSortWindow;
    private CxHttpTool cxHttpTool;
    private CxBanner banner;
    private TextView tvVicinity;
    private TextView tvLocation;
    private FrameLayout flVicinity;
    private FrameLayout flLocation;
    private FrameLayout flIntelligentSort;
    private CxGPSTool gpsTool;
    private CxLocationWindow clw;
    private FrameLayout flHasNoStation;
    /**
     * One bundle is handed to every adapter created here; onCreate fills it before any request is
     * sent.
     */
    private Bundle bundle = new Bundle();
    /**
     * Sent as fromType with every station request and also handed to CxLocationWindow.
     */
    private String strFromType = "homeService";

    /**
     * Gets its messages from CxLocationWindow, which receives this handler in initWindow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ReqAndResParam.change_area) {
                Bundle bundle = msg.getData();
                String strAreaName = bundle.getString("areaName");
                boolean needLoadAdv = bundle.getBoolean("needLoadAdv");
                // The label takes areaName from the message, but the reload uses the static
                // LocationParam city and area values.
                tvLocation.setText(strAreaName);
                // The banner is reloaded only when the sender sets needLoadAdv; the station list
                // is reloaded in either case.
                if (needLoadAdv) loadAdv();
                loadDataByInternet(LocationParam.cityName, LocationParam.areaName);
            }
        }
    };

    /**
     * The order matters here: views are found first, and initWindow creates clw before the tab and
     * refresh listeners can use it. initData then does the first station load, and loadAdv the
     * first banner load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service);
        activity = this;
        //---------------------------------------定义全局变量-------------------------------------------
        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);
        // Put into the shared bundle now, because the adapters built in the later load callbacks
        // all receive it.
        bundle.putString("fromType", strFromType);
        bundle.putString("fromActivity", "carCheck");

        //--------------------------返回按钮--------------------------------------------------------
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flVicinity = (FrameLayout) findViewById(R.id.homeServiceVicinity);
        tvVicinity = (TextView) findViewById(R.id.homeServiceVicinityText);
        flLocation = (FrameLayout) findViewById(R.id.homeServiceLocation);
        tvLocation = (TextView) findViewById(R.id.homeServiceLocationText);
        flIntelligentSort = (FrameLayout) findViewById(R.id.homeServiceIntelligentSort);
        tvIntelligentSort = (TextView) findViewById(R.id.homeServiceIntelligentSortText);

        rv = (RecyclerView) findViewById(R.id.homeServiceRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe = (SwipeRefreshLayout) findViewById(R.id.homeServiceSwipe);
        banner = (CxBanner) findViewById(R.id.homeServiceBanner);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        // Keeps the banner at the 375:120 shape of the requested "375x120" images. With a width of
        // 1080, integer math gives 1080*120/375 = 345.
        lp.height = Params.wmWidth * 120 / 375;
        banner.setLayoutParams(lp);
        flHasNoStation = (FrameLayout) findViewById(R.id.flHomeServiceHasNoStation);

        // Creates clw. The location click handler and the refresh handler both use it, so it must
        // exist before either can fire.
        initWindow();

        flVicinity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVicinity.setTextColor(getResources().getColor(R.color.colorLightBlue));
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));
                // Marks the mode so that pull-to-refresh repeats the location-based load.
                clw.loadDataType = "vicinity";
                loadDataByVicinity();
            }
        });
        flLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the list almost to invisible while the drop-down is open; the window's
                // dismiss listener puts alpha back to 1.
                rv.setAlpha(0.01f);//用rv的显示效果来配合实现透明度切换
                tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));
                clw.locationWindow.showAsDropDown(flLocation, 0, 0);
                // The window is shown first and then told to load its area data.
                clw.loadData();
            }
        });

        flIntelligentSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is assigned only in the success callbacks of the station requests;
                // before one of those has completed there is nothing to sort.
                if (adapter == null) {
                    // Tapping before any load has succeeded does nothing.
                    return;
                }
                adapter.sortByScore();
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The type is compared with equals, so it must be non-null. "vicinity" repeats the
                // location load, "area" reloads the LocationParam city and area, and any other
                // value reloads nothing.
                String loadType = clw.loadDataType;
                if (loadType.equals("vicinity")) {
                    loadDataByVicinity();
                } else if (loadType.equals("area")) {
                    loadDataByInternet(LocationParam.cityName, LocationParam.areaName);
                }
                // The spinner is stopped as soon as the reload is started, not in the request
                // callbacks.
                swipe.setRefreshing(false);
            }
        });

        initData();
        loadAdv();
    }

    /**
     * Requests banner images for the LocationParam province and city. On success it hands the
     * response's "data" array to the banner at size "375x120"; on failure it shows a toast.
     */
    private void loadAdv() {
        String url = Params.dns + "phoneMediaCityAdv.do";
        Map<String, String> params = new HashMap<>();
        params.put("proName", LocationParam.provinceName);
        params.put("cityName", LocationParam.cityName);
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                banner.setImages(data, "375x120");
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(HomeService.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, false,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the province picker's request code is handled. A plain response refreshes the open
        // location window's list; the GPS response closes the window and shows
        // LocationParam.areaName. Any other result code is ignored.
        if (requestCode == ReqAndResParam.change_province_request) {
            if (resultCode == ReqAndResParam.change_province_response) {//重新加载位置窗口的数据
                clw.loadData();
            } else if (resultCode == ReqAndResParam.change_province_response_useGPS) {//关闭位置窗口并显示所选区域
                clw.locationWindow.dismiss();
                tvLocation.setText(LocationParam.areaName);
            }
        }
    }

    /**
     * 通过定位获取当前位置,再通过当前位置初始化recyclerview
     */
    private void loadDataByVicinity() {//获取当前城市省份通过百度定位
        // The outer callback only starts a second location request, and only the fix delivered to
        // the inner callback is used for the station query and the distances.
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
                    @Override
                    public void onMyGPSCallBackSuccess(BDLocation location) {
                        final String provinceName = location.getProvince();
                        final String cityName = location.getCity();
                        // Captured as finals so that the HTTP success callback can pass this fix
                        // to updateDistance.
                        final double longitude = location.getLongitude();
                        final double latitude = location.getLatitude();
                        String url = Params.dns + "phoneLocationReadCityStation.do";
                        final Map<String, String> params = new HashMap<>();
                        params.put("fromType", strFromType);
                        params.put("proName", provinceName);
                        params.put("cityName", cityName);
                        CxHttpHandler handler = new CxHttpHandler(activity) {
                            @Override
                            public void onMySuccess(String result) {
                                JSONObject o = JSONObject.parseObject(result);
                                // When success is false nothing changes, and the list from the
                                // previous load stays on screen.
                                if (o.getBoolean("success")) {
                                    JSONArray stations = o.getJSONArray("data");
                                    adapter = new CarCheckOrderIndexRVAdapter(stations, activity, bundle);
                                    rv.setAdapter(adapter);
                                    // Distances are measured from this device fix; the area load
                                    // calls updateDistance with no coordinates.
                                    adapter.updateDistance(longitude, latitude);
                                    // Both views are toggled each time, so a later non-empty load
                                    // brings back a list that an earlier empty result had hidden
                                    // behind flHasNoStation.
                                    if (stations.size() == 0) {
                                        rv.setVisibility(View.GONE);
                                        flHasNoStation.setVisibility(View.VISIBLE);
                                    } else {
                                        rv.setVisibility(View.VISIBLE);
                                        flHasNoStation.setVisibility(View.GONE);
                                    }

                                }
                            }
                            @Override
                            public void onMyFailure() {
                                Toast.makeText(HomeService.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                            }
                        };
                        cxHttpTool.clientPost(url, params, handler, true, false);
                    }
                });
            }
        });


    }

    /**
     * 区域改变时请求区的接口
     */
    private void loadDataByInternet(String cityName, String areaName) {
        // Asks for the stations of a named area: city and area names plus fromType, with type
        // readByName.
        String url = Params.dns + "phoneLocationSelectArea.do";
        Map<String, String> params = new HashMap<>();
        params.put("cityName", cityName);
        params.put("areaName", areaName);
        params.put("fromType", strFromType);
        params.put("type", "readByName");
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                System.out.println(result);
                if (o.getBoolean("success")) {
                    JSONArray stations = o.getJSONArray("data");
                    adapter = new CarCheckOrderIndexRVAdapter(stations, activity, bundle);
                    rv.setAdapter(adapter);
                    // Unlike the vicinity path, no coordinates are passed here.
                    adapter.updateDistance();
                    // An empty data array swaps the list for the no-station placeholder; a
                    // non-empty one swaps them back.
                    if (stations.size() == 0) {
                        rv.setVisibility(View.GONE);
                        flHasNoStation.setVisibility(View.VISIBLE);
                    } else {
                        rv.setVisibility(View.VISIBLE);
                        flHasNoStation.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(HomeService.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true,false);

    }

    /**
     * 智能升序popupwindow和位置信息popupwindow的初始化
     */
    private void initWindow() {
        // The display width sizes the sort popup across the full screen.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        //-------------------------------------智能升序-----------------------------------------------
        final View intelligentSortWindowView = getLayoutInflater().inflate(R.layout.window_intelligent_sort_car_check_order_index, null);
        // Full screen width, height wrapped to content. Outside touches and focus are enabled so
        // the popup can react to taps outside it.
        intelligentSortWindow = new PopupWindow(intelligentSortWindowView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        intelligentSortWindow.setOutsideTouchable(true);
        intelligentSortWindow.setFocusable(true);
        // Dismissal resets the sort label colour and restores the list's full opacity.
        intelligentSortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1);
            }
        });
        // Passing the activity handler is how an area picked in the window comes back to
        // handleMessage as change_area.
        clw = new CxLocationWindow(activity, strFromType, handler);
        clw.initWindow(160);
        // When dismissed, the list's opacity is restored. The last colour call leaves the location
        // label light blue, not black.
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
     * Reads the run_param row homeServiceNoticeInfo. A value of "1" fetches a notice passage and
     * shows it in a dialog, and any other value skips the dialog. The method then reads the
     * location rows with id 2 and id 3 as the city and area names, shows the area, and loads
     * stations for them.
     */
    private void initData() {
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        Cursor cursor;

        //-----------------------------------首先查询用户是否屏蔽了服务说明的通知-----------------------------------------------------------------//
        String strWhere;
        strWhere = "name = 'homeServiceNoticeInfo'";
        cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        // The row must exist: the result of moveToNext is not checked, so with no row the
        // getString call fails. The value must also be non-null, because the flag is compared with
        // equals.
        cursor.moveToNext();
        String isNoticeInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        if (isNoticeInfo.equals("1")) {//如果注册表中的值为1表示需要弹窗说明
            String url = Params.dns + "phoneReadPassageById.do";
            Map<String, String> params = new HashMap<>();
            params.put("passageKindId", "NEWS/3301/3145/3147");
            params.put("passageName", "取车代检_服务说明");
            // On success, builds an AlertDialog around the window_notice view. It holds a WebView
            // with the passage HTML and three buttons: close, show more, and do not show again.
            CxHttpHandler handler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    if (o.getBoolean("success")) {
                        JSONObject data = o.getJSONObject("data");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final AlertDialog dialog = builder.create();
                        dialog.setTitle("服务说明");
                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.window_notice, null);
                        WebView wbContent = (WebView) dialogView.findViewById(R.id.windowNoticeWB);
                        // Using Params.dns as the base URL makes relative paths in the passage
                        // HTML resolve against the same server the requests go to.
                        wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);
                        dialogView.findViewById(R.id.windowNoticeSure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        //点击进行详情查询
                        dialogView.findViewById(R.id.windowNoticeShowMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Fetches a second, detailed passage and opens NewsContent with
                                // that passage's JSON as the "detail" string. A failed request
                                // does nothing.
                                String url = Params.dns + "phoneReadPassageById.do";
                                Map<String, String> params = new HashMap<>();
                                params.put("passageKindId", "NEWS/3301/3145/3147");
                                params.put("passageName", "取车代检_详细服务说明");
                                CxHttpHandler handler = new CxHttpHandler(activity) {

                                    @Override
                                    public void onMySuccess(String result) {
                                        JSONObject o = JSONObject.parseObject(result);
                                        if (o.getBoolean("success")) {
                                            JSONObject data = o.getJSONObject("data");
                                            //-----------------------跳转到新闻内容页面------------------------------
                                            Intent intent = new Intent(activity, NewsContent.class);
                                            // This local bundle hides the shared field, so the
                                            // adapters' bundle is left untouched.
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
                                cxHttpTool.clientPost(url,params,handler,true,false);
                            }
                        });
                        //点击不再显示
                        dialogView.findViewById(R.id.windowNoticeNotShow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes "0" to the flag row, so the next initData skips the
                                // dialog. It opens a new writable database from the db_tool
                                // captured by the method, separate from the read handle closed
                                // below.
                                SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("value", "0");
                                dbWrite.update("run_param", cv, "name=?", new String[]{"homeServiceNoticeInfo"});
                                dbWrite.close();
                                dialog.dismiss();
                            }
                        });
                        // Zero spacing on all four sides lets the custom view fill the dialog.
                        dialog.setView(dialogView, 0, 0, 0, 0);
                        dialog.show();
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(HomeService.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                }
            };
            cxHttpTool.clientPost(url, params, handler, false,false);
        }

        //-----------------------------------查询当前省市区域，并加载数据-----------------------------------------------------------------//
        strWhere = "id = 2";
        // Row id 2 supplies the city name and row id 3 the area name; both must exist for the same
        // reason as the notice row.
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        String cityName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        strWhere = "id = 3";
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        String areaName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        // The first load uses these stored names rather than the LocationParam values that the
        // later area reloads use.
        tvLocation.setText(areaName);
        dbRead.close();
        // The read handle is closed once all three queries are done. The notice callback runs
        // later and only opens its own writable database if the user taps "do not show again".
        db_tool.close();

        //--------------------------首次加载数据--------------------------------------------------------
        loadDataByInternet(cityName, areaName);


    }


}
