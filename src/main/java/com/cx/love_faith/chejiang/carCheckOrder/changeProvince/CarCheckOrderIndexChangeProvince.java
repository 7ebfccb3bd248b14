/*
 * Lets the user switch the app's current location, either by picking a province from a
 * server-supplied list or by taking the GPS fix. On create it requests the province list for the
 * adapter and starts a GPS lookup whose result is shown as "province-city-district" text. Tapping
 * that text parses it back into LocationParam and the local "location" table, then closes with the
 * useGPS result code. Tapping a province row is handled by the adapter instead, which closes with
 * a different code. The refresh icon reruns the GPS lookup.
 */
package com.cx.love_faith.chejiang.carCheckOrder.changeProvince;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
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

public class CarCheckOrderIndexChangeProvince extends CxCommonActivity {


    private RecyclerView rv;
    private CxHttpTool cxHttpTool;
    /**
     * Holds this same activity; it is handed to the HTTP tool, the GPS tool, the handlers and the
     * adapter.
     */
    private CxCommonActivity activity;
    private TextView tvGPS;
    private CxGPSTool gpsTool;
    private ImageView imgGPSRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_index_change_province);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        gpsTool = new CxGPSTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rv = (RecyclerView) findViewById(R.id.carCheckOrderIndexChangeProvinceRV);
        rv.setLayoutManager(new LinearLayoutManager(this));

        tvGPS = (TextView) findViewById(R.id.carCheckOrderIndexChangeProvinceGPSText);
        imgGPSRefresh = (ImageView) findViewById(R.id.carCheckOrderIndexChangeProvinceGPSRefresh);

        // Both calls only start asynchronous work, so the list and the GPS text fill in later, and
        // the text can still be empty when tapped.
        initData();
        useGPS();

        tvGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = String.valueOf(tvGPS.getText());
                // useGPS builds this text by string concatenation, so a null province, city and
                // district each print as "null". A location with any of them null is refused, as is
                // the empty text before any fix has come.
                if (s.contains("null") || s.equals("")){
                    Toast.makeText(CarCheckOrderIndexChangeProvince.this,"GPS定位出错，无法切换！",Toast.LENGTH_SHORT).show();
                }else {
                    // The text comes from useGPS as three parts joined by "-", so "A-B-C" gives
                    // province A, city B and area C.
                    String[] sSplit = s.split("-");
                    String provinceName = sSplit[0];
                    String cityName = sSplit[1];
                    String areaName = sSplit[2];

                    // The applied and Temp names are set to the same values, so the pending choice
                    // matches the applied one; the province-row path sets only the Temp names.
                    LocationParam.provinceName = provinceName;
                    LocationParam.provinceNameTemp = provinceName;
                    LocationParam.cityName = cityName;
                    LocationParam.cityNameTemp = cityName;
                    LocationParam.areaName = areaName;
                    LocationParam.areaNameTemp = areaName;


                    // The cached lists belong to the previous place: the location window fetches the
                    // chosen place's cities and areas, marked, once both lists are empty.
                    LocationParam.citys = null;
                    LocationParam.areas = null;

                    //更新数据库中的地理位置信息
                    DB_Tool db_tool = new DB_Tool(CarCheckOrderIndexChangeProvince.this);
                    SQLiteDatabase dbWrite = db_tool.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    // The one ContentValues is reused: each put replaces "value", so each update
                    // writes a single name, with rows 1, 2 and 3 holding province, city and area.
                    cv.put("value",LocationParam.provinceName);
                    dbWrite.update("location", cv,"id=?",new String[]{"1"});
                    cv.put("value",LocationParam.cityName);
                    dbWrite.update("location", cv,"id=?",new String[]{"2"});
                    cv.put("value",LocationParam.areaName);
                    dbWrite.update("location", cv,"id=?",new String[]{"3"});
                    dbWrite.close();
                    db_tool.close();


                    // No data intent is sent; the caller reads the new location from LocationParam
                    // and tells this path from the province-row path by the result code.
                    setResult(ReqAndResParam.change_province_response_useGPS,null);
                    finish();
                }
            }
        });

        imgGPSRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useGPS();
            }
        });
    }

    /**
     * Asks the GPS tool for one location and writes the names into tvGPS; it can run again from
     * the refresh icon, and each success overwrites the text.
     */
    private void useGPS() {
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                String provinceName = location.getProvince();
                String cityName = location.getCity();
                String areaName = location.getDistrict();
                // This "-" joined form is exactly what the tvGPS click handler splits, so the two
                // must change together.
                tvGPS.setText(provinceName + "-" + cityName + "-" + areaName);
            }
        });
    }

    /**
     * Posts an empty parameter map to the province-list service and, on success, gives the "data"
     * array to a new adapter; a failure only shows a toast and leaves the list empty.
     */
    private void initData() {
        String url = Params.dns + "phoneLocationProvinceList.do";
        Map<String, String> params = new HashMap<>();
        CxHttpHandler httpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String response) {
                JSONObject responseO = JSONObject.parseObject(response);
                JSONArray data = responseO.getJSONArray("data");
                // The adapter reads "DATA_NAME" for display and "key" as the province id from each
                // object in this array.
                rv.setAdapter(new CarCheckOrderIndexChangeProvinceRVAdapter(data, CarCheckOrderIndexChangeProvince.this));
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求地理位置故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, httpHandler, true, false);
    }

}
