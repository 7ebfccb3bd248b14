/*
 * Shows the seal-without-inspection service offered for one city district, as returned by the
 * server, together with an advert banner for the current province and city. On create, the
 * district is taken from the saved location table in local SQLite. It can then be changed by a GPS
 * fix (the vicinity tab), by the location popup, which reports back through the handler field, or
 * by swipe refresh, which repeats the mode stored in clw.loadDataType. The last service JSON is
 * kept in strServiceDetail and forwarded in the shared bundle when the user proceeds after a login
 * check. A notice dialog appears on open while a flag in the run_param table is "1".
 */
package com.cx.love_faith.chejiang.sealWithoutCheck;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.customeWidget.CxBanner;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSCallBack;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSTool;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class SealWithoutCheck extends CxCommonActivity {
    private FrameLayout flVicinity, flLocation, flIntelligentSort,flPrice;
    private TextView tvVicinity, tvLocation, tvIntelligentSort, tvRemark, tvOriginPrice,
            tvServiceName, tvCheckInfo, tvPrice;
    private PopupWindow intelligentSortWindow;
    private CxHttpTool cxHttpTool;
    private CxGPSTool gpsTool;
    private LinearLayout llGuideFromCarCheck, llGuideFromPersonCenter, llService;
    private FrameLayout flHasNoService;
    private SwipeRefreshLayout swipe;
    private WebView wbContent;

    private CxBanner banner;

    /**
     * JSON text of the service from the last response whose hasService was true. It is only
     * assigned in that branch, so a later district without service keeps the previous value while
     * the next button is hidden.
     */
    private String strServiceDetail;
    /**
     * Extras forwarded to the next screen. It is replaced by the incoming extras when there are
     * any, and otherwise starts empty with fromActivity set to carCheck. onCreate then adds
     * fromType, and the next button adds service before starting the next activity.
     */
    private Bundle bundle = new Bundle();
    private Button btnNext;
    private CxCommonActivity activity;
    /**
     * Used both as the bundle's fromType and as the mode string given to CxLocationWindow, so both
     * see the same transaction type.
     */
    private String strFromType = "sealNoCheck";
    /**
     * Location popup created in initWindow. Its loadDataType decides what swipe refresh reloads:
     * "vicinity" repeats the GPS lookup and "area" reloads from LocationParam. This class itself
     * only ever assigns "vicinity".
     */
    private CxLocationWindow clw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_without_check);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        flVicinity = (FrameLayout) findViewById(R.id.sealWithoutCheckVicinity);
        tvVicinity = (TextView) findViewById(R.id.sealWithoutCheckVicinityText);
        flLocation = (FrameLayout) findViewById(R.id.sealWithoutCheckLocation);
        tvLocation = (TextView) findViewById(R.id.sealWithoutCheckLocationText);
        flIntelligentSort = (FrameLayout) findViewById(R.id.sealWithoutCheckIntelligentSort);
        flPrice = (FrameLayout) findViewById(R.id.flSealWithoutCheckPrice);
        tvIntelligentSort = (TextView) findViewById(R.id.sealWithoutCheckIntelligentSortText);
        swipe = (SwipeRefreshLayout) findViewById(R.id.sealWithoutCheckSwipe);
        llGuideFromCarCheck = (LinearLayout) findViewById(R.id.sealWithoutCheckLLGuideFromCarCheck);
        llGuideFromPersonCenter = (LinearLayout) findViewById(R.id.sealWithoutCheckLLGuideFromPersonCenter);
        llService = (LinearLayout) findViewById(R.id.llSealWithoutCheckService);
        banner = (CxBanner) findViewById(R.id.sealWithoutCheckBanner);

        // Banner height keeps the 375:120 ratio of the images requested in loadAdv. For example,
        // Params.wmWidth 1080 gives 1080*120/375 = 345 after integer division.
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.height = Params.wmWidth * 120 / 375;
        banner.setLayoutParams(lp);

        tvServiceName = (TextView) findViewById(R.id.sealWithoutCheckServiceName);
        tvOriginPrice = (TextView) findViewById(R.id.sealWithoutCheckOriginPrice);
        tvPrice = (TextView) findViewById(R.id.sealWithoutCheckServicePrice);
        tvRemark = (TextView) findViewById(R.id.sealWithoutCheckRemark);
        btnNext = (Button) findViewById(R.id.sealWithoutCheckNext);
        tvCheckInfo = (TextView) findViewById(R.id.sealWithoutCheckCheckDetail);
        wbContent = (WebView) findViewById(R.id.sealWithoutCheckServiceWBContent);
        flHasNoService = (FrameLayout) findViewById(R.id.flSealWithoutCheckHasNoService);

        // With extras the caller's bundle is kept and the person-center guide shown. Without them
        // the screen is treated as opened from the car-check flow. This fromActivity value later
        // picks the target of the next button.
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            llGuideFromPersonCenter.setVisibility(LinearLayout.VISIBLE);
        } else {
            bundle.putString("fromActivity", "carCheck");
            llGuideFromCarCheck.setVisibility(LinearLayout.VISIBLE);
        }

        // 设置本次交易的类型
        bundle.putString("fromType", strFromType);

        // Creates clw, which the location tab, vicinity tab and swipe refresh listeners all
        // dereference.
        initWindow();

        // 点击附近按钮
        flVicinity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvVicinity.setTextColor(getResources().getColor(
                        R.color.colorLightBlue));
                tvLocation.setTextColor(getResources().getColor(
                        R.color.colorBlack));
                tvIntelligentSort.setTextColor(getResources().getColor(
                        R.color.colorBlack));
                // Recording "vicinity" makes a later swipe refresh repeat the GPS-based load
                // instead of the area load.
                clw.loadDataType = "vicinity";
                loadDataByVicinity();
            }
        });

        // 点击区域（地址选择）
        flLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLocation.setTextColor(getResources().getColor(
                        R.color.colorLightBlue));
                // The popup opens directly under the location tab and fills its list. A choice
                // made there comes back as a change_area message to the handler field passed in
                // initWindow.
                clw.locationWindow.showAsDropDown(flLocation, 0, 0);
                clw.loadData();
            }
        });

        // 点击智能排序
        flIntelligentSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the GPS-based load, like the vicinity tab, but changes neither the tab
                // colours nor clw.loadDataType; intelligentSortWindow is not shown from here.
                loadDataByVicinity();
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For a value other than "vicinity" or "area" no service data is reloaded, but the
                // adverts below still are.
                String loadType = clw.loadDataType;
                if (loadType.equals("vicinity")) {
                    loadDataByVicinity();
                } else if (loadType.equals("area")) {
                    loadDataByInternet(LocationParam.cityName, LocationParam.areaName);
                }
                // The spinner is cleared as soon as the load calls return, not from their success
                // callbacks.
                swipe.setRefreshing(false);
                loadAdv();
            }
        });

        // initData loads the first service from the saved city and district. loadAdv instead uses
        // the province and city held in LocationParam.
        initData();
        loadAdv();

        tvCheckInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServiceInfo();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否登录
                CxLoginTool loginTool = new CxLoginTool(activity);
                // Without a login the user is sent to Login with ask_for_login. onActivityResult
                // in this class acts only on change_province_request, so nothing here continues
                // the order after login.
                boolean hasLogin = loginTool.judgeHasLogin();
                if (!hasLogin) {
                    Intent intent = new Intent(activity, Login.class);
                    activity.startActivityForResult(intent, ReqAndResParam.ask_for_login);
                } else {
                    // An empty detail means no service has been loaded, so the click does nothing.
                    if (!strServiceDetail.equals("")) {
                        bundle.putString("service", strServiceDetail);
                        // 从个人中心来时已带着车辆（carInfo），直接填写联系信息
                        Intent intent = new Intent(activity, bundle.getString("fromActivity").equals("personCenter")
                                ? SealWithoutCheckInfo.class : CarCheckOrderChooseCar.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Posts province and city to the advert endpoint and hands the response's data array to the
     * banner with the 375x120 size tag. The success flag is not checked here, and a transport
     * failure only shows a toast.
     */
    private void loadAdv() {
        String url = Params.dns + "phoneMediaCityAdv.do";
        Map<String, String> params = new HashMap<>();
        params.put("proName", LocationParam.provinceName);
        params.put("cityName", LocationParam.cityName);
        Handler handler = new CxHttpHandler(activity) {

            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                JSONArray data = o.getJSONArray("data");

                banner.setImages(data, "375x120");

            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    /**
     * Swaps the "view details" link for the web view before the request returns, so the empty web
     * view is visible until the HTML arrives.
     */
    private void loadServiceInfo() {
        tvCheckInfo.setVisibility(View.GONE);
        wbContent.setVisibility(View.VISIBLE);
        String url = Params.dns + "phoneReadPassageById.do";
        Map<String, String> params = new HashMap<>();
        params.put("passageKindId", "NEWS/3301/3145/3146");
        params.put("passageName", "免检盖章_详细服务说明");
        Handler handler = new CxHttpHandler(activity) {

            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                JSONObject data = o.getJSONObject("data");
                // The server address is used as base URL, so relative links and images in
                // DATA_CONTENT resolve against it.
                wbContent.loadDataWithBaseURL(Params.dns,
                        data.getString("DATA_CONTENT"), "text/html", "utf-8",
                        null);
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取文章信息失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    /**
     * The province picker answers change_province_request in two ways. A normal result reloads the
     * popup's list. A GPS result closes the popup and shows LocationParam.areaName, but does not
     * reload the service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReqAndResParam.change_province_request) {
            //更新状态
            if(resultCode == ReqAndResParam.change_province_response){
                clw.loadData();
            }else if(resultCode == ReqAndResParam.change_province_response_useGPS){
                clw.locationWindow.dismiss();
                tvLocation.setText(LocationParam.areaName);
            }
        }
    }

    /**
     * Data flows from the GPS fix straight into loadDataByInternet. tvLocation and LocationParam
     * are not updated here, so the tab text can differ from the district whose service is shown.
     */
    private void loadDataByVicinity() {
        // 执行一次定位，取得所在城市和区县
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {

            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                location.getProvince();
                String cityName = location.getCity();
                String areaName = location.getDistrict();
                loadDataByInternet(cityName, areaName);
            }
        });
    }

    /**
     * Asks the server for the service by city and district name ("readByName"). When success is
     * false the response is ignored and the views keep their previous state. Otherwise hasService
     * toggles between the service block plus next button and the no-service frame.
     */
    private void loadDataByInternet(String cityName, String areaName) {
        String url = Params.dns + "phoneLocationReadSealNoCheck.do";
        Map<String, String> params = new HashMap<>();
        params.put("cityName", cityName);
        params.put("areaName", areaName);
        params.put("type", "readByName");
        Handler handler = new CxHttpHandler(activity) {

            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    // 判断该区域是否开放免检盖章服务
                    boolean hasService = o.getBoolean("hasService");
                    if (hasService) {
                        flHasNoService.setVisibility(View.GONE);
                        llService.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        JSONObject data = o.getJSONObject("data");

                        // 获取服务信息
                        strServiceDetail = data.toJSONString();

                        tvServiceName.setText(data.getString("BASE_NAME"));
                        tvOriginPrice.setText("原价:"
                                + data.getString("BASE_PRICE") + "元");
                        // A BASE_SALE of exactly 10 (no discount) hides the price frame; any
                        // other sale shows it again.
                        if(data.getDoubleValue("BASE_SALE") == 10){
                            flPrice.setVisibility(View.GONE);
                        }else{
                            flPrice.setVisibility(View.VISIBLE);
                        }
                        tvPrice.setText(data.getString("BASE_SALE_PRICE")
                                + "元");
                        tvRemark.setText(data.getString("BASE_REMARK"));
                    } else {
                        flHasNoService.setVisibility(View.VISIBLE);
                        llService.setVisibility(View.GONE);
                        btnNext.setVisibility(View.GONE);
                        Toast.makeText(activity, "该区域暂不支持免检盖章服务！",
                                Toast.LENGTH_SHORT).show();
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

    /**
     * Builds both popups. The sort popup spans the full display width, and being outside-touchable
     * and focusable lets a touch outside or the back key dismiss it. A tap on its content also
     * dismisses it, and every dismissal turns the sort text back to black.
     */
    private void initWindow() {
        // 获取屏幕分辨率
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();

        // 初始化智能排序窗口
        View intelligentSortWindowView = getLayoutInflater().inflate(
                R.layout.window_intelligent_sort_car_check_order_index, null);
        intelligentSortWindow = new PopupWindow(intelligentSortWindowView,
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        intelligentSortWindow.setOutsideTouchable(true);
        intelligentSortWindow.setFocusable(true);
        intelligentSortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                tvIntelligentSort.setTextColor(getResources().getColor(
                        R.color.colorBlack));
            }
        });
        intelligentSortWindowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intelligentSortWindow.dismiss();
            }
        });

        // The handler field is initialized at declaration, which runs before onCreate, so clw
        // receives a non-null handler for its change_area messages.
        clw = new CxLocationWindow(activity, strFromType, handler);
        clw.initWindow(160);
        // The second setTextColor call overrides the first, so after dismissal the location tab is
        // left light blue.
        clw.locationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvLocation.setTextColor(getResources().getColor(
                        R.color.colorBlack));
                tvLocation.setTextColor(getResources().getColor(
                        R.color.colorLightBlue));
            }
        });
    }

    /**
     * Reads local settings with one readable connection. It may show the notice dialog, then loads
     * the service for the saved city and district.
     */
    private void initData() {
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "name = 'sealNoCheckNoticeInfo'";
        // 读取是否提示服务说明
        Cursor cursor = dbRead.query("run_param", null, strWhere, null, null,
                null, null);
        // Reads the first row matching the name and takes its value column.
        cursor.moveToNext();
        String isNoticeInfo = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        // Any stored value other than "1", including "0" written by the "don't show" button, skips
        // the notice request.
        if (isNoticeInfo.equals("1")) {
            String url = Params.dns + "phoneReadPassageById.do";
            Map<String, String> params = new HashMap<>();
            params.put("passageKindId", "NEWS/3301/3145/3146");
            params.put("passageName", "免检盖章_服务说明");
            Handler handler = new CxHttpHandler(activity) {

                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    if (o.getBoolean("success")) {
                        JSONObject data = o.getJSONObject("data");

                        // The dialog hosts a custom web view with three buttons. "Sure" only
                        // closes it. "Show more" fetches the detailed passage and opens it in
                        // NewsContent. "Don't show" stores "0" so later visits skip the notice.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        final AlertDialog dialog = builder.create();
                        dialog.setTitle("服务说明");
                        View dialogView = LayoutInflater.from(
                                activity).inflate(
                                R.layout.window_notice,
                                null);
                        WebView wbContent = (WebView) dialogView
                                .findViewById(R.id.windowNoticeWB);

                        wbContent.loadDataWithBaseURL(Params.dns,
                                data.getString("DATA_CONTENT"), "text/html",
                                "utf-8", null);
                        dialogView.findViewById(R.id.windowNoticeSure)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialogView.findViewById(R.id.windowNoticeShowMore)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = Params.dns + "phoneReadPassageById.do";
                                        Map<String, String> params = new HashMap<>();
                                        params.put("passageKindId", "NEWS/3301/3145/3146");
                                        params.put("passageName", "免检盖章_详细服务说明");
                                        // Opens NewsContent only when success is true. A failed
                                        // request is silently ignored, and the notice dialog stays
                                        // open either way.
                                        CxHttpHandler handler = new CxHttpHandler(activity) {
                                            @Override
                                            public void onMySuccess(String result) {
                                                JSONObject o = JSONObject.parseObject(result);
                                                if (o.getBoolean("success")) {
                                                    JSONObject data = o.getJSONObject("data");
                                                    Intent intent = new Intent(activity, NewsContent.class);
                                                    Bundle bundle = new Bundle();
                                                    // NewsContent receives the whole passage record as
                                                    // JSON text under "detail".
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
                        dialogView.findViewById(R.id.windowNoticeNotShow)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // A fresh writable connection is opened at click time
                                        // because the readable one was closed at the end of
                                        // initData.
                                        SQLiteDatabase dbWrite = db_tool
                                                .getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("value", "0");
                                        // Targets the same run_param row that was read at the top
                                        // of initData.
                                        dbWrite.update("run_param", cv,
                                                "name=?",
                                                new String[]{"sealNoCheckNoticeInfo"});
                                        dbWrite.close();
                                        dialog.dismiss();
                                    }
                                });
                        // Zero spacing lets the custom view fill the dialog's content area.
                        dialog.setView(dialogView, 0, 0, 0, 0);
                        dialog.show();
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT)
                            .show();
                }
            };
            // The notice request is asynchronous through its handler, so the saved location is
            // read and the service load started without waiting for the dialog.
            cxHttpTool.clientPost(url, params, handler, false, false);
        }

        // The location table stores the city in row 2 and the district in row 3. Only the district
        // is shown on the tab, while both are sent to the server.
        strWhere = "id = 2";
        // 读取保存的城市名
        cursor = dbRead.query("location", null, strWhere, null, null, null,
                null);
        cursor.moveToNext();
        String cityName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();

        strWhere = "id = 3";
        // 读取保存的区县名
        cursor = dbRead.query("location", null, strWhere, null, null, null,
                null);
        cursor.moveToNext();
        String areaName = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        tvLocation.setText(areaName);
        // Both database objects are closed before the network request, since nothing after this
        // point reads them.
        dbRead.close();
        db_tool.close();
        loadDataByInternet(cityName, areaName);
    }

    /**
     * Receives change_area messages from the location popup. The message's areaName only updates
     * the tab text, and needLoadAdv decides whether the banner is refreshed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ReqAndResParam.change_area) {
                Bundle bundle = msg.getData();
                String strAreaName = bundle.getString("areaName");
                boolean needLoadAdv = bundle.getBoolean("needLoadAdv");
                tvLocation.setText(strAreaName);

                // 刷新广告
                if(needLoadAdv){
                    loadAdv();
                }
                // 刷新页面
                loadDataByInternet(LocationParam.cityName,LocationParam.areaName);
            }
        }
    };
}
