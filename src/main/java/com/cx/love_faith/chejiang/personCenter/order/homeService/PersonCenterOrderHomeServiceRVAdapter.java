/*
 * Shows a JSON array of home-service car inspection orders as RecyclerView rows, choosing status
 * text, colours, inspection result and action buttons from each order's BASE_STATE and related
 * fields. Each bound row writes its adapter position into an index TextView, and the click
 * listeners, attached once per holder, read that number back to find the order in the current
 * array. The cancel, regret and confirm-receipt actions show a confirmation dialog and post the
 * order key with the user's dept role through CxHttpTool. On a successful reply they call
 * initData, which refetches the list for the adapter's orderState, replaces the array and rebinds
 * every row. Paying and commenting pass the order to a pay window or a comment screen instead.
 */
package com.cx.love_faith.chejiang.personCenter.order.homeService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.pay.CxContinuePayWindow;
import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarComment;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心上门取车订单列表RV适配
 */

public class PersonCenterOrderHomeServiceRVAdapter extends RecyclerView.Adapter
{
    /**
     * Host screen: the Context for dialogs, toasts and resources, the starter of the detail and
     * comment screens, and the activity that receives the comment result.
     */
    private CxCommonActivity activity;
    /**
     * Backing list with one JSONObject per row; getItemCount, binding and every click handler read
     * it, and initData swaps it for a fresh array. It is public, so outside code can also replace
     * it directly.
     */
    public JSONArray ja;
    /**
     * Order-state filter that initData sends again, so a refresh returns the same subset of orders
     * this list was built with.
     */
    private String orderState;
    /**
     * Shared HTTP helper for every post this adapter makes; it also supplies the dept role sent
     * with each request.
     */
    private CxHttpTool cxHttpTool;

    /**
     * Takes the initial rows, host screen and state filter, and builds its own CxHttpTool from the
     * activity.
     */
    public PersonCenterOrderHomeServiceRVAdapter(JSONArray ja, CxCommonActivity activity, String orderState)
    {
        this.ja = ja;
        this.activity = activity;
        this.orderState = orderState;
        cxHttpTool = new CxHttpTool(activity);
    }

