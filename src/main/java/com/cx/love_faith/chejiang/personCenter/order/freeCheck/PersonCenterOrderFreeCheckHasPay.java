/*
 * Lists the user's paid free-check orders in a pull-to-refresh list, and shows a placeholder frame
 * instead when the server returns none. The first load is lazy: whichever of setUserVisibleHint or
 * onCreateView finds the page visible with its view present calls initData. hasInit limits this to
 * one automatic load, and later loads come from the swipe gesture. initData posts the order state
 * HASPAY with the stored dept role and, on success, builds a new adapter over the returned array.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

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

public class PersonCenterOrderFreeCheckHasPay extends Fragment {

    private CxCommonActivity activity;
    /**
     * Set true when the first automatic load starts and never reset. If this fragment instance
     * gets a new view, that view is therefore filled only by a swipe refresh, not by the
     * visibility checks.
     */
    private boolean hasInit = false;
    private CxHttpTool cxHttpTool;
    private PersonCenterOrderFreeCheckRVAdapter adapter;

    private FrameLayout fl;
    private RecyclerView rv;

    private SwipeRefreshLayout swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person_center_order_free_check_has_pay, container, false);

        this.activity = (CxCommonActivity) this.getActivity();
        this.cxHttpTool = new CxHttpTool(this.activity);

        this.fl = (FrameLayout) root.findViewById(R.id.personCenterOrderFreeCheckFL);
        this.rv = (RecyclerView) root.findViewById(R.id.personCenterOrderFreeCheckRV);
        this.rv.setLayoutManager(new LinearLayoutManager(this.activity));

        this.swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterOrderFreeCheckSwipe);
        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is stopped as soon as the request is posted, not when its response
                // arrives.
                swipe.setRefreshing(false);
            }
        });
        // A page marked visible before its view existed makes its first load here
        if (this.getUserVisibleHint() && !this.hasInit) {
            this.hasInit = true;
            this.initData();
        }
        return root;
    }

    public void initData() {
        String url = Params.dns + "phonePersonCenterSealNoCheckOrder.do";
        Map<String, String> params = new HashMap<>();
        params.put("orderState", "HASPAY");
        params.put("method", "personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(this.activity));

        CxHttpHandler handler = new CxHttpHandler(this.activity) {
            @Override
            public void onMySuccess(String result) {
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                adapter = new PersonCenterOrderFreeCheckRVAdapter(data, activity, "HASPAY");
                rv.setAdapter(adapter);
                // After each successful load, exactly one of the list and the empty frame is
                // visible: zero orders shows the frame, one or more shows the list.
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
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        // The request goes out even when this page is not visible, as a swipe can only happen on a
        // shown page.
        this.cxHttpTool.clientPost(url, params, handler, true, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Load the list lazily the first time this page becomes visible, once its view exists
        if (isVisibleToUser && this.getView() != null) {
            // Without this flag, swiping away from this page and back would reload the list on
            // every return.
            if (!this.hasInit) {
                this.hasInit = true;
                this.initData();
            }
        }
    }
}
