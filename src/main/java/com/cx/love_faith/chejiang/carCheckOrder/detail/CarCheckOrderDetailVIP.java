/*
 * Loads and lists the service items of one station each time this page becomes visible to the
 * user. The host first calls setDate to store the station key. onCreateView inflates the layout
 * and gives the RecyclerView a vertical LinearLayoutManager. setUserVisibleHint then posts the key
 * with type "all" and hands the returned "data" array to CarCheckOrderDetailVIPRVAdapter. A failed
 * request only shows a toast and leaves the current list in place.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 车检/VIP会员
 */
public class CarCheckOrderDetailVIP extends Fragment {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    private String strStationKey;
    private String strFromType;

    public CarCheckOrderDetailVIP() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_car_check_order_detail_vi, container, false);
        // The host activity is cast to CxCommonActivity because both the HTTP tool and the
        // response handler are built on it.
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);
        rv = (RecyclerView) root.findViewById(R.id.carCheckOrderDetailVIPRV);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        return root;
    }

    /**
     * Must run before the fragment becomes visible, because the visibility callback reads
     * strStationKey when it builds the request; strFromType is only stored.
     */
    public void setDate(String strFromType, String strStationKey) {
        this.strFromType = strFromType;
        this.strStationKey = strStationKey;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 获取网点明细
            if (activity == null) {
                activity = (CxCommonActivity) getActivity();
                cxHttpTool = new CxHttpTool(activity);
            }
            // Requests every service type of the station, so the list is not filtered by category.
            String url = Params.dns + "phoneStationServiceByType.do";
            Map<String, String> params = new HashMap<>();
            params.put("stationKey", strStationKey);
            params.put("type", "all");
            CxHttpHandler handler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    // rv is only set in onCreateView. Each successful response replaces the
                    // adapter, so every time the fragment becomes visible the list is rebuilt from
                    // fresh data.
                    if (o.getBoolean("success")) {
                        JSONArray data = o.getJSONArray("data");
                        rv.setAdapter(new CarCheckOrderDetailVIPRVAdapter(data, activity));
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                }
            };
            cxHttpTool.clientPost(url, params, handler, true, false);
        }
    }
}
