/*
 * Message list screen whose content kind comes from the launching intent's "kind" extra. initData
 * shows that kind as the title, posts it to the phonePersonCenterNewsList.do endpoint, and on
 * success wraps the "data" array of the response in a new PersonCenterOrderOtherNewsListRVAdapter.
 * initData runs once from onCreate and again on every swipe-to-refresh.
 */
package com.cx.love_faith.chejiang.personCenter.other;

import android.os.Bundle;
import android.os.Handler;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 個人中心-其他-消息列表
 * */
public class PersonCenterOtherNewsList extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private RecyclerView rv;
    private SwipeRefreshLayout swipe;
    private TextView tvTitle;

    private String strKind;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_other_news_list);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        // The launching intent must carry extras with a "kind" string, as the settings screen does
        // with "客服中心" or "关于车检网"; without extras this line throws.
        strKind = getIntent().getExtras().getString("kind");


        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCenterOtherNewsList.this.finish();
            }
        });

        tvTitle = (TextView)findViewById(R.id.personCenterOtherNewsListTitle);

        swipe = (SwipeRefreshLayout)findViewById(R.id.personCenterOtherNewsListSwipe);
        rv = (RecyclerView)findViewById(R.id.personCenterOtherNewsListRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The refresh spinner is cleared as soon as initData returns, not when the
                // response arrives.
                swipe.setRefreshing(false);
            }
        });


        initData();
    }


    private void initData(){
        tvTitle.setText(strKind);

        String url = Params.dns + "phonePersonCenterNewsList.do";
        Map<String, String> params = new HashMap<>();
        params.put("kind", strKind);

        // The handler uses this activity for both the toast and the new adapter; a failure only
        // shows the toast and leaves the current list as it is.
        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                // Each success replaces the whole adapter, so a refresh rebuilds the list from the
                // new array instead of merging into the old one.
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                rv.setAdapter(new PersonCenterOrderOtherNewsListRVAdapter(data, activity));
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
