/*
 * Lists the cars the server returns for this user and offers a button that opens the add-car
 * screen. onCreate finds the views, wires the back and add buttons, then calls initData once; each
 * pull-to-refresh calls initData again. initData posts a request and, on success, hands the
 * returned array to the shared car adapter and switches between the list and an empty-state frame.
 */
package com.cx.love_faith.chejiang.personCenter.myCar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCarRVAdapter;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCar;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterMyCar extends CxCommonActivity {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    private SwipeRefreshLayout swipe;
    private FrameLayout flHasNoCar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_my_car);
        // Kept as a field so the anonymous listeners and the HTTP handler can use this screen as
        // their context.
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        //初始化导航条
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化
        rv = (RecyclerView) findViewById(R.id.personCenterMyCarRV);
        // The RecyclerView needs a layout manager before it can lay out the rows of any adapter
        // set in initData.
        rv.setLayoutManager(new LinearLayoutManager(this));
        swipe = (SwipeRefreshLayout) findViewById(R.id.personCenterMyCarSwipe);
        flHasNoCar = (FrameLayout) findViewById(R.id.personCenterMyCarSwipeHasNoCar);

        findViewById(R.id.personCenterMyCarAddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The add-car screen is started with "addCar" under the "control" key; no result
                // is expected back, so the list only changes after a pull-to-refresh or a new
                // visit.
                bundle.putString("control", "addCar");
                Intent intent = new Intent(PersonCenterMyCar.this, CarCheckOrderChooseCarAddCar.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //初始化数据
        initData();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is stopped as soon as initData returns, without waiting for
                // onMySuccess or onMyFailure to run.
                swipe.setRefreshing(false);
            }
        });

    }

    /**
     * Posts method and deptrole to personInfoShowCarList.do; every call builds a new handler and
     * adapter, so a refresh replaces the whole list instead of appending to it.
     */
    private void initData() {
        String url = Params.dns + "personInfoShowCarList.do";
        Map<String,String> params = new HashMap<>();
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject resultO = JSONObject.parseObject(result);
                JSONArray data = resultO.getJSONArray("data");
                Bundle bd = new Bundle();
                // Tags the adapter's bundle with "fromActivity" = "personCenter" so the shared
                // adapter knows which screen created it.
                bd.putString("fromActivity", "personCenter");
                CarCheckOrderChooseCarRVAdapter adapter = new CarCheckOrderChooseCarRVAdapter(data, activity, bd);
                rv.setAdapter(adapter);
                // Both branches set both views, so a refresh that goes from some cars to none, or
                // back, always leaves exactly one of the list and the empty frame visible.
                if (data.size() == 0) {
                    rv.setVisibility(View.GONE);
                    flHasNoCar.setVisibility(View.VISIBLE);
                }else{
                    rv.setVisibility(View.VISIBLE);
                    flHasNoCar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                // On failure the previous adapter and visibility stay as they were; only a toast
                // is shown.
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }
}
