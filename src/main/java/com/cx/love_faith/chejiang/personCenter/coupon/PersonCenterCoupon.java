/*
 * Lists the user's coupons in a pull-to-refresh list. initData posts the stored dept role to the
 * coupon endpoint, reads the "data" array from the JSON reply and hands it to a new
 * PersonCenterCouponRVAdapter. An empty array hides the list and shows the frame layout in its
 * place. onCreate loads once, and each swipe reloads the same way. On failure the user only sees a
 * toast.
 */
package com.cx.love_faith.chejiang.personCenter.coupon;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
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

public class PersonCenterCoupon extends CxCommonActivity {

    /**
     * Holds this activity so the anonymous handlers below can pass it as the context.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private SwipeRefreshLayout swipe;
    private RecyclerView rv;
    private PersonCenterCouponRVAdapter adapter;
    private FrameLayout fl;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_coupon);

        activity=this;
        cxHttpTool=new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipe=(SwipeRefreshLayout) findViewById(R.id.personCenterCouponSwipe);

        rv=(RecyclerView)findViewById(R.id.personCenterCouponRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));

        fl=(FrameLayout) findViewById(R.id.personCenterCouponFL);

        // The first load has to come after rv and fl are bound, because the success callback uses
        // both.
        initData();

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is stopped as soon as initData returns, without waiting for
                // onMySuccess or onMyFailure.
                swipe.setRefreshing(false);
            }
        });
    }

    public void initData(){
        String url= Params.dns+"phonePersonCenterCoupon.do";
        Map<String,String> params=new HashMap<String, String>();
        params.put("method","personInfoManager");
        params.put("deptrole",cxHttpTool.readDeptRole(activity));

        // Each success builds a new adapter instead of updating the old one, so a refresh replaces
        // the whole list.
        CxHttpHandler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String resultStr) {
                JSONArray ja= JSONObject.parseObject(resultStr).getJSONArray("data");
                adapter=new PersonCenterCouponRVAdapter(ja, activity);
                rv.setAdapter(adapter);

                // A reply with "data": [] gives size 0, so the list is hidden and fl is shown; any
                // other size shows the list.
                if(ja.size()==0) {
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                }else {
                    rv.setVisibility(View.VISIBLE);
                    fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"读取优惠券信息失败！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,true);
    }
}