    public JSONArray getJa()
    {
        return ja;
    }

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards or the view may keep showing the old rows and count.
     */
    public void setJa(JSONArray ja)
    {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates each row without attaching it, because the RecyclerView attaches rows itself;
        // all click wiring happens in the holder's constructor, once per holder rather than once
        // per bind.
        PersonCenterOrderHomeServiceViewHolder holder = new PersonCenterOrderHomeServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_order_home_service, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // Rows map one-to-one onto ja by position.
        JSONObject tmpJo = ja.getJSONObject(position);
        PersonCenterOrderHomeServiceViewHolder mHolder = (PersonCenterOrderHomeServiceViewHolder) holder;
        // The position is stored as text because the holder's click listeners parse it back with
        // Integer.parseInt to pick the order, so it must stay a plain zero-based integer: the
        // third row shows "2", and clicking it reads ja.getJSONObject(2).
        mHolder.getTvIndex().setText(String.valueOf(position));
        mHolder.getTvCreateTime().setText(tmpJo.getString("BASE_ORDER_CREATE_TIME"));
        mHolder.getTvCarLicence().setText(tmpJo.getString("BASE_LICENSE_PLATE_NUMBER"));
        mHolder.getTvContact().setText("联系人：" + tmpJo.getString("BASE_CONTACT_NAME") + " " + tmpJo.getString("BASE_CONTACT_NUMBER"));
        mHolder.getTvPrice().setText("花费：" + tmpJo.getString("BASE_PAYMENT_TOTAL_FEE") + "元");
        mHolder.getTvStationName().setText("车检站：" + tmpJo.getString("DATA_STATION_NAME"));
        // BASE_STATE drives the if/else chain below and must be present, since calling equals on a
        // null value would throw.
        String state = tmpJo.getString("BASE_STATE");
        // Rows are recycled: hide the buttons and clear the result before the state shows its own.
        mHolder.getTvRestTime().setVisibility(View.GONE);
        mHolder.getTvCancel().setVisibility(View.GONE);
        mHolder.getTvContinuePay().setVisibility(View.GONE);
        mHolder.getTvRegret().setVisibility(View.GONE);
        mHolder.getTvReceiveCar().setVisibility(View.GONE);
        mHolder.getTvComment().setVisibility(View.GONE);
        mHolder.getTvResult().setText("");
        // NOTPAY is the only state that shows the countdown together with the cancel and
        // continue-pay buttons.
        if (state.equals("NOTPAY"))
        {//未支付
            mHolder.getTvState().setText("待支付");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
            mHolder.getTvRestTime().setVisibility(View.VISIBLE);
            mHolder.getTvCancel().setVisibility(View.VISIBLE);
            mHolder.getTvContinuePay().setVisibility(View.VISIBLE);

            // restTime is treated as seconds and split into zero-padded minutes and seconds: 125
            // gives 2 and 5, shown as 02:05. Minutes are not capped, so 3700 shows as 61:40. A
            // missing field reads as 0 under fastjson and shows 00:00.
            int restTime = tmpJo.getIntValue("restTime");
            int minute = restTime / 60;
            int second = restTime % 60;
            mHolder.getTvRestTime().setText("剩余时间:" + String.format("%02d", minute) + ":" + String.format("%02d", second));

        }
        else if (state.equals("PAY"))
        {//已支付
            // PAY offers only the regret button, labelled as a no-show request; FINISH shows the
            // same button and handler with an appeal label.
            mHolder.getTvState().setText("已支付");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            mHolder.getTvRegret().setVisibility(View.VISIBLE);
            mHolder.getTvRegret().setText("我要爽约");

        }
        else if (state.equals("ACCEPT"))
        {
            mHolder.getTvState().setText("车检站已受理");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }
        else if (state.equals("TAKECAR"))
        {
            mHolder.getTvState().setText("正在上门取车");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
        }
        else if (state.equals("CHECKFINISH"))
        {
            mHolder.getTvState().setText("车检结束");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            // CHECKFINISH, RETURNCAR and FINISH fill the result line the same way. Any
            // BASE_INSPECTION_RESULT other than "notPass" shows as passed, and the field must not
            // be null because equals is called on it.
            if (tmpJo.getString("BASE_INSPECTION_RESULT").equals("notPass"))
            {
                mHolder.getTvResult().setText("车检：未通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
            else
            {
                mHolder.getTvResult().setText("车检：通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }

        }
        else if (state.equals("RETURNCAR"))
        {
            // RETURNCAR is the only state that shows the confirm-receipt button.
            mHolder.getTvReceiveCar().setVisibility(View.VISIBLE);
            mHolder.getTvState().setText("正在还车");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            if (tmpJo.getString("BASE_INSPECTION_RESULT").equals("notPass"))
            {
                mHolder.getTvResult().setText("车检：未通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
            else
            {
                mHolder.getTvResult().setText("车检：通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }
        }
        else if (state.equals("FINISH"))
        {
            mHolder.getTvState().setText("已完成");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            if (tmpJo.getString("BASE_INSPECTION_RESULT").equals("notPass"))
            {
                mHolder.getTvResult().setText("车检：未通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
            else
            {
                mHolder.getTvResult().setText("车检：通过");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }

            mHolder.getTvComment().setVisibility(View.VISIBLE);
            // Any non-null comment value counts as already reviewed. Both branches set background,
            // text and colour, so a recycled row never keeps the other branch's styling.
            if (tmpJo.get("comment") != null)
            {
                mHolder.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
                mHolder.getTvComment().setText("已评价");
                mHolder.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorWhite));
            }
            else
            {
                mHolder.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_white_orange));
                mHolder.getTvComment().setText("去评价");
                mHolder.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorOrange));
            }

            // FINISH reuses tvRegret as an appeal button, wired to the same handler as the PAY
            // no-show button.
            mHolder.getTvRegret().setVisibility(View.VISIBLE);
            mHolder.getTvRegret().setText("我要申诉");
        }
        else if (state.equals("REFUNDING"))
        {
            // Refunding, complaining and cancelled orders show only a status label; their buttons
            // stay hidden by the reset above.
            mHolder.getTvState().setText("退款中");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }
        else if (state.equals("COMPLAINING"))
        {
            mHolder.getTvState().setText("申诉中");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }
        else if (state.equals("CANCEL"))
        {
            mHolder.getTvState().setText("已取消");
            mHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkGrey));
        }


        //申诉是否有结果
        if (tmpJo.get("BASE_REGRET_RESULT") != null && !tmpJo.getString("BASE_REGRET_RESULT").equals(""))
        {
            // This block runs after the state branch so that a settled regret overrides it. The
            // regret button is hidden whatever the state, and "approve" or "refuse" replaces the
            // inspection result text. Any other non-empty value hides the button but leaves the
            // result as the state branch set it.
            mHolder.getTvRegret().setVisibility(View.GONE);
            String strRegretResult = tmpJo.getString("BASE_REGRET_RESULT");
            if (strRegretResult.equals("approve"))
            {
                mHolder.getTvResult().setText("申诉成功");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }
            else if (strRegretResult.equals("refuse"))
            {
                mHolder.getTvResult().setText("申诉失败");
                mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
        }

        mHolder.getTvTakeCarDate().setText("取车时间：" + tmpJo.getString("BASE_TAKE_CAR_DATE"));
        // With no appointment time, the row shows a waiting-in-queue placeholder instead of a
        // time.
        if (tmpJo.get("BASE_APPOINTMENT_TIME") != null)
        {
            mHolder.getTvTakeCarTime().setText("车检时间：" + tmpJo.getString("BASE_APPOINTMENT_TIME"));
        }
        else
        {
            mHolder.getTvTakeCarTime().setText("车检时间：等待排队");
        }
        mHolder.getTvAddress().setText("取车地址：" + tmpJo.getString("BASE_ADDRESS"));
    }

    @Override
    public int getItemCount()
    {

        // The count follows whatever array ja holds now, so replacing ja without notifying leaves
        // the RecyclerView with a stale count.
        return ja.size();
    }

    /**
     * Declared as an inner, non-static class so its listeners read the adapter's current ja,
     * activity and cxHttpTool at click time.
     */
    public class PersonCenterOrderHomeServiceViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private TextView tvIndex;
        private TextView tvState;
        private TextView tvCreateTime;
        private TextView tvCarLicence;
        private TextView tvContact;
        private TextView tvPrice;
        private TextView tvResult;
        private TextView tvStationName;
        private TextView tvTakeCarDate;
        private TextView tvTakeCarTime;
        private TextView tvAddress;
        private TextView tvRestTime;
        private TextView tvCancel;
        private TextView tvContinuePay;
        private TextView tvComment;
        private TextView tvReceiveCar;
        private TextView tvRegret;


        /**
         * Looks up every view once and attaches all listeners here. Because a holder is reused for
         * different orders, no listener captures an order; each one resolves it from tvIndex when
         * clicked.
         */
        public PersonCenterOrderHomeServiceViewHolder(View root)
        {
            super(root);
            this.root = root;
            tvIndex = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceIndex);
            tvState = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceState);
            tvCreateTime = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceCreateTime);
            tvCarLicence = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceCarLicence);
            tvContact = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceContact);
            tvPrice = (TextView) root.findViewById(R.id.personCenterOrderHomeServicePrice);
            tvResult = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceResult);
            tvStationName = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceStationName);
            tvTakeCarDate = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceTakeCarDate);
            tvTakeCarTime = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceTakeCarTime);
            tvAddress = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceAddress);
            tvRestTime = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceRestTime);
            tvCancel = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceCancel);
            tvContinuePay = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceContinuePay);
            tvComment = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceComment);
            tvReceiveCar = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceReceiveCar);
            tvRegret = (TextView) root.findViewById(R.id.personCenterOrderHomeServiceRegret);

            //item点击事件
            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resolves the clicked order from the index text written at bind time, then
                    // passes the whole order JSON as a string to the detail screen.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    final JSONObject tmpJo = ja.getJSONObject(position);
                    Intent intent = new Intent(activity, PersonCenterOrderHomeServiceDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderDetail", tmpJo.toString());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            //申诉点击事件
            tvRegret.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The order is looked up when the button is clicked and captured for the
                    // confirm handler. A reload between opening the dialog and confirming
                    // therefore does not change which key is sent.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    final JSONObject o = ja.getJSONObject(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("温馨提示");
                    builder.setMessage("工作人员将在5个工作日内退还您的相应款项，并且爽约功能意味着您的这辆车无法预约同一天的同一车检站的车检服务！");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Sends the order key with type homeService; the no-show and appeal
                            // labels both send this same request.
                            String url = Params.dns + "phonePersonCenterRegretOrder.do";
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("key", o.getString("key"));
                            params.put("type", "homeService");
                            params.put("method", "personInfoManager");
                            params.put("deptrole", cxHttpTool.readDeptRole(activity));
                            CxHttpHandler handler = new CxHttpHandler(activity)
                            {
                                @Override
                                public void onMySuccess(String result)
                                {
                                    // Expects a reply shaped like
                                    // {"data":{"msg":...,"success":...}}. The message is shown as
                                    // a toast in every case, and only a true success triggers a
                                    // full reload of the list.
                                    JSONObject jo = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(activity, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (jo.getBoolean("success"))
                                    {
                                        initData();
                                    }
                                }

                                @Override
                                public void onMyFailure()
                                {
                                    Toast.makeText(activity, "车辆读取失败！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    });
                    builder.show();
                }
            });

            //评价点击事件
            tvComment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The comment screen gets the order JSON, a display name for the order type
                    // and a source tag. It is started for a result with ask_for_order_comment, so
                    // the outcome reaches the host activity's onActivityResult, not this adapter.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("orderDetail", o.toString());
                    bundle.putString("orderType", "上门取车订单");
                    bundle.putString("fromType", "homeService");
                    Intent intent = new Intent(activity, PersonCenterOrderCarComment.class);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, ReqAndResParam.ask_for_order_comment);
                }
            });

            //取消订单点击事件
            tvCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    // Only the key is taken before the dialog opens, which fixes the order to
                    // cancel even if the list reloads in the meantime.
                    final String strKey = ja.getJSONObject(position).getString("key");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("您确定要取消订单吗？");
                    dialog.setNegativeButton("取消", null);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String url = Params.dns + "phonePersonCenterHomeServiceCancelOrder.do";
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("key", strKey);
                            params.put("method", "personInfoManager");
                            params.put("deptrole", cxHttpTool.readDeptRole(activity));
                            Handler handler = new CxHttpHandler(activity)
                            {
                                @Override
                                public void onMySuccess(String result)
                                {
                                    JSONObject jo = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(activity, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (jo.getBoolean("success"))
                                    {
                                        initData();
                                    }
                                }

                                @Override
                                public void onMyFailure()
                                {
                                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            // As with the other actions, a successful cancel reloads the whole
                            // list instead of editing the row, so the row's new state comes from
                            // the server.
                            cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    });
                    dialog.show();
                }
            });

            //继续支付点击事件
            tvContinuePay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // No request is made here; payment is left to CxContinuePayWindow, which
                    // receives the order type and key, and this adapter does not refresh
                    // afterwards.
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    String orderKey = o.getString("key");
                    CxContinuePayWindow window = new CxContinuePayWindow(activity, "homeService", orderKey);
                    window.showWindow();
                }
            });

            //确认还车点击事件
            tvReceiveCar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    // The key is captured as in cancel; confirming posts it to the receive-car
                    // endpoint, and a successful reply reloads the list.
                    final String orderKey = o.getString("key");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("确认还车");
                    builder.setMessage("您确认收到您的车辆了吗？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String url = Params.dns + "phonePersonCenterHomeServiceReceiveCar.do";
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("key", orderKey);
                            params.put("method", "personInfoManager");
                            params.put("deptrole", cxHttpTool.readDeptRole(activity));
                            Handler handler = new CxHttpHandler(activity)
                            {
                                @Override
                                public void onMySuccess(String result)
                                {
                                    JSONObject jo = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(activity, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (jo.getBoolean("success"))
                                    {
                                        initData();
                                    }
                                }
                                @Override
                                public void onMyFailure()
                                {
                                    Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    });
                    builder.show();
                }
            });
        }

        public View getRoot()
        {
            return root;
        }

        public TextView getTvIndex()
        {
            return tvIndex;
        }

        public TextView getTvState()
        {
            return tvState;
        }

        public TextView getTvCreateTime()
        {
            return tvCreateTime;
        }

        public TextView getTvCarLicence()
        {
            return tvCarLicence;
        }

        public TextView getTvContact()
        {
            return tvContact;
        }

        public TextView getTvPrice()
        {
            return tvPrice;
        }

        public TextView getTvResult()
        {
            return tvResult;
        }

        public TextView getTvStationName()
        {
            return tvStationName;
        }

        public TextView getTvTakeCarDate()
        {
            return tvTakeCarDate;
        }

        public TextView getTvTakeCarTime()
        {
            return tvTakeCarTime;
        }

        public TextView getTvAddress()
        {
            return tvAddress;
        }

        public TextView getTvRestTime()
        {
            return tvRestTime;
        }

        public TextView getTvCancel()
        {
            return tvCancel;
        }

        public TextView getTvContinuePay()
        {
            return tvContinuePay;
        }

        public TextView getTvComment()
        {
            return tvComment;
        }

        public TextView getTvReceiveCar()
        {
            return tvReceiveCar;
        }

        public TextView getTvRegret()
        {
            return tvRegret;
        }
    }

    /*请求数据*/
    private void initData()
    {
        // Refetches the list filtered by orderState and is called only from the action handlers
        // after a successful reply. The reply's data array replaces ja wholesale, and
        // notifyDataSetChanged rebinds every row, which also rewrites each row's index text to
        // match the new array.
        String url = Params.dns + "phonePersonCenterHomeServiceOrder.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderState", orderState);
        params.put("method", "personInfoManager");
        params.put("deptrole", cxHttpTool.readDeptRole(activity));
        Handler handler = new CxHttpHandler(activity)
        {
            @Override
            public void onMySuccess(String result)
            {
                JSONArray dataArray = JSONObject.parseObject(result).getJSONArray("data");
                ja = dataArray;
                notifyDataSetChanged();
            }

            @Override
            public void onMyFailure()
            {
                // On failure, ja and the displayed rows are left unchanged.
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, true);
    }
}
