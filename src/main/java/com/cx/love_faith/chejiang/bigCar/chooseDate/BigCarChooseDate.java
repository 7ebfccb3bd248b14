/*
 * Lets the user pick an inspection day for a large vehicle at one station before confirming the
 * order. On creation and on each pull-to-refresh, initData posts the station key and an inspection
 * id taken from the incoming extras. The response's "data" array becomes a fresh
 * BigCarChooseDateRVAdapter that shares this activity's extras Bundle. The adapter writes the
 * picked day into that Bundle as "chooseDate". The confirm button checks for that key and passes
 * the whole Bundle to BigCarEnsureOrder. When that screen replies with the payment result code,
 * this activity forwards the same code and closes.
 */
package com.cx.love_faith.chejiang.bigCar.chooseDate;

import android.content.Intent;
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
import com.cx.love_faith.chejiang.bigCar.BigCarEnsureOrder;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class BigCarChooseDate extends CxCommonActivity{

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private TextView tvShow;
    private SwipeRefreshLayout swipe;
    private RecyclerView rv;
    private BigCarChooseDateRVAdapter adapter;
    /**
     * Extras of the launching Intent. The same object is handed to every adapter, so a date the
     * adapter stores is seen here without any copying.
     */
    private Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_car_choose_date);
        activity=this;
        bundle=getIntent().getExtras();

        cxHttpTool=new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvShow=(TextView)findViewById(R.id.bigCarChooseDateShow);
        swipe=(SwipeRefreshLayout)findViewById(R.id.bigCarChooseDateSwipe);
        rv=(RecyclerView)findViewById(R.id.bigCarChooseDateRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                tvShow.setText("请选择一个日期");
                // The request runs asynchronously, so the spinner is stopped at once rather than
                // when the new list arrives.
                swipe.setRefreshing(false);
            }
        });
        initData();

        findViewById(R.id.homeServiceChooseDateSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据尚未加载时没有可选日期
                if(adapter==null){
                    Toast.makeText(activity,"请选择车检日期！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // This local shadows the field but refers to the same Bundle, because the adapter
                // was built with it. It carries the station data plus any date the adapter stored.
                Bundle bundle=adapter.getBundle();
                if(bundle.get("chooseDate")==null){
                    Toast.makeText(activity,"请选择车检日期！",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent(activity,BigCarEnsureOrder.class);
                    intent.putExtras(bundle);
                    // The request code lets onActivityResult recognise the reply from the order
                    // screen.
                    startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                }
            }
        });

    }

    private  void initData(){
        String strStationKey=bundle.getString("stationKey");
        boolean hasHead=bundle.getBoolean("hasHead");
        boolean hasTail=bundle.getBoolean("hasTail");
        // The id is read from the head's JSON info when hasHead is set, otherwise from the tail's.
        // With neither flag set, an empty id is sent.
        String strCarInspectionId="";
        if(hasHead){
            strCarInspectionId= JSONObject.parseObject(bundle.getString("carHeadInfo")).getString("carInspectionId");
        }else if(hasTail){
            strCarInspectionId= JSONObject.parseObject(bundle.getString("carTailInfo")).getString("carInspectionId");
        }
        String url= Params.dns+"phoneStationBigCarDate.do";
        Map<String,String> params=new HashMap<String,String>();
        params.put("stationKey",strStationKey);
        params.put("carInspectionId",strCarInspectionId);
        params.put("method","personInfoReadCarType");
        params.put("deptrole",cxHttpTool.readDeptRole(activity));
        Handler handler=new CxHttpHandler(activity){

            @Override
            public void onMySuccess(String result) {
                JSONArray data= JSONObject.parseObject(result).getJSONArray("data");
                // Every load, including pull-to-refresh, builds a new adapter from the returned
                // rows, replacing the old list and its highlight state, so the day picked on the
                // old list is dropped as well.
                bundle.remove("chooseDate");
                // The Bundle passed here must be the field itself, since the confirm button reads
                // the chosen date back through adapter.getBundle().
                adapter=new BigCarChooseDateRVAdapter(data,activity,tvShow,bundle);
                rv.setAdapter(adapter);
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };

        // The reply is delivered to the handler above, so the list and adapter are replaced only
        // when onMySuccess runs.
        cxHttpTool.clientPost(url,params,handler,true,true);

    }


    /**
     * 当前Activity需要接收销毁提示  将接收到的信息转移
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==ReqAndResParam.pay_result_back_request&&resultCode==ReqAndResParam.pay_result_back_reponse){
            // Passing the payment result code on lets whichever screen started this one for a
            // result see the same outcome.
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }

}
