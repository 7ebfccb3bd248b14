/*
 * Fetches a station's per-date booking counts when its page becomes visible and lists them.
 * setDate must come first, since the type picks the endpoint and the key goes into the request.
 * Three types POST to their own endpoint and feed the returned array into a situation adapter.
 * "sealNoCheck" sends nothing and shows a toast instead. The three request branches differ only in
 * endpoint and in whether an inspection id is sent, and they share the same success and failure
 * handling.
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
 * 此界面根据strFromType分别向服务器请求不同的数据。
 *      strFromType.equals("smallCar")
 *      strFromType.equals("bigCar")
 *      strFromType.equals("homeService")
 */
public class CarCheckOrderDetailSituation extends Fragment{
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool ;
    /**
     * Set through setDate; setUserVisibleHint compares it by exact value to choose a branch.
     */
    private String strFromType;
    private String strStationKey;
    private RecyclerView rv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_car_check_order_detail_situation, container, false);
        activity = (CxCommonActivity)getActivity();
        cxHttpTool = new CxHttpTool(activity);
        rv = (RecyclerView)root.findViewById(R.id.carCheckOrderDetailSituationRV);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        return root;
    }
    /**
     * Only stores the values; no request is sent until the page is shown.
     */
    public void setDate(String strFromType, String strStationKey){
        this.strFromType = strFromType;
        this.strStationKey = strStationKey;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // The hint can come before onCreateView, so the activity and HTTP tool are set up here
            // when still missing.
            if(activity==null){
                activity = (CxCommonActivity)getActivity();
                cxHttpTool = new CxHttpTool(activity);
            }
            // strFromType must have been set by setDate before this runs, since equals is called
            // on it directly. A type that matches none of the four branches sends nothing and
            // shows nothing.
            if(strFromType.equals("smallCar")){
                String url = Params.dns+"phoneStationDate.do";
                Map<String ,String> params = new HashMap<String, String>();
                params.put("stationKey",strStationKey);
                // The small-car request sends a fixed inspection id along with the key. The bigCar
                // branch sends a different fixed id, and homeService sends none.
                params.put("carInspectionId","15");
                CxHttpHandler handler = new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        if (o.getBoolean("success")){
                            JSONArray data = o.getJSONArray("data");
                            // Each success replaces the adapter with one over the newly returned
                            // array.
                            rv.setAdapter(new CarCheckOrderDetailSituationRVAdapter(data,getActivity()));
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                    }
                };
                // The request flags are the same in all three branches here and in the comment
                // fragment.
                cxHttpTool.clientPost(url,params,handler,true,false);

            } else if(strFromType.equals("bigCar")){
                String url = Params.dns+"phoneStationBigCarDate.do";
                Map<String ,String> params = new HashMap<String, String>();
                params.put("stationKey",strStationKey);

                params.put("carInspectionId","4");
                CxHttpHandler handler = new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        if (o.getBoolean("success")){
                            JSONArray data = o.getJSONArray("data");
                            rv.setAdapter(new CarCheckOrderDetailSituationRVAdapter(data,getActivity()));
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url,params,handler,true,false);
            } else if(strFromType.equals("homeService")){
                // The home-service request carries only the station key.
                String url = Params.dns+"phoneStationHomeServiceDate.do";
                Map<String ,String> params = new HashMap<String, String>();
                params.put("stationKey",strStationKey);
                CxHttpHandler handler = new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        if (o.getBoolean("success")){
                            JSONArray data = o.getJSONArray("data");
                            rv.setAdapter(new CarCheckOrderDetailSituationRVAdapter(data,getActivity()));
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url,params,handler,true,false);
            } else if(strFromType.equals("sealNoCheck")){
                //年检贴花，所有的都可以预约，不用展示预约的情况了。
                Toast.makeText(activity,"都可预约，无需查看预约详情！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
