/*
 * Lists the user's paid car orders in a pull-to-refresh list, loading them from the server only
 * once the tab first becomes visible. hasInit makes that first load happen once: in
 * setUserVisibleHint when the view already exists, or in onCreateView when the page was marked
 * visible before its view was built. A swipe always reloads, and the host activity calls initData
 * after a comment is posted.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

import android.os.Bundle;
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

public class PersonCenterOrderCarHasPay extends Fragment {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private FrameLayout fl;
    private RecyclerView rv;
    private SwipeRefreshLayout swipe;
    private PersonCenterOrderCarRVAdapter adapter;

    /**
     * Set on the first automatic load so later tab switches don't reload; swipes and the host's
     * reload call initData without checking it.
     */
    private boolean hasInit = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person_center_order_car_has_pay, container, false);
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);

        fl = (FrameLayout) root.findViewById(R.id.personCenterOrderCarFL);
        rv = (RecyclerView) root.findViewById(R.id.personCenterOrderCarRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterOrderCarSwipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // Stops the spinner right after initData returns, not when the reply arrives.
                swipe.setRefreshing(false);
            }
        });

        // 视图建好之前就被设为可见的页面，在这里做首次加载
        if (getUserVisibleHint() && !hasInit) {
            hasInit = true;
            initData();
        }
        return root;
    }

    public void initData() {
        //请求路径
        String url = Params.dns + "phonePersonCenterOrder.do";
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("orderState", "HASPAY");
        params.put("method", "personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        //实例化 Handler imp
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                // A fresh adapter is built on each reply and replaces the old list; it gets the
                // same HASPAY state the request used.
                adapter = new PersonCenterOrderCarRVAdapter(data, activity, "HASPAY");
                rv.setAdapter(adapter);
                // An empty array hides the list and shows the frame, and a non-empty one does the
                // opposite.
                if (data.size() == 0) {
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取订单信息失败！",Toast.LENGTH_SHORT).show();
            }
        };
        //发送请求
        cxHttpTool.clientPost(url, params, handler, true, true);
    }

    // 关键点————初始化数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when tabs change. Loading waits until this tab is first shown, not
        // when it is created. A page marked visible before its view exists loads in onCreateView.
        if (isVisibleToUser && getView() != null) {
            if (!hasInit) {
                hasInit = true;
                initData();
            }

        }
    }

}
