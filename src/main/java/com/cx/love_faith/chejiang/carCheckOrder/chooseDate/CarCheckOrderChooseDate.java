/*
 * Lets the user pick an inspection date for a car at a station, then moves on to payment. On start
 * and on each pull-to-refresh, it posts the station key and the car's inspection id to
 * phoneStationDate.do. On success it builds a CarCheckOrderChooseDateRVAdapter over the returned
 * data, and that adapter writes the picked date into the same Bundle this screen took from its
 * intent. The confirm button passes that Bundle on to CarCheckOrderEnsurePay. A payment result
 * coming back closes this screen with the same result code.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseDate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.ensureOrder.CarCheckOrderEnsurePay;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseDate extends CxCommonActivity {
    private CxCommonActivity activity;
    private RecyclerView rv;
    private CarCheckOrderChooseDateRVAdapter adapter;
    private SwipeRefreshLayout swipe;
    private TextView tvShow;
    private CxHttpTool cxHttpTool;
    /**
     * These extras are read once in onCreate and shared with every adapter built in initData. The
     * adapters put chooseDate and vipTime into it, and nothing here removes them, so a date picked
     * before a refresh is still in it afterwards.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_date);
        this.bundle = getIntent().getExtras();
        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvShow = (TextView) findViewById(R.id.carCheckOrderChooseDateShow);
        rv = (RecyclerView) findViewById(R.id.carCheckOrderChooseDateRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        swipe = (SwipeRefreshLayout) findViewById(R.id.carCheckOrderChooseDateSwipe);
        findViewById(R.id.carCheckOrderChooseDateSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful response there is no adapter, so that case is
                // treated like no choice. Otherwise chooseDate is present only after a row has
                // been tapped in this or an earlier adapter.
                Bundle bundle = adapter == null ? null : adapter.getBundle();
                if (bundle == null || bundle.get("chooseDate") == null) {
                    Toast.makeText(activity, "请选择车检日期！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(CarCheckOrderChooseDate.this, CarCheckOrderEnsurePay.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ReqAndResParam.pay_result_back_request);
                }
            }
        });

        initData();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The refresh indicator is cleared as soon as initData returns, not from the
                // response handler.
                swipe.setRefreshing(false);
            }
        });
    }

    private void initData() {
        String strStationKey = bundle.getString("stationKey");
        // carInfo is expected to be a JSON object string, and only its carInspectionId is sent.
        String strCarInspectionId = JSONObject.parseObject(bundle.getString("carInfo")).getString("carInspectionId");
        String url = Params.dns + "phoneStationDate.do";
        Map<String, String> params = new HashMap<>();
        params.put("stationKey", strStationKey);
        params.put("carInspectionId", strCarInspectionId);
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));

        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                // A response whose success is false leaves the previous adapter, if any, in place
                // and shows no message.
                if (o.getBoolean("success")) {
                    JSONArray data = o.getJSONArray("data");
                    adapter = new CarCheckOrderChooseDateRVAdapter(data, CarCheckOrderChooseDate.this, tvShow, bundle);
                    rv.setAdapter(adapter);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a payment result is forwarded. Setting the same code before finishing lets the
        // screen that started this one see that the payment finished too.
        if (requestCode == ReqAndResParam.pay_result_back_request) {
            if (resultCode == ReqAndResParam.pay_result_back_reponse) {
                setResult(ReqAndResParam.pay_result_back_reponse);
                finish();
            }
        }
    }
}
