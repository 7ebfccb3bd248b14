/*
 * Shows a list of vehicle inspection stations for large vehicles that the user can filter by
 * current GPS position or by a chosen city area, with an advertising banner above it. On start it
 * reads the last chosen city and area from the local SQLite database and requests stations for
 * that area. It may also fetch a service notice and show it in a dialog, depending on a stored
 * flag. The vicinity tab, the location drop-down window and pull-to-refresh all go through the two
 * loaders, and each successful load builds a new list adapter. The location window reports area
 * changes back through the message handler.
 */
package com.cx.love_faith.chejiang.bigCar;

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
import android.widget.LinearLayout;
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

public class BigCar extends CxCommonActivity {

    /**
     * Carries the caller's extras on to each station adapter; onCreate either replaces it with the
     * intent extras or fills it with default values.
     */
    private Bundle bundle = new Bundle();
    /**
     * Sent to the server as the fromType parameter and copied into the bundle, so every request
     * and adapter made here is tagged with the same type.
     */
    private String strFromType = "bigCar";

    /**
     * Built in initWindow with its own dismiss behaviour; the sort tab sorts the current adapter
     * and does not open it.
     */
    private PopupWindow intelligentSortWindow;
    private CxLocationWindow clw;
    private RecyclerView rv;
    private SwipeRefreshLayout swipe;
    private FrameLayout flVicinity;
    private TextView tvVicinity;
    private FrameLayout flLocation;
    private TextView tvLocation;
    private FrameLayout flIntelligentSort;
    private TextView tvIntelligentSort;
    private FrameLayout flHasNoStation;

    private LinearLayout llGuideFromCarCheck;
    private LinearLayout llGuideFromPersonCenter;

