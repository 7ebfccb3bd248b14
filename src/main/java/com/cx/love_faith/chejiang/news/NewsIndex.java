/*
 * Shows news as a horizontal row of kinds above a vertical list of passages. On creation it
 * fetches the kinds under a fixed root key, takes the first kind's key, and loads that kind's
 * passages. The public kindKey and pageNum fields carry the current kind and page between calls.
 * NewsKindRVAdapter writes both fields and then calls loadPassages with "new" when a kind is
 * tapped. The load-more button advances pageNum and appends the next page to the existing list.
 */
package com.cx.love_faith.chejiang.news;

import android.os.Bundle;
import android.os.Handler;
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

public class NewsIndex extends Fragment {
    /**
     * Set from the first kind in initData and from taps in NewsKindRVAdapter; loadPassages sends
     * it as the kind to read.
     */
    public String kindKey = "";
    /**
     * Replaced by the server's nowPage after each successful load.
     */
    public int pageNum = 0;

    private RecyclerView rvKind;
    private RecyclerView rvPassage;

    private CxHttpTool cxHttpTool;
    private CxCommonActivity activity;

    private NewsRVAdapter newsRVAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_news_index, container, false);

        // The hosting activity must be a CxCommonActivity, or this cast throws ClassCastException.
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);

        rvKind = (RecyclerView) root.findViewById(R.id.newsIndexKindRv);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvKind.setLayoutManager(llm);

        rvPassage = (RecyclerView) root.findViewById(R.id.newsIndexPassageRv);
        rvPassage.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with an empty array so the list can be attached before the first page arrives.
        newsRVAdapter = new NewsRVAdapter(new JSONArray(), activity);
        rvPassage.setAdapter(newsRVAdapter);

        initData();

        root.findViewById(R.id.newsIndexLoadMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        return root;
    }

    private void loadMore() {
        // With pageNum at 0, a tap requests page 1 and appends its items to what is already shown.
        pageNum++;
        loadPassages("add");
    }

    private void initData() {
        String url = Params.dns + "phoneReadPassageKindById.do";
        Map<String, String> params = new HashMap<>();
        params.put("kindKey", "NEWS/3301/3140");

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    // getJSONObject(0) relies on at least one kind being returned. The first kind
                    // is loaded but not flagged "choose", so no kind is highlighted until one is
                    // tapped.
                    JSONArray data = o.getJSONArray("data");
                    rvKind.setAdapter(new NewsKindRVAdapter(data, activity, NewsIndex.this));
                    JSONObject kindO = data.getJSONObject(0);
                    kindKey = kindO.getString("key");
                    loadPassages("add");
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    /**
     * Requests one page of up to eight passages for kindKey at pageNum. With "add" it starts from
     * the adapter's current list and appends the page. Any other control value starts from an
     * empty array, so the page replaces the list. An empty page shows a "no more data" toast, and
     * under "new" it also leaves the list empty.
     */
    public void loadPassages(final String control) {
        String url = Params.dns + "readPassageListById.do";
        Map<String, String> params = new HashMap<>();
        params.put("kindKey", kindKey);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", "8");
        params.put("control", "readByPage");

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                JSONArray passages = o.getJSONArray("passages");
                // pageNum follows the server, so the next loadMore increments from the page the
                // server reports it returned.
                pageNum = o.getIntValue("nowPage");
                JSONArray ja = new JSONArray();
                if (control.equals("add")) {
                    ja = newsRVAdapter.getJa();
                }
                for (int i = 0; i < passages.size(); i++) {
                    JSONObject passO = passages.getJSONObject(i);
                    ja.add(passO);
                }
                if (passages.size() == 0) {
                    Toast.makeText(activity, "没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
                newsRVAdapter.setJa(ja);
                newsRVAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, false);
    }
}
