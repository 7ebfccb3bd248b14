/*
 * Shows the entries under one car-type node. It reads a title and a node key from the launching
 * Intent and requests that node's children from personInfoReadCarType.do. Each returned item
 * becomes a row of CarCheckOrderChooseCarAddCarBrandDetailRVAdapter, which nests the item's models
 * in CarCheckOrderChooseCarAddCarSeriesRVAdapter. A tap on a model ends this activity with
 * ask_for_add_car_type_response. The RecyclerView and its layout manager are set before initData
 * runs, so the adapter can be attached whenever the reply arrives. onActivityResult passes a
 * matching result on to this activity's own caller.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.content.Intent;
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
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderChooseCarAddCarBrandDetail extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    /**
     * Node key taken from the Intent's "key" extra and sent as the node parameter, so the server
     * returns the entries under that node.
     */
    private String strNode;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_car_add_car_brand_detail);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        // Needs extras holding "brandName" and "key", as
        // CarCheckOrderChooseCarAddCarBrandRVAdapter puts them. Without extras, getExtras returns
        // null and the next line throws.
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

        tvTitle = (TextView)findViewById(R.id.carCheckOrderChooseCarAddCarBrandDetailTitle);
        tvTitle.setText(strTitle);

        // 初始化RecyclerView
        rv = (RecyclerView)findViewById(R.id.carCheckOrderChooseCarAddCarBrandDetailRV);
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
        // Same endpoint and method as the request in CarCheckOrderChooseCarAddCarType; only the
        // node differs, which there is the fixed "root".
        params.put("node", strNode);
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        CxHttpHandler httpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // Expects the body to be an object whose "data" object holds a "data" array. No
                // success flag is checked here, and the adapter is created only after the reply,
                // so the list stays empty until then.
                JSONArray data = JSONObject.parseObject(result).getJSONObject("data").getJSONArray("data");
                rv.setAdapter(new CarCheckOrderChooseCarAddCarBrandDetailRVAdapter(data, activity));
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, httpHandler, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of ask_for_add_car_type_request and ask_for_add_car_type_response is
        // forwarded. The same Intent becomes this activity's result and it finishes, so the
        // selection moves one more step back; any other result leaves this screen open.
        if(requestCode == ReqAndResParam.ask_for_add_car_type_request && resultCode == ReqAndResParam.ask_for_add_car_type_response){
            setResult(ReqAndResParam.ask_for_add_car_type_response, data);
            finish();
        }
    }
}
