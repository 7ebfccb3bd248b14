/*
 * Loads a station's user comments from the server each time its page becomes visible and shows
 * them in a vertical list. The host must call setDate before the page is shown, since the request
 * uses the stored key. On success the list gets a new comment adapter over the returned array; on
 * failure a short toast appears.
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

public class CarCheckOrderDetailComment extends Fragment{
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool ;
    private String strFromType;
    private String strStationKey;
    private RecyclerView rv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_car_check_order_detail_comment, container, false);
        activity = (CxCommonActivity)getActivity();
        cxHttpTool = new CxHttpTool(activity);
        rv = (RecyclerView) root.findViewById(R.id.carCheckOrderDetailCommentRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        return root;
    }
    /**
     * Only stores the values; the request is sent later, from setUserVisibleHint.
     */
    public void setDate(String strFromType, String strStationKey){
        this.strFromType = strFromType;
        this.strStationKey = strStationKey;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before onCreateView has run, so the activity and HTTP tool are
            // created here when still missing.
            if(activity==null){
                activity = (CxCommonActivity)getActivity();
                cxHttpTool = new CxHttpTool(activity);
            }
            String url = Params.dns+"phoneStationReadComment.do";
            Map<String,String> params = new HashMap<String, String>();
            // Only the station key is sent; the stored type plays no part in this request.
            params.put("stationKey",strStationKey);
            CxHttpHandler handler = new CxHttpHandler(activity){
                @Override
                public void onMySuccess(String result) {
                    JSONObject o = JSONObject.parseObject(result);
                    // The server's "data" array goes to the adapter as is, when success is true.
                    if (o.getBoolean("success")){
                        JSONArray data = o.getJSONArray("data");
                        // Each success replaces the adapter, so the list shows the latest response
                        // instead of adding to the previous one.
                        rv.setAdapter(new CarCheckOrderDetailCommentRVAdapter(data,activity));
                    }
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                }
            };
            cxHttpTool.clientPost(url,params,handler,true,false);
        }
    }
}
