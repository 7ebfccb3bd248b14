/*
 * Lists unpaid car orders fetched from the server and counts each one down once a second.
 * onCreateView wires the views, starts a one-second timer whose task posts a message to the
 * handler, and then loads the orders. initData posts orderState NOTPAY and, on success, installs a
 * fresh adapter and switches between the list and the empty-state frame. The handler decrements
 * each order's restTime in the adapter's array and drops orders that reach zero. onDestroy cancels
 * the task and the timer.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;

public class PersonCenterOrderCarNotPay extends Fragment {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private PersonCenterOrderCarRVAdapter adapter;
    private RecyclerView rv;
    private FrameLayout fl;
    private SwipeRefreshLayout swipe;

    //计时器
    private Timer timer = new Timer();
    //计时器执行任务
    private TimerTask timerTask;
    //倒计秒计时器
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // adapter stays null until the first successful load, so ticks before then change
            // nothing.
            if(adapter != null){
                JSONArray ja = adapter.getJa();
                // i advances only when an order is kept, because a removal shifts the next order
                // into slot i; e.g. restTime values [1,5] become [4] after one tick.
                for(int i=0;i<ja.size();){
                    JSONObject o = ja.getJSONObject(i);
                    int restTime = o.getIntValue("restTime");
                    restTime--;
                    if(restTime <= 0){
                        ja.remove(i);
                    }else{
                        i++;
                    }
                    // restTime is written back into the same object, so the next tick starts from
                    // the decremented value.
                    o.put("restTime",restTime);
                }
                // Only this branch hides the list when the last order expires; showing it again is
                // left to initData.
                if(ja.size() == 0){
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center_order_car_not_pay, container, false);
        activity = (CxCommonActivity) getActivity();
        cxHttpTool = new CxHttpTool(activity);

        fl = (FrameLayout) view.findViewById(R.id.personCenterOrderCarFL);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.personCenterOrderCarNotPaySwipe);
        rv = (RecyclerView) view.findViewById(R.id.personCenterOrderCarNotPayRV);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is cleared right after the request is sent, not when the
                // response arrives.
                initData();
                swipe.setRefreshing(false);
            }
        });

        // 视图重建时先取消上一个计时任务，免得倒计时叠加
        if(timerTask != null){
            timerTask.cancel();
        }
        // The TimerTask runs on the timer's own thread, so it only posts a message and leaves all
        // view work to the handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first tick fires at once, then every 1000 ms.
        timer.schedule(timerTask,0,1000);

        initData();
        return view;
    }

    //初始化数据
    private void initData() {
        String dataUrl = Params.dns + "phonePersonCenterOrder.do";
        Map<String,String> map = new HashMap<>();
        map.put("orderState","NOTPAY");
        map.put("method","personInfoManager");
        map.put("deptrole",cxHttpTool.readDeptRole(activity));
        CxHttpHandler cxHttpHandler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String responseString) {
                JSONObject jsonObject = JSONObject.parseObject(responseString);
                JSONArray data = jsonObject.getJSONArray("data");

                // Each response builds a new adapter, so the countdown then works on the newly
                // loaded array instead of the old one.
                adapter = new PersonCenterOrderCarRVAdapter(data,activity,"NOTPAY");
                rv.setAdapter(adapter);

                // The empty-state frame and the list are always set to opposite visibilities.
                if(data.size() == 0){
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                }else{
                    rv.setVisibility(View.VISIBLE);
                    fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取订单信息失败！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(dataUrl,map,cxHttpHandler,true,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // timerTask is null if the view was never created; catching the exception here keeps
            // timer.cancel() from being skipped.
            timerTask.cancel();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
