/*
 * Runs the home tab of the main pager. It sizes the banner and advert strip to the screen width,
 * links the shortcut tiles to other tabs and screens, and loads adverts and news over HTTP. The
 * chosen province, city and area live in static LocationParam fields. initData fills these from
 * rows 1 to 3 of the local "location" table before any request reads them. When the device
 * location differs from the stored place, a dialog offers to switch; accepting writes the new
 * names to LocationParam and the table and reloads adverts. The location popup reports area
 * changes back through the handler field.
 */
package com.cx.love_faith.chejiang.index;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.EmptyActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCar;
import com.cx.love_faith.chejiang.customeWidget.CxBanner;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.CxLocationWindow;
import com.cx.love_faith.chejiang.homeService.HomeService;
import com.cx.love_faith.chejiang.news.NewsRVAdapter;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheck;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSCallBack;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSTool;
import com.cx.love_faith.chejiang.tool.CxGpsTool.LocationParam;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class Index extends Fragment {
    private View root;
    /**
     * Host activity, cast on creation, so the fragment expects to sit inside a CxCommonActivity;
     * the HTTP, GPS and image tools and every click handler use it as their context.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private GlideTool glideTool;
    private SwipeRefreshLayout swipe;
    private CxBanner banner;
    private ImageView ivIndexAdv;
    private CxGPSTool gpsTool;
    private RecyclerView rvNews;
    private LinearLayout llLocation, llSearch;
    /**
     * Pager that holds this fragment. It is looked up in the activity's layout rather than in
     * root, so setCurrentItem calls here switch the app's top-level tabs.
     */
    private ViewPager viewPager;
    private TextView tvLocationArea;
    private ImageView ivLocationIcon;
    /**
     * Location popup built in initData; onCreateView attaches its dismiss listener, so initData
     * must run first.
     */
    private CxLocationWindow clw;
    public Index() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_index, container, false);
        // Taken before the tools below because each of them is built from it.
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);
        glideTool = new GlideTool(activity);
        swipe = (SwipeRefreshLayout) root.findViewById(R.id.indexSwipe);

        banner = (CxBanner) root.findViewById(R.id.indexBanner);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        // Gives the banner a 16:9 shape with integer division, e.g. a width of 1080 gives 1080 * 9
        // / 16 = 607.
        lp.height = Params.wmWidth * 9 / 16;
        banner.setLayoutParams(lp);

        ivIndexAdv = (ImageView) root.findViewById(R.id.indexAdv);
        lp = ivIndexAdv.getLayoutParams();
        // Keeps the advert strip at the 375:80 ratio, e.g. 1080 * 80 / 375 = 230 after truncation.
        lp.height = Params.wmWidth * 80 / 375;
        ivIndexAdv.setLayoutParams(lp);

        rvNews = (RecyclerView) root.findViewById(R.id.indexNewsRV);
        rvNews.setLayoutManager(new LinearLayoutManager(activity));

        llLocation = (LinearLayout) root.findViewById(R.id.indexLocation);
        llSearch = (LinearLayout) root.findViewById(R.id.indexSearchLinearLayout);

        viewPager = (ViewPager) activity.findViewById(R.id.mainViewPager);
        tvLocationArea = (TextView) root.findViewById(R.id.indexLocationArea);
        ivLocationIcon = (ImageView) root.findViewById(R.id.indexLocationIcon);

        initComponent();

        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocation();
            }
        });

        // Must come before loadAdv and GPSLocate, which read the LocationParam names it loads, and
        // before the dismiss listener below, which needs the clw it creates.
        initData();

        loadAdv();
        loadNews();
        // Compares the device location against the names initData just restored, so a prompt
        // appears only when the stored place differs.
        GPSLocate();

        // Pull-to-refresh reloads adverts and news but not the location. Only loadAdv's callbacks
        // turn the spinner off.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAdv();
                loadNews();
            }
        });

        root.findViewById(R.id.indexMoreNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 of the outer pager, the same tab the indexQCZX tile opens.
                viewPager.setCurrentItem(2);
            }
        });

        // Puts the arrow back to its right-pointing state however the popup closes, undoing the
        // down arrow set in changeLocation.
        clw.locationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivLocationIcon.setImageResource(R.drawable.right_white);
            }
        });

        return root;
    }

    /**
     * Posts with no parameters. When the reply's success flag is true, it replaces the list's
     * adapter with a new NewsRVAdapter over newsPassages. Otherwise the previous news stays on
     * screen.
     */
    private void loadNews() {
        String url = Params.dns + "readIndexPassage.do";
        Map<String, String> params = new HashMap<>();
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    JSONArray passages = o.getJSONArray("newsPassages");
                    rvNews.setAdapter(new NewsRVAdapter(passages, activity));
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求广告数据超时！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    /**
     * Links the shortcut tiles. Two tiles switch the outer pager to tab 1 or 2, three start
     * dedicated activities, and three open EmptyActivity with their label in the "title" extra.
     * The search text opens Search.
     */
    private void initComponent() {
        root.findViewById(R.id.indexCJYY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        root.findViewById(R.id.indexDCYY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BigCar.class);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.indexMJGZ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SealWithoutCheck.class);
                startActivity(intent);
            }
        });
        //上门取车
        root.findViewById(R.id.indexSMQC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeService.class);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.indexQCYY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmptyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "汽车医院");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.indexQCBJ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmptyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "汽车保健");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.indexQCZX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        root.findViewById(R.id.indexQBFW).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmptyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "全部服务");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.indexSearchText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Search.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Receives messages from the location popup, which gets this handler in initData. Only
     * change_area is acted on: it shows the bundled areaName and reloads adverts when needLoadAdv
     * is set. Other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ReqAndResParam.change_area) {
                Bundle bundle = msg.getData();
                String strAreaName = bundle.getString("areaName");
                boolean needLoadAdv = bundle.getBoolean("needLoadAdv");
                tvLocationArea.setText(strAreaName);
                if (needLoadAdv) {
                    loadAdv();
                }
            }
        }
    };

    /**
     * Requests adverts for the stored province, city and area, so the LocationParam names must be
     * loaded first. The reply's "data" holds country, province and city arrays, which the success
     * callback merges into one banner list.
     */
    private void loadAdv() {
        String url = Params.dns + "phoneMediaAdv.do";
        Map<String,String> params = new HashMap<>();
        params.put("proName", LocationParam.provinceName);
        params.put("cityName", LocationParam.cityName);
        params.put("areaName", LocationParam.areaName);
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                JSONArray advArray = new JSONArray();
                // All three arrays are read without null checks, so the reply is expected to carry
                // each key, even if empty.
                JSONArray countryArray = data.getJSONArray("country");
                JSONArray proArray = data.getJSONArray("province");
                JSONArray cityArray = data.getJSONArray("city");
                // Banner order is all country entries, then all province entries, then the city
                // entries chosen below.
                for (int i = 0; i < countryArray.size(); i++) {
                    JSONObject advO = countryArray.getJSONObject(i);
                    advArray.add(advO);
                }
                for (int i = 0; i < proArray.size(); i++) {
                    JSONObject advO = proArray.getJSONObject(i);
                    advArray.add(advO);
                }
                for (int i = 0; i < cityArray.size(); i++) {
                    JSONObject advO = cityArray.getJSONObject(i);
                    // A city entry goes to the banner only when isShowIndex is present and not
                    // "show". With isShowIndex set to "show" or absent, it goes to the strip
                    // branch instead, e.g. "hide" joins the banner.
                    if (advO.get("isShowIndex") != null &&
                            !advO.getString("isShowIndex").equals("show")) {
                        advArray.add(advO);
                    } else {
                        JSONObject imageO = null;
                        JSONArray sizes = new JSONArray();
                        // An entry without DATA_IMAGE_SIZES keeps the empty array, so the loop
                        // below does nothing and the entry is dropped.
                        if (advO.get("DATA_IMAGE_SIZES") != null) {
                            sizes = advO.getJSONArray("DATA_IMAGE_SIZES");
                        }
                        // Takes the first size entry tagged "375x120"; other sizes of the same
                        // entry are ignored.
                        for (int j = 0; j < sizes.size(); j++) {
                            JSONObject sizeO = sizes.getJSONObject(j);
                            if (sizeO.getString("size").equals("375x120")) {
                                imageO = sizeO;
                                break;
                            }
                        }
                        if (imageO != null) {
                            String strName = "DATA_ADV_IMAGE_ORIGINAL_SIZE";
                            // The file address is a fixed host prefix plus the entry's
                            // original-size file name. Each matching city entry loads into the
                            // same ivIndexAdv, one after another.
                            String fileUrl = "http://www.files.example/files//" + imageO.getString(strName);
                            glideTool.loadUrlImage(fileUrl, ivIndexAdv);
                        }
                    }
                }
                banner.setImages(advArray, "2x1");
                // Ends a pull-to-refresh started by the swipe listener. The failure branch does
                // the same, so a timed-out refresh also stops spinning.
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求广告数据超时！", Toast.LENGTH_SHORT).show();
                if (swipe.isRefreshing()) {
                    swipe.setRefreshing(false);
                }
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    /**
     * 百度定位
     */
    private void GPSLocate() {
        // The callback tests with contains, so a fix name that only extends the stored name counts
        // as the same place. The dialog appears only when at least one of province, city or area
        // fails this test.
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                final String provinceName = location.getProvince();
                final String cityName = location.getCity();
                final String areaName = location.getDistrict();
                if (!provinceName.contains(LocationParam.provinceName) ||
                        !cityName.contains(LocationParam.cityName) ||
                        !areaName.contains(LocationParam.areaName)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("当前定位地点为" + provinceName + "-" + cityName + "-" + areaName + "，您是否切换？");
                    dialog.setNegativeButton("取消", null);
                    dialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets both the current and the Temp copies, matching what initData
                            // restores on the next start.
                            LocationParam.provinceNameTemp = provinceName;
                            LocationParam.provinceName = provinceName;
                            LocationParam.cityNameTemp = cityName;
                            LocationParam.cityName = cityName;
                            LocationParam.areaNameTemp = areaName;
                            LocationParam.areaName = areaName;
                            DB_Tool db_tool = new DB_Tool(activity);
                            SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                            // One ContentValues is reused; each put overwrites "value" before its
                            // update. Rows 1, 2 and 3 hold province, city and area, the same ids
                            // initData reads.
                            ContentValues cv = new ContentValues();
                            cv.put("value", LocationParam.provinceName);
                            dbWrite.update("location", cv, "id=?", new String[]{"1"});
                            cv.put("value", LocationParam.cityName);
                            dbWrite.update("location", cv, "id=?", new String[]{"2"});
                            cv.put("value", LocationParam.areaName);
                            dbWrite.update("location", cv, "id=?", new String[]{"3"});
                            dbWrite.close();
                            db_tool.close();
                            tvLocationArea.setText(LocationParam.areaName);
                            // The window fetches the new place's cities and areas when it opens.
                            LocationParam.citys = null;
                            LocationParam.areas = null;
                            // Runs after LocationParam is updated, so the request carries the new
                            // place.
                            loadAdv();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Reads the value column of rows 1, 2 and 3 into both the current and the Temp LocationParam
     * fields. Each query expects its row to exist. It then builds the popup with this fragment's
     * handler and shows the stored area.
     */
    private void initData() {
        DB_Tool db_tool = new DB_Tool(activity);
        SQLiteDatabase dbRead = db_tool.getReadableDatabase();
        String strWhere = "id = 1";
        Cursor cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        LocationParam.provinceName = cursor.getString(cursor.getColumnIndex("value"));
        LocationParam.provinceNameTemp = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        strWhere = "id = 2";
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        LocationParam.cityName = cursor.getString(cursor.getColumnIndex("value"));
        LocationParam.cityNameTemp = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        strWhere = "id = 3";
        cursor = dbRead.query("location", null, strWhere, null, null, null, null);
        cursor.moveToNext();
        LocationParam.areaName = cursor.getString(cursor.getColumnIndex("value"));
        LocationParam.areaNameTemp = cursor.getString(cursor.getColumnIndex("value"));
        cursor.close();
        dbRead.close();
        db_tool.close();
        // Passes the handler field so area choices made in the popup come back as change_area
        // messages.
        clw = new CxLocationWindow(activity, "index", handler);
        clw.initWindow(100);
        tvLocationArea.setText(LocationParam.areaName);
    }

    /**
     * Flips the arrow down, opens the popup under the search bar, then asks it to load its lists.
     * The dismiss listener from onCreateView flips the arrow back.
     */
    private void changeLocation() {
        ivLocationIcon.setImageResource(R.drawable.down_white);
        clw.locationWindow.showAsDropDown(llSearch, 0, 0);
        clw.loadData();
    }

    /**
     * Only request code 1000 is handled. Result 1001 reloads the window's data. Result 1002 closes
     * the window, shows the area already stored in LocationParam and loads its adverts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReqAndResParam.change_province_request) {
            if (resultCode == ReqAndResParam.change_province_response) {
                clw.loadData();
            } else if (resultCode == ReqAndResParam.change_province_response_useGPS) {
                clw.locationWindow.dismiss();
                tvLocationArea.setText(LocationParam.areaName);
                loadAdv();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager calls this on tab switches. Refreshing the label picks up an area chosen on
        // another screen. The null check skips this before any name is known.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && LocationParam.areaName != null) {
            tvLocationArea.setText(LocationParam.areaName);
        }
    }
}
