/*
 * Builds placeholder JSON data: both getData overloads return a JSONArray of empty JSONObjects,
 * eight by default or size when given. aa shows how a CxHttpHandler is set up; its failure branch
 * shows a short toast on the held activity.
 */
package com.cx.love_faith.chejiang.tool;

import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;

public class DataTool {
    // 临时数据工具类

    /**
     * 获取模拟的JSONArray数据
     * */
    public static JSONArray getData() {
        JSONArray dataArray = new JSONArray();
        for (int i=0; i<8; i++){
            JSONObject job = new JSONObject();
            dataArray.add(job);
        }
        return dataArray;
    }

    /**
     * 获取指定数量的模拟数据
     * @param size 数据量
     * */
    public static JSONArray getData(int size) {
        JSONArray dataArray = new JSONArray();
        // A size of zero or less returns an empty array, because the loop body never runs.
        for (int i=0; i<size; i++){
            JSONObject job = new JSONObject();
            dataArray.add(job);
        }
        return dataArray;
    }

    // 进行网络请求的模板
    private CxCommonActivity activity;

    public void aa(){
        CxHttpHandler cxHttpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
            }

            @Override
            public void onMyFailure() {
                // DataTool.this is needed because a bare this inside the anonymous handler refers
                // to the handler, not to DataTool.
                Toast.makeText(DataTool.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
