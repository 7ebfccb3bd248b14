/*
 * Shows the coupons that can be used against a value-added service price, and hands the chosen
 * ones back to the calling screen. onCreate wires the views and calls initData. initData reads the
 * "type" and "servicePrice" extras, posts them to the server, and on success builds a new adapter
 * over the returned coupon array. Pull-to-refresh repeats that load, which replaces the adapter
 * and drops any selection made so far. The submit button calls useCouponSubmit, which reads the
 * same array back from the adapter. The adapter field stays null until the first successful load.
 */
package com.cx.love_faith.chejiang.carCheckOrder.ensureOrder;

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
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用优惠券界面
 */
public class CarCheckOrderEnsurePayCoupon extends CxCommonActivity {
    /**
     * Holds this so the anonymous listeners and the HTTP handler can use it as their context.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private TextView tvServicePrice;
    private RecyclerView rv;
    private CarCheckOrderEnsurePayCouponRVAdapter adapter;
    private SwipeRefreshLayout swipe;
    private TextView tvAllSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_ensure_pay_coupon);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller gets no coupon data back.
                finish();
            }
        });
        tvServicePrice = (TextView)findViewById(R.id.CarCheckOrderEnsurePayCouponServicePrice);
        swipe = (SwipeRefreshLayout)findViewById(R.id.CarCheckOrderEnsurePayCouponSwipe);
        rv = (RecyclerView)findViewById(R.id.CarCheckOrderEnsurePayCouponRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        tvAllSave = (TextView)findViewById(R.id.CarCheckOrderEnsurePayCouponAllSave);
        //初始化数据
        initData();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // Stops the spinner as soon as the request is sent, not when the response arrives.
                swipe.setRefreshing(false);
            }
        });
        findViewById(R.id.CarCheckOrderEnsurePayCouponSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCouponSubmit();
            }
        });
    }

    private void useCouponSubmit() {
        // Nothing to return until the coupons have loaded.
        if (adapter == null) {
            return;
        }
        JSONArray coupons = adapter.getJa();
        // DATA_PRICE values are summed as floats, so coupons worth 10 and 5.5 give "15.5". With
        // nothing chosen the result is "0.0" and couponKeys stays empty.
        float floatCanSave = 0;
        String couponKeys = "";
        for (int i = 0; i < coupons.size(); i++) {
            JSONObject couponO = coupons.getJSONObject(i);
            // The "choose" flags read here are the ones the adapter's click handler rewrote in
            // place.
            if (couponO.getBoolean("choose")) {
                System.out.println(couponO);
                floatCanSave += couponO.getFloat("DATA_PRICE");
                // Keys are joined as the confirm screen joins its own: "A1" then "B2" gives "A1,B2,".
                couponKeys += couponO.getString("ccKey") + ",";
            }
        }
        Intent intent = new Intent();
        //把返回数据存入Intent
        Bundle bundle = new Bundle();
        bundle.putString("canSave",String.valueOf(floatCanSave));
        bundle.putString("couponKeys",couponKeys);
        intent.putExtras(bundle);
        //返回resultCode
        setResult(ReqAndResParam.reply_for_use_coupon,intent);
        finish();
    }

    private void initData() {
        // Precondition: the launching intent must carry extras with "type" and "servicePrice". The
        // same values are re-read on every refresh.
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String serviceTotalPrice = bundle.getString("servicePrice");
        tvServicePrice.setText("增值服务总价格："+serviceTotalPrice+"元");
        String url = Params.dns + "phoneStationCheckCoupon.do";
        Map<String,String> params = new HashMap<>();
        params.put("type",type);
        params.put("price",String.valueOf(serviceTotalPrice));
        params.put("method", "personInfoReadCarType");
        params.put("deptrole",cxHttpTool.readDeptRole(activity));
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // Expects a response shaped like {"data":{"success", "coupons":[...],
                // "activity":{"useOverlay"}, "canSave"}}.
                JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                if(data.getBoolean("success")){
                    JSONArray coupons = data.getJSONArray("coupons");
                    JSONObject detailO = data.getJSONObject("activity");
                    String strCanSave = data.getString("canSave");
                    //设置可优惠金额
                    tvAllSave.setText("可优惠"+strCanSave+"元");
                    // servicePrice is parsed to a float here. A non-numeric price string throws
                    // before the adapter is set.
                    adapter = new CarCheckOrderEnsurePayCouponRVAdapter(coupons,activity,detailO.getBoolean("useOverlay"),tvAllSave,Float.valueOf(serviceTotalPrice));
                    rv.setAdapter(adapter);
                }else{
                    // The adapter is left as it was, null on the first load, so submit still does
                    // nothing.
                    Toast.makeText(activity,"优惠券活动暂时不能使用！",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"读取优惠券失败！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,true);
    }
}
