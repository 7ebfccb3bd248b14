/*
 * A fragment that lists the user's paid home-service orders, fetched from the server into a
 * RecyclerView, with a placeholder FrameLayout shown instead when the list is empty. The first
 * load waits until the page is both visible and has a view. hasInit makes that automatic load
 * happen once, from whichever of onCreateView or setUserVisibleHint first sees both conditions.
 * Swipe-to-refresh calls initData again at any time.
 */
package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

//代检订单_已支付
public class PersonCenterOrderHomeServiceHasPay extends Fragment {
    private CxCommonActivity activity;

    //工具类
    private CxHttpTool cxHttpTool;

    //控件
    private FrameLayout fl;
    private RecyclerView rv;
    private SwipeRefreshLayout swipe;

    //适配器
    private PersonCenterOrderHomeServiceRVAdapter adapter;

    /**
     * Set to true on the first automatic load and never reset, so later visibility changes do not
     * reload; only a swipe does.
     */
    private boolean hasInit = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the container attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_person_center_order_home_service_has_pay, container, false);
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);

        //控件定义
        fl = (FrameLayout) root.findViewById(R.id.personCenterOrderHomeServiceFL);
        rv = (RecyclerView) root.findViewById(R.id.personCenterOrderHomeServiceRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterOrderHomeServiceSwipe);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is stopped as soon as the request is sent, not when the reply
                // arrives.
                swipe.setRefreshing(false);
            }
        });
        // A page marked visible before its view existed makes its first load here.
        if (getUserVisibleHint() && !hasInit) {
            hasInit = true;
            initData();
        }
        return root;
    }

    //数据初始化
    public void initData() {
        // Every successful reply builds a new adapter from the whole "data" array, so a reload
        // replaces the list instead of appending to it.
        String url = Params.dns + "phonePersonCenterHomeServiceOrder.do";
        Map<String, String> params = new HashMap<>();
        params.put("orderState", "HASPAY");
        params.put("method", "personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONArray ja = JSONObject.parseObject(result).getJSONArray("data");
                // The "HASPAY" tag passed to the adapter matches the orderState requested above.
                adapter = new PersonCenterOrderHomeServiceRVAdapter(ja, activity, "HASPAY");
                rv.setAdapter(adapter);
                // The list and the placeholder are switched both ways, so a refresh that brings
                // orders back hides the placeholder again.
                if (ja.size() == 0) {
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                // On failure the previous adapter, if any, stays in place and only a toast is
                // shown.
                Toast.makeText(activity, "读取订单信息失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // initData uses cxHttpTool, rv and fl, which are set in onCreateView, so it only runs here
        // once the view exists; a page marked visible earlier loads in onCreateView.
        if (isVisibleToUser && !hasInit && getView() != null) {
            hasInit = true;
            initData();
        }
    }
}
