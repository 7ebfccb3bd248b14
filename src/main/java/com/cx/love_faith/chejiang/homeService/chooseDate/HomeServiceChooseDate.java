/*
 * Shows the home-service dates for one station and lets the user pick one before moving on.
 * onCreate wires up the views and calls initData, which posts the station key from the launching
 * intent's extras. On success it builds a fresh adapter over the returned "data" array. The
 * adapter writes the chosen date into that same extras Bundle, so the confirm button can forward
 * it to the check-info screen, and a payment result from there closes this screen too.
 */
package com.cx.love_faith.chejiang.homeService.chooseDate;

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
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.homeService.HomeServiceCheckInfo;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class HomeServiceChooseDate extends CxCommonActivity {
    private CxHttpTool cxHttpTool;
    private RecyclerView rv;
    private SwipeRefreshLayout swipe;
    private CxCommonActivity activity;
    private Bundle bundle;
    private HomeServiceChooseDateRVAdapter adapter;
    private TextView tvShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service_choose_date);
        // The extras supply stationKey for the request and stationName for the adapter; this one
        // object is shared with each adapter and later passed on as the next screen's extras.
        bundle=getIntent().getExtras();
        activity=this;
        cxHttpTool=new CxHttpTool(activity);
        swipe= (SwipeRefreshLayout) findViewById(R.id.homeServiceChooseDateSwipe);
        rv= (RecyclerView) findViewById(R.id.homeServiceChooseDateRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        tvShow= (TextView) findViewById(R.id.homeServiceChooseDateShow);
        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The spinner is cleared right after initData returns rather than inside the
                // response handler.
                swipe.setRefreshing(false);
            }
        });


        findViewById(R.id.homeServiceChooseDateSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据尚未加载时没有可选日期
                if(adapter==null){
                    Toast.makeText(activity,"请选择车检日期！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is the activity's own extras Bundle, so it carries stationKey and
                // stationName along with chooseDate once a row has been tapped.
                Bundle bundle=adapter.getBundle();
                if(bundle.get("chooseDate")==null){
                    Toast.makeText(activity,"请选择车检日期！",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent=new Intent(HomeServiceChooseDate.this, HomeServiceCheckInfo.class);
                    intent.putExtras(bundle);
                    // The request code lets onActivityResult recognise the answer coming back from
                    // the check-info screen.
                    startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                }
            }
        });
    }

    private void initData(){
        // Precondition: the screen must be started with extras, since getExtras returns null when
        // there are none.
        String strStationKey=bundle.getString("stationKey");

        String url= Params.dns+"phoneStationHomeServiceDate.do";
        Map<String,String> params=new HashMap();
        params.put("stationKey",strStationKey);
        Handler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject jo= JSONObject.parseObject(result);
                JSONArray data=jo.getJSONArray("data");
                // 重新加载的列表没有选中的日期
                bundle.remove("chooseDate");
                tvShow.setText("请选择一个日期");
                // Each successful load replaces the adapter, so the confirm button always reads
                // the selection made in the latest list.
                adapter=new HomeServiceChooseDateRVAdapter(data,activity,tvShow,bundle);
                rv.setAdapter(adapter);
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished payment from the check-info screen is passed back up and closes this
        // screen; any other result leaves the date list open for another choice.
        if(requestCode==ReqAndResParam.pay_result_back_request&&resultCode==ReqAndResParam.pay_result_back_reponse){
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
}
