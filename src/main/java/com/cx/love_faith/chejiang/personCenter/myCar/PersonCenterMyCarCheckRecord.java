/*
 * Shows the check records of one car, named by the "pvId" extra of the launching Intent. onCreate
 * reads that id, finds the views and calls initData once; each pull-to-refresh calls initData
 * again. initData posts the id to the server and puts the returned array into a
 * PersonCenterMyCarCheckRecordRVAdapter.
 */
package com.cx.love_faith.chejiang.personCenter.myCar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class PersonCenterMyCarCheckRecord extends CxCommonActivity {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private SwipeRefreshLayout swipe;
    private RecyclerView rv;
    /**
     * Read once in onCreate and reused by every refresh, so all requests from this screen ask
     * about the same car.
     */
    private String strPvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_my_car_check_record);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        // The launching Intent must carry extras; getExtras returns null when it has none, and
        // this line would then throw.
        strPvId = getIntent().getExtras().getString("pvId");
        //初始化导航条
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化变量
        swipe = (SwipeRefreshLayout) findViewById(R.id.personCenterMyCarCheckOrderSwipe);
        rv = (RecyclerView) findViewById(R.id.personCenterMyCarCheckOrderRV);
        rv.setLayoutManager(new LinearLayoutManager(this));

        //初始化数据
        initData();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // As on the car list screen, the spinner stops when initData returns, not when the
                // response arrives.
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Posts pvId, method and deptrole to phonePersonCenterCarCheckRecord.do and rebuilds the
     * adapter from each response.
     */
    private void initData() {
        String url = Params.dns + "phonePersonCenterCarCheckRecord.do";
        Map<String,String> params = new HashMap<>();
        params.put("pvId", strPvId);
        params.put("method", "personInfoReadCarType");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject resultO = JSONObject.parseObject(result);
                JSONArray data = resultO.getJSONArray("data");
                PersonCenterMyCarCheckRecordRVAdapter adapter = new PersonCenterMyCarCheckRecordRVAdapter(data, activity);
                // The adapter is set even for an empty array, so a refresh that returns nothing
                // clears the rows shown before.
                rv.setAdapter(adapter);

                // With no records the list stays visible but empty, and only a toast tells the
                // user.
                if (data.size() == 0) {
                    Toast.makeText(activity, "该车辆还没有车检记录！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }
}
