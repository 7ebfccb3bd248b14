/*
 * Lists the user's unpaid free-check orders and counts down each one's remaining payment time on
 * screen. onCreateView starts a one-second TimerTask and loads the list at once. Each tick posts a
 * message to the handler, which decrements restTime in the adapter's own array, removes expired
 * orders and refreshes the list. Each successful load replaces the adapter field that the handler
 * reads, so the countdown follows the latest list. onDestroy cancels both the task and the timer.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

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

public class PersonCenterOrderFreeCheckNotPay extends Fragment {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private PersonCenterOrderFreeCheckRVAdapter adapter;

    private RecyclerView rv;
    private FrameLayout fl;

    private SwipeRefreshLayout swipe;

    /**
     * One Timer per fragment instance, shared by every view it creates. Only the task is replaced
     * on a new view, and the timer itself is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_person_center_order_free_check_not_pay, container, false);

        this.activity = (CxCommonActivity) this.getActivity();
        this.cxHttpTool = new CxHttpTool(this.activity);

        this.fl = (FrameLayout) root.findViewById(R.id.personCenterOrderFreeCheckFL);

        this.rv = (RecyclerView) root.findViewById(R.id.personCenterOrderFreeCheckRV);
        this.rv.setLayoutManager(new LinearLayoutManager(this.activity));

        this.swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterOrderFreeCheckSwipe);

        // Tick once per second to count down the remaining payment time. A recreated view first
        // cancels the task the previous one started, so only one task ticks.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the timer's background thread, so it only sends a message. The
                // list itself is changed on the thread that owns the handler.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A delay of 0 fires the first tick at once, possibly before any load has set an adapter.
        // The handler ignores ticks while adapter is null.
        timer.schedule(timerTask, 0, 1000);

        // Unlike the paid list, this page loads every time its view is created, with no visibility
        // check.
        this.initData();

        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                swipe.setRefreshing(false);
            }
        });
        return root;
    }

    private void initData() {
        String url = Params.dns + "phonePersonCenterSealNoCheckOrder.do";
        Map<String, String> params = new HashMap<>();
        params.put("orderState", "NOTPAY");
        params.put("method", "personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(this.activity));

        CxHttpHandler handler = new CxHttpHandler(this.activity) {
            @Override
            public void onMySuccess(String result) {
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                // Each load replaces the adapter and its array, so restTime values decremented
                // locally give way to the server's values.
                adapter = new PersonCenterOrderFreeCheckRVAdapter(data, activity, "NOTPAY");
                rv.setAdapter(adapter);
                if (data.size() == 0) {
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    fl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "读取订单信息失败！", Toast.LENGTH_SHORT).show();
            }
        };
        this.cxHttpTool.clientPost(url, params, handler, true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If no view was ever created, timerTask is still null. The resulting exception is
            // caught here, so timer.cancel below still runs.
            this.timerTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decrements each order's remaining time and drops orders whose time has run out
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                JSONObject orderO;
                JSONArray array = adapter.getJa();
                // The index advances only when an order is kept, because remove shifts the next
                // order into slot i. With restTime values [1, 5], the first drops to 0 and is
                // removed, then 5 moves to index 0 and becomes 4 on the same pass. An order with
                // no restTime reads as 0 through getIntValue, becomes -1 and is removed on the
                // first tick.
                for (int i = 0; i < array.size(); ) {
                    orderO = array.getJSONObject(i);
                    int restTime = orderO.getIntValue("restTime");
                    restTime -= 1;
                    if (restTime <= 0) {
                        array.remove(i);
                    } else {
                        i++;
                    }
                    orderO.put("restTime", restTime);
                }
                // A tick only switches to the empty frame. The list becomes visible again only
                // through a later load that returns orders.
                if (array.size() == 0) {
                    rv.setVisibility(View.GONE);
                    fl.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
}
