/*
 * Lists the entries under one car-type node directly as selectable models. It reads the title and
 * node key from the Intent, requests that node's children from personInfoReadCarType.do, and shows
 * them with CarCheckOrderChooseCarAddCarSeriesRVAdapter. A tap on a row sets
 * ask_for_add_car_type_response with the chosen model on this activity and finishes it. This class
 * defines no onActivityResult of its own.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseCarAddCarSeries extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    /**
     * Node key from the Intent's "key" extra, sent as the request's node parameter.
     */
    private String strNode;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_car_add_car_series);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        // Expects extras with "brandName" and "key". getExtras returns null when none were set,
        // and the reads that follow would then throw.
        Bundle bundle = getIntent().getExtras();
        String strTitle = bundle.getString("brandName");
        strNode = bundle.getString("key");

        findViewById(R.id.btnBackToIndex).setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        tvTitle = (TextView)findViewById(R.id.carCheckOrderChooseCarAddCarSeriesTitle);
        tvTitle.setText(strTitle);

        // 初始化RecyclerView
        rv = (RecyclerView)findViewById(R.id.carCheckOrderChooseCarAddCarSeriesTitleRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // 调用网络获取数据
        initData();
    }

    /**
     * 调用网络获取数据
     */
    private void initData() {
        String url = Params.dns + "personInfoReadCarType.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("node", strNode);
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler httpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // Reads the "data" array inside the "data" object without checking a success flag.
                // The list stays empty until this reply arrives.
                JSONArray data = JSONObject.parseObject(result).getJSONObject("data").getJSONArray("data");
                // The adapter gets this activity, so its click handler sets the result here and
                // closes this screen.
                rv.setAdapter(new CarCheckOrderChooseCarAddCarSeriesRVAdapter(data, activity));
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        // Same request and flags as in CarCheckOrderChooseCarAddCarBrandDetail; only the node from
        // the Intent varies.
        cxHttpTool.clientPost(url, params, httpHandler, true, true);
    }
}
