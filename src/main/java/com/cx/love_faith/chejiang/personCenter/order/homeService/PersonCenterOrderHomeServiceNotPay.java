/*
 * A fragment that lists unpaid home-service orders and counts each order's "restTime" down once
 * per second, dropping orders whose count runs out. A TimerTask on a background thread posts a
 * message each second to a Handler, which decrements the counts in the adapter's JSON array and
 * redraws the list. initData replaces that array with a fresh server copy on load and on swipe,
 * which resets the counts to the server's values. onDestroy cancels the task and the timer.
 */
package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

//代检订单_待支付
public class PersonCenterOrderHomeServiceNotPay extends Fragment {
  private CxCommonActivity activity;

  //工具类
  private CxHttpTool cxHttpTool;

  //控件
  private FrameLayout fl;
  private RecyclerView rv;
  private SwipeRefreshLayout swipe;

  //定时器相关
  private Timer timer = new Timer();
  private TimerTask timerTask;
  /**
   * Built when the fragment is constructed and bound to that thread's looper, so the view updates
   * in handleMessage run there and not on the timer thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Before the first successful load the adapter is null, so ticks do nothing.
      if (adapter != null) {
        JSONArray ja = adapter.getJa();
        // i advances only when nothing is removed, because remove shifts the next order into slot
        // i. For example, counts [1, 3] become: the first drops to 0 and is removed, then the
        // second, now at index 0, drops to 2 and stays.
        int i = 0;
        while (i < ja.size()) {
          JSONObject orderO = ja.getJSONObject(i);
          int restTime = orderO.getIntValue("restTime");
          restTime--;
          // An order that reaches 0 is removed, as is one that starts at 0 or below or has no
          // restTime (read as 0).
          if (restTime <= 0) {
            ja.remove(i);
          } else {
            i++;
          }
          // Writes the lowered count back so the next tick continues from it.
          orderO.put("restTime", restTime);
        }
        // Only hides the list when it empties; it is shown again only by a reload that returns
        // orders.
        if (ja.size() == 0) {
          rv.setVisibility(View.GONE);
          fl.setVisibility(View.VISIBLE);
        }
        // The adapter is notified once per tick after all removals, rather than once per order.
        adapter.notifyDataSetChanged();
      }
    }
  };

  //适配器
  private PersonCenterOrderHomeServiceRVAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_person_center_order_home_service_not_pay, container, false);
    activity = (CxCommonActivity) getActivity();
    cxHttpTool = new CxHttpTool(activity);

    //控件定义
    fl = (FrameLayout) root.findViewById(R.id.personCenterOrderHomeServiceFL);
    rv = (RecyclerView) root.findViewById(R.id.personCenterOrderHomeServiceRV);
    rv.setLayoutManager(new LinearLayoutManager(activity));
    swipe = (SwipeRefreshLayout) root.findViewById(R.id.personCenterOrderHomeServiceSwipe);

    //定时器任务定义（视图重建时先取消上一个任务）
    if (timerTask != null) {
      timerTask.cancel();
    }
    // The task only posts a message; all list changes happen in the handler.
    timerTask = new TimerTask() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
      }
    };
    // No initial delay and a 1000 ms period, so the first tick comes at once and each later tick
    // lowers every count by one.
    timer.schedule(timerTask, 0, 1000);
    initData();
    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        initData();
        swipe.setRefreshing(false);
      }
    });
    return root;
  }

  //数据初始化
  private void initData() {
    String url = Params.dns + "phonePersonCenterHomeServiceOrder.do";
    Map<String, String> params = new HashMap<>();
    params.put("orderState", "NOTPAY");
    params.put("method", "personInfoManager");
    params.put("deptrole", cxHttpTool.readDeptRole(activity));
    // Each reply builds a new adapter from the server array, so the counts restart from the
    // server's values on every load or swipe.
    CxHttpHandler handler = new CxHttpHandler(activity) {
      @Override
      public void onMySuccess(String result) {
        JSONArray ja = JSONObject.parseObject(result).getJSONArray("data");
        adapter = new PersonCenterOrderHomeServiceRVAdapter(ja, activity, "NOTPAY");
        rv.setAdapter(adapter);
        if (ja.size() == 0) {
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
    // The boolean flags differ from the other screens' calls; their meaning lies in CxHttpTool.
    cxHttpTool.clientPost(url, params, handler, false, true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The two cancels are in separate try blocks, so the timer is still cancelled when timerTask
    // is null because onCreateView never ran.
    try {
      timerTask.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      timer.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
