/*
 * Lists the user's cars so one can be chosen for a car-check order, using the launching intent's
 * extras for context. initData reads "fromType" and "stationName" from those extras, posts to the
 * car-list service with the stored deptrole, and shows either the list or the no-car frame. Adding
 * a car opens the add-car screen for a result and reloads the list when it reports success. A pay
 * result coming back is passed on to this screen's own caller, and this screen then closes.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCar;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseCar extends CxCommonActivity {

    private RecyclerView rv;
    private CxHttpTool cxHttpTool;
    private CxCommonActivity activity;
    /**
     * Extras of the launching intent; initData calls equals on "fromType", so that key must be
     * present, and the bundle is also handed to each new adapter.
     */
    private Bundle bundle;
    private TextView tvStationName;
    private SwipeRefreshLayout swipe;
    private FrameLayout flHasNoCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_car);

        bundle = getIntent().getExtras();
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rv = (RecyclerView) findViewById(R.id.carCheckOrderChooseCarRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        tvStationName = (TextView) findViewById(R.id.carCheckOrderChooseCarStationName);
        swipe = (SwipeRefreshLayout) findViewById(R.id.carCheckOrderChooseSwipe);
        flHasNoCar = (FrameLayout) findViewById(R.id.carCheckOrderChooseCarHasNoCar);

        findViewById(R.id.carCheckOrderChooseCarAddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new local bundle, separate from the field; "control" = "addCar" is the only
                // extra the add-car screen gets here.
                Bundle bundle = new Bundle();
                bundle.putString("control", "addCar");
                Intent intent = new Intent(CarCheckOrderChooseCar.this, CarCheckOrderChooseCarAddCar.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ReqAndResParam.ask_for_add_car_request);
            }
        });

        initData();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // Refreshing is switched off as soon as the request is started, so the spinner
                // stops before the new data arrives.
                swipe.setRefreshing(false);
            }
        });
    }

    private void initData() {
        // For "sealNoCheck" no station is involved, so the station line is hidden; otherwise it
        // shows the "stationName" extra.
        if (bundle.getString("fromType").equals("sealNoCheck")) {
            tvStationName.setVisibility(View.GONE);
        } else {
            tvStationName.setText("已选择车检站：" + bundle.getString("stationName"));
        }
        String url = Params.dns + "personInfoShowCarList.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String response) {
                JSONObject responseo = JSONObject.parseObject(response);
                JSONArray data = responseo.getJSONArray("data");
                // A fresh adapter replaces the old one on each load; an empty "data" array swaps
                // the list for the no-car frame, and any other size swaps it back.
                rv.setAdapter(new CarCheckOrderChooseCarRVAdapter(data, activity, bundle));
                if (data.size() == 0) {
                    rv.setVisibility(View.GONE);
                    flHasNoCar.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    flHasNoCar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-car request paired with its success code reloads; other results, such as
        // the add screen being closed by back, leave the list as it is.
        if (requestCode == ReqAndResParam.ask_for_add_car_request && resultCode == ReqAndResParam.ask_for_add_car_response) {
            initData();
        } else if (requestCode == ReqAndResParam.pay_result_back_request && resultCode == ReqAndResParam.pay_result_back_reponse) {
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
}