    private CxBanner banner;

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private CxGPSTool gpsTool;
    /**
     * Replaced on every successful load, so any sorting done on the previous adapter is lost after
     * a reload.
     */
    private CarCheckOrderIndexRVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_car);

        activity = this;

        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flVicinity = (FrameLayout) findViewById(R.id.bigCarVicinity);
        tvVicinity = (TextView) findViewById(R.id.bigCarVicinityText);

        flLocation = (FrameLayout) findViewById(R.id.bigCarLocation);
        tvLocation = (TextView) findViewById(R.id.bigCarLocationText);

        flIntelligentSort = (FrameLayout) findViewById(R.id.bigCarIntelligentSort);
        tvIntelligentSort = (TextView) findViewById(R.id.bigCarIntelligentSortText);

        rv = (RecyclerView) findViewById(R.id.bigCarRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe = (SwipeRefreshLayout) findViewById(R.id.bigCarSwipe);

        llGuideFromCarCheck = (LinearLayout) findViewById(R.id.bigCarLLGuideFromCarCheck);
        llGuideFromPersonCenter = (LinearLayout) findViewById(R.id.bigCarLLGuideFromPersonCenter);

        banner = (CxBanner) findViewById(R.id.bigCarBanner);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        // Keeps the banner at a 375:120 ratio to the screen width, matching the "375x120" image
        // size requested in loadAdv. Multiplying before dividing keeps integer precision: a width
        // of 1080 gives 129600 / 375 = 345.
        lp.height = 120 * Params.wmWidth / 375;
        banner.setLayoutParams(lp);

        flHasNoStation = (FrameLayout) findViewById(R.id.flBigCarHasNoStation);

        //判断上个Activity传过来的是什么类型
        if (getIntent().getExtras() != null) {
            // Extras from the caller are kept as they are; the default "carCheck" origin is used
            // only when there are no extras at all.
            bundle = getIntent().getExtras();
            llGuideFromPersonCenter.setVisibility(View.VISIBLE);
        } else {
            bundle.putString("fromActivity", "carCheck");
            llGuideFromCarCheck.setVisibility(View.VISIBLE);
        }
        // Written after either branch, so fromType is always "bigCar", even if the caller's extras
        // had their own value.
        bundle.putString("fromType", strFromType);

        // Must run before the click and refresh listeners fire, because they read clw, which
        // initWindow creates.
        initWindow();

        flVicinity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVicinity.setTextColor(getResources().getColor(R.color.colorLightBlue));
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));

                // Setting the mode on the location window makes later pull-to-refresh calls reload
                // by GPS rather than by area.
                clw.loadDataType = "vicinity";

                loadDataByVicinity();
            }
        });

        flLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Almost hides the list while the drop-down is open; the location window's dismiss
                // listener sets it back to full opacity.
                rv.setAlpha(0.01f);

                tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));

                clw.locationWindow.showAsDropDown(flLocation, 0, 0);
                clw.loadData();
            }
        });

        flIntelligentSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 列表尚未加载时没有可排序的数据
                if (adapter != null) {
                    adapter.sortByScore();
                }
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only "vicinity" and "area" trigger a reload; any other mode leaves the list as
                // it is.
                String loadType = clw.loadDataType;

                if (loadType.equals("vicinity")) {
                    loadDataByVicinity();
                } else if (loadType.equals("area")) {
                    loadDataByInternet(LocationParam.cityName, LocationParam.areaName);
                }

                // The spinner is stopped at once, before the asynchronous request returns, so it
                // does not show how long the load takes.
                swipe.setRefreshing(false);
            }
        });

        // Runs after every view lookup and after initWindow, because it writes the area name into
        // tvLocation and starts the first list load.
        initData();

        loadAdv();
    }

    /**
     * Requests banner images for the province and city held in LocationParam, so calling it again
     * after an area change loads ads for the new place.
     */
    private void loadAdv() {
        String url = Params.dns + "phoneMediaCityAdv.do";

        Map<String, String> params = new HashMap<>();

        params.put("proName", LocationParam.provinceName);
        params.put("cityName", LocationParam.cityName);

        Handler handler = new CxHttpHandler(activity) {

            @Override
            public void onMySuccess(String result) {
                // Assumes the response has a "data" array; this handler does not read a success
                // flag.
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");

                banner.setImages(data, "375x120");
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求广告故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles results from the province-change screen that the location window opens.
        if (requestCode == ReqAndResParam.change_province_request) {
            if (resultCode == ReqAndResParam.change_province_response) {
                // A new province was chosen by hand, so the window reloads its area list and stays
                // open.
                clw.loadData();
            } else if (resultCode == ReqAndResParam.change_province_response_useGPS) {
                // A GPS-based choice closes the window at once and shows the area name already
                // stored in LocationParam.
                clw.locationWindow.dismiss();
                tvLocation.setText(LocationParam.areaName);
            }
        }
    }

    /**
     * Gets a fresh GPS fix and uses its province and city, not the stored LocationParam values, to
     * ask for nearby stations.
     */
    private void loadDataByVicinity() {
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                String provinceName = location.getProvince();
                String cityName = location.getCity();

                // Kept final so the response handler below can pass the same coordinates to the
                // adapter to compute distances.
                final double longitude = location.getLongitude();
                final double latitude = location.getLatitude();

                String url = Params.dns + "phoneLocationReadCityStation.do";

                Map<String, String> params = new HashMap<>();

                params.put("fromType", strFromType);
                params.put("proName", provinceName);
                params.put("cityName", cityName);

                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        // When success is false nothing changes, so the previous list and its
                        // visibility stay on screen.
                        if (o.getBoolean("success")) {
                            JSONArray stations = o.getJSONArray("data");
                            adapter = new CarCheckOrderIndexRVAdapter(stations, activity, bundle);
                            rv.setAdapter(adapter);
                            adapter.updateDistance(longitude, latitude);

                            // An empty result swaps the list for the no-station panel; any
                            // non-empty result shows the list again and hides that panel.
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
                        Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                    }
                };

                cxHttpTool.clientPost(url, params, handler, true, false);
            }
        });
    }

    /**
     * Loads stations for a named city and area; initData passes the values saved in the database
     * and the other callers pass the current LocationParam values.
     */
    private void loadDataByInternet(String cityName, String areaName) {
        String url = Params.dns + "phoneLocationSelectArea.do";

        Map<String, String> params = new HashMap<>();

        params.put("cityName", cityName);
        params.put("areaName", areaName);
        params.put("fromType", strFromType);
        // Selects the by-name lookup on the same endpoint.
        params.put("type", "readByName");

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    JSONArray stations = o.getJSONArray("data");
                    adapter = new CarCheckOrderIndexRVAdapter(stations, activity, bundle);
                    rv.setAdapter(adapter);
                    // Called with no coordinates, unlike the GPS path, since no position is known
                    // here.
                    adapter.updateDistance();

                    // Same empty-result handling as in loadDataByVicinity.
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
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    private void initWindow() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The sort window is made as wide as the screen so it fills the row below its anchor.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        View intelligentSortWindowView = getLayoutInflater().inflate(R.layout.window_intelligent_sort_car_check_order_index, null);
        intelligentSortWindow = new PopupWindow(intelligentSortWindowView, width, WindowManager.LayoutParams.WRAP_CONTENT);
        intelligentSortWindow.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside the window or the back key
        // dismiss it.
        intelligentSortWindow.setFocusable(true);
        intelligentSortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvIntelligentSort.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1f);
            }
        });

        // The location window receives the handler field below; field initialisers run before
        // onCreate, so the handler already exists at this point.
        clw = new CxLocationWindow(activity, strFromType, handler);
        // Builds the location drop-down; its dismiss listener is set after this call so that
        // locationWindow already exists.
        clw.initWindow(160);
        clw.locationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvLocation.setTextColor(getResources().getColor(R.color.colorBlack));
                rv.setAlpha(1f);
                tvLocation.setTextColor(getResources().getColor(R.color.colorLightBlue));
            }
        });
    }

    /**
     * Created on the main thread while the activity is being built, so its messages are handled on
     * the UI thread, where the views can be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //  1003: 选定区域后按该区域重新加载列表
            if (msg.what == ReqAndResParam.change_area) {
                Bundle gpsBun = msg.getData();
                String strAreaName = gpsBun.getString("areaName");
                boolean needLoadAdv = gpsBun.getBoolean("needLoadAdv");

                // The label comes from the message, but the reload below reads the city and area
                // from LocationParam.
                tvLocation.setText(strAreaName);

                // Ads are reloaded only when the sender asks for it.
                if (needLoadAdv) {
                    loadAdv();
                }
                loadDataByInternet(LocationParam.cityName, LocationParam.areaName);
            }
        }
    };

    /**
     * Starts three independent steps in order: an optional notice request, reading the saved
     * location, and the first list load.
     */
    private void initData() {
        // Declared final so the "do not show again" click listener below can open a writable
        // database from it later.
        final DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();

        //1.是否需要弹出提示窗口
        String strWhere = "name = 'bigCarNoticeInfo'";
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null, null, null);
        // Moves to the first matching row; getString below expects that the row exists.
        cursor.moveToNext();

        String isNoticeInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // Only a stored value of exactly "1" requests and shows the notice; any other value skips
        // it.
        if (isNoticeInfo.equals("1")) {
            String url = Params.dns + "phoneReadPassageById.do";

            Map<String, String> params = new HashMap<>();
            params.put("passageKindId", "NEWS/3301/3145/3149");
            params.put("passageName", "大车预约_服务说明");

            CxHttpHandler handler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    if (o.getBoolean("success")) {
                        JSONObject data = o.getJSONObject("data");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Created before the view is set so the button listeners below can close
                        // this same dialog.
                        final AlertDialog dialog = builder.create();
                        dialog.setTitle("服务说明");

                        View dialogView = LayoutInflater.from(activity).inflate(R.layout.window_notice, null);

                        WebView wbContent = (WebView) dialogView.findViewById(R.id.windowNoticeWB);
                        // Using Params.dns as the base URL lets relative links and images in the
                        // HTML content resolve against the server.
                        wbContent.loadDataWithBaseURL(Params.dns, data.getString("DATA_CONTENT"), "text/html", "utf-8", null);

                        dialogView.findViewById(R.id.windowNoticeSure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Fetches the longer version of the notice and opens it in NewsContent,
                        // passing the whole data object as a JSON string under "detail".
                        dialogView.findViewById(R.id.windowNoticeShowMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = Params.dns + "phoneReadPassageById.do";

                                Map<String, String> params = new HashMap<>();
                                params.put("passageKindId", "NEWS/3301/3145/3149");
                                params.put("passageName", "大车预约_详细服务说明");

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

                        // Writes "0" to the stored flag so the check above skips the notice on
                        // later launches, then closes the dialog.
                        dialogView.findViewById(R.id.windowNoticeNotShow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A separate writable connection is opened here because dbRead is
                                // already closed by the time the user taps this.
                                SQLiteDatabase dbWrite = db_tool.getWritableDatabase();

                                ContentValues cv = new ContentValues();
                                cv.put("value", "0");

                                dbWrite.update("run_param", cv, "name=?", new String[]{"bigCarNoticeInfo"});

                                dbWrite.close();
                                dialog.dismiss();
                            }
                        });

                        dialog.setView(dialogView, 0, 0, 0, 0);
                        dialog.show();
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                }
            };
            // The request is asynchronous, so the location reading below runs before the notice
            // dialog can appear.
            cxHttpTool.clientPost(url, params, handler, false, false);
        }

        //2.从数据库中拿出上次选择的城市和区县
        strWhere = "id = 2";
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();

        String cityName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        strWhere = "id = 3";
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();

        String areaName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // Shows the saved area at once, before the station list for it has arrived.
        tvLocation.setText(areaName);

        // Both the database and the helper are closed here; later writes open their own connection
        // through db_tool.
        dbRead.close();
        db_tool.close();

        //3.请求展示上次选择的区域
        loadDataByInternet(cityName, areaName);
    }

}
