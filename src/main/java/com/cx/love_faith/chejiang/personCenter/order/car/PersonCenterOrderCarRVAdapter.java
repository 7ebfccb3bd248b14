/*
 * Binds a JSON array of car-inspection orders to RecyclerView rows. Each order's state and fields
 * choose the row's labels, colors and action buttons. During binding each row writes its position
 * into its index TextView, and the view holder's click listeners read it back to find the order in
 * the adapter's shared array. Cancel and regret actions confirm with a dialog and post to the
 * server; when the server reports success, initData refetches orders for the adapter's orderState,
 * replaces the array and rebinds every row. Comment and detail clicks start other activities with
 * the order serialized as JSON, and continue-pay opens a payment window keyed by the order key.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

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
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

/**
 * The array ja is read by binding, by getItemCount and by every click handler at click time. setJa
 * swaps it without notifying, so a caller that replaces it must refresh the adapter itself.
 */
public class PersonCenterOrderCarRVAdapter extends RecyclerView.Adapter{

    /**
     * Built from the activity in the constructor and used for every post here, including reading
     * the deptrole value that each request sends.
     */
    private CxHttpTool cxHttpTool;

    /**
     * orderState is kept only so initData can send it again, which makes a reloaded list match the
     * filter that produced ja.
     */
    public PersonCenterOrderCarRVAdapter(JSONArray ja, CxCommonActivity activity, String orderState){
        this.ja = ja;
        this.activity = activity;
        this.orderState = orderState;
        cxHttpTool = new CxHttpTool(activity);
    }

    /**
     * Public and directly assignable. A null value makes getItemCount throw, so it must always
     * hold an array.
     */
    public JSONArray ja;
    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }
    private CxCommonActivity activity;
    private String orderState;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so layout params resolve.
        return new PersonCenterOrderCarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_order_car, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are looked up by adapter position, so ja's order must match what the list shows.
        JSONObject o = this.ja.getJSONObject(position);
        PersonCenterOrderCarViewHolder vh = (PersonCenterOrderCarViewHolder)holder;

        // This text is the only link from a row back to its order: each click handler runs
        // Integer.parseInt on it and calls ja.getJSONObject with the result. For example, the
        // third row shows "2" and its buttons act on ja.getJSONObject(2). The text must stay a
        // plain decimal index.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvCreateTime().setText(o.getString("BASE_CREATE_TIME"));
        // BASE_STATE must be present, because a missing value makes equals throw. A state not
        // listed below leaves the status text as it was.
        String state = o.getString("BASE_STATE");
        // 行会被回收复用：先收起按钮、清空下一步，再按状态显示
        vh.getTvNextStep().setText("");
        // Reset because the CHECKFINISH, REFUNDING, COMPLAINING and regret-result branches recolor
        // this view, and a reused row would otherwise keep that color.
        vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
        vh.getTvContinuePay().setVisibility(View.GONE);
        vh.getTvCancel().setVisibility(View.GONE);
        vh.getTvRestTime().setVisibility(View.GONE);
        vh.getTvRegret().setVisibility(View.GONE);
        vh.getTvComment().setVisibility(View.GONE);
        if(state.equals("NOTPAY")){
            vh.getTvState().setText("未支付");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));

            vh.getTvNextStep().setText("等待支付");

            vh.getTvContinuePay().setVisibility(View.VISIBLE);
            vh.getTvCancel().setVisibility(View.VISIBLE);
            vh.getTvRestTime().setVisibility(View.VISIBLE);
            // restTime is read as seconds and split into minutes and seconds. For 125, minute is
            // 2, second is 5, and the text is "剩余时间:02:05". getIntValue gives 0 for a missing key,
            // which shows 00:00.
            int restTime = o.getIntValue("restTime");
            int minute = restTime/60;
            int second = restTime%60;
            vh.getTvRestTime().setText("剩余时间:" + String.format("%02d",minute) + ":" + String.format("%02d",second));

        }else if(state.equals("PAY")){
            vh.getTvState().setText("已支付");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));

            vh.getTvNextStep().setText("等待排队");

            vh.getTvRegret().setVisibility(View.VISIBLE);
            vh.getTvRegret().setText("我要爽约");

        }else if(state.equals("WAITING_INSPECTION")){
            vh.getTvState().setText("等待车检");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));

            vh.getTvNextStep().setText("去车检");

        }else if(state.equals("CHECKFINISH")){
            vh.getTvState().setText("已车检");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorGreen));

            // BASE_INSPECTION_RESULT must be present here. Only the exact value "notPass" shows a
            // failure; any other value shows a pass.
            if(o.getString("BASE_INSPECTION_RESULT").equals("notPass")){
                vh.getTvNextStep().setText("车检：未通过");
                vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }else{
                vh.getTvNextStep().setText("车检：通过");
                vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }


            vh.getTvComment().setVisibility(View.VISIBLE);
            // Any non-null comment value marks the order as reviewed and switches the button to
            // the gray "already commented" look.
            if(o.get("comment")!=null){
                vh.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
                vh.getTvComment().setText("已评价");
                vh.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorWhite));
            }else{
                vh.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_white_orange));
                vh.getTvComment().setText("去评价");
                vh.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorOrange));
            }

            vh.getTvRegret().setVisibility(View.VISIBLE);
            vh.getTvRegret().setText("我要申诉");

        }else if(state.equals("REFUNDING")){
            vh.getTvState().setText("退款中");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));

            vh.getTvNextStep().setText("等待退款");
            vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));

        }else if(state.equals("COMPLAINING")){
            vh.getTvState().setText("申诉中");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));

            vh.getTvNextStep().setText("申诉调解");
            vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));

        }else if(state.equals("CANCEL")){
            vh.getTvState().setText("已取消");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkGrey));

        }

        // Runs after the state branches, so a non-empty regret result overrides the next-step text
        // set above. It also hides the regret button that PAY or CHECKFINISH showed. A value other
        // than approve or refuse only hides the button.
        if(o.get("BASE_REGRET_RESULT")!=null && !o.getString("BASE_REGRET_RESULT").equals("")){
            vh.getTvRegret().setVisibility(View.GONE);
            String strRegretResult = o.getString("BASE_REGRET_RESULT");
            if(strRegretResult.equals("approve")){
                vh.getTvNextStep().setText("申诉成功");
                vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            }else if(strRegretResult.equals("refuse")){
                vh.getTvNextStep().setText("申诉失败");
                vh.getTvNextStep().setTextColor(activity.getResources().getColor(R.color.colorRed));
            }
        }

        vh.getTvDate().setText("车检日期：" + o.getString("BASE_APPOINTMENT_DATE"));
        vh.getTvCarLicence().setText(o.getString("BASE_LICENSE_PLATE_NUMBER"));
        String strCarInspectionName = o.getString("carInspectionName");
        vh.getTvCarInspectionName().setText(strCarInspectionName);
        // BASE_VIP_LEVEL must be present. Only the string "1" marks a VIP order; every other
        // value, including "0", is treated as ordinary.
        if(o.getString("BASE_VIP_LEVEL").equals("1")){
            vh.getTvOrderType().setText("VIP订单");
            // VIP orders that are unpaid or paid show the prescribed time from
            // BASE_VIP_APPOINTMENT_TIME. VIP orders in any later state show BASE_APPOINTMENT_TIME.
            if(state.equals("NOTPAY") || state.equals("PAY")){
                vh.getTvTime().setText("规定时间:" + o.getString("BASE_VIP_APPOINTMENT_TIME"));
            }else{
                vh.getTvTime().setText("时间:" + o.getString("BASE_APPOINTMENT_TIME"));
            }
        }else{
            vh.getTvOrderType().setText("普通订单");
            // Non-VIP rows only show the time when one is present; an empty or missing value
            // leaves the field empty.
            if(o.get("BASE_APPOINTMENT_TIME")!=null && !o.getString("BASE_APPOINTMENT_TIME").equals("")){
                vh.getTvTime().setText("时间:" + o.getString("BASE_APPOINTMENT_TIME"));
            }else{
                vh.getTvTime().setText("");
            }
        }
        // Missing fields in these concatenations appear as the text "null", because Java string
        // concatenation prints a null reference that way.
        vh.getTvContact().setText("联系人：" + o.getString("BASE_OWNER_NAME") + " " + o.getString("BASE_OWNER_NUMBER"));
        vh.getTvPrice().setText("花费：" + o.getString("BASE_PAYMENT_TOTAL_FEE") + "元");
        vh.getTvStationInfo().setText(o.getString("DATA_STATION_NAME") + "(" + o.getString("locationShow") + ")");
    }

    @Override
    public int getItemCount() {
        // Follows whatever ja currently holds, so the count changes as soon as initData or setJa
        // replaces the array.
        return this.ja.size();
    }
    /**
     * Finds the row's views once and attaches listeners once per holder. Holders are reused for
     * different positions, so each listener looks up its order at click time through tvIndex
     * rather than capturing one at creation.
     */
    public class PersonCenterOrderCarViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView tvIndex;
        private TextView tvCreateTime;
        private TextView tvState;
        private TextView tvCarLicence;
        private TextView tvCarInspectionName;
        private TextView tvOrderType;
        private TextView tvNextStep;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvContact;
        private TextView tvPrice;
        private TextView tvStationInfo;
        private TextView tvRestTime;


        private TextView tvCancel;
        private TextView tvContinuePay;
        private TextView tvComment;//评论
        private TextView tvRegret;//申述

        public PersonCenterOrderCarViewHolder(View root){
            super(root);
            this.root = root;
            this.tvIndex = (TextView)root.findViewById(R.id.personCenterOrderCarIndex);
            this.tvCreateTime = (TextView)root.findViewById(R.id.personCenterOrderCarCreateTime);
            this.tvState = (TextView)root.findViewById(R.id.personCenterOrderCarState);
            this.tvCarLicence = (TextView)root.findViewById(R.id.personCenterOrderCarCarLicence);
            this.tvCarInspectionName = (TextView)root.findViewById(R.id.personCenterOrderCarCarInspectionName);
            this.tvOrderType = (TextView)root.findViewById(R.id.personCenterOrderCarOrderType);
            this.tvNextStep = (TextView)root.findViewById(R.id.personCenterOrderCarNextStep);
            this.tvDate = (TextView)root.findViewById(R.id.personCenterOrderCarDate);
            this.tvTime = (TextView)root.findViewById(R.id.personCenterOrderCarTime);
            this.tvContact = (TextView)root.findViewById(R.id.personCenterOrderCarContact);
            this.tvPrice = (TextView)root.findViewById(R.id.personCenterOrderCarPrice);
            this.tvStationInfo = (TextView)root.findViewById(R.id.personCenterOrderCarStationInfo);
            this.tvRestTime = (TextView)root.findViewById(R.id.personCenterOrderCarRestTime);
            this.tvCancel = (TextView)root.findViewById(R.id.personCenterOrderCarCancel);
            this.tvContinuePay = (TextView)root.findViewById(R.id.personCenterOrderCarContinuePay);
            this.tvComment = (TextView)root.findViewById(R.id.personCenterOrderCarComment);
            this.tvRegret = (TextView)root.findViewById(R.id.personCenterOrderCarRegret);

            // Regret: the user confirms a dialog, then the order key is posted with type carCheck.
            // The row shows this button only for PAY and CHECKFINISH orders without a regret
            // result.
            this.tvRegret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    // Final so the dialog callback can use it. The order is taken when the button
                    // is pressed, so the request uses that order even if the list reloads before
                    // confirmation.
                    final JSONObject o = ja.getJSONObject(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("温馨提示");
                    builder.setMessage("工作人员将在5个工作日内退还您的相应款项，并且爽约功能意味着您的这辆车无法预约同一天的同一车检站的车检服务！");
                    // A null listener means the negative button just dismisses the dialog without
                    // a request.
                    builder.setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = Params.dns + "phonePersonCenterRegretOrder.do";
                            Map<String,String> params = new HashMap<>();
                            params.put("key",o.getString("key"));
                            params.put("type","carCheck");
                            params.put("method","personInfoManager");
                            params.put("deptrole",cxHttpTool.readDeptRole(activity));
                            CxHttpHandler handler = new CxHttpHandler(activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    // The response must hold a "data" object with msg and success.
                                    // success must be present, because its Boolean is unboxed in
                                    // the if below.
                                    JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if(data.getBoolean("success")){
                                        // Refetches the whole list rather than patching this row,
                                        // so the new state, buttons and indexes all come from the
                                        // server.
                                        initData();
                                    }
                                }

                                @Override
                                public void onMyFailure() {
                                    Toast.makeText(activity,"车辆读取失败！",Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url,params,handler,true,true);
                        }
                    });
                    builder.show();
                }
            });

            // Passes the full order JSON plus fixed labels to the comment screen. A request code
            // is used so the hosting activity receives the result; this adapter does not.
            this.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    Bundle b = new Bundle();
                    b.putString("orderDetail",o.toString());
                    b.putString("orderType","车检预约订单");
                    b.putString("fromType","carCheck");
                    Intent i = new Intent(activity,PersonCenterOrderCarComment.class);
                    i.putExtras(b);
                    activity.startActivityForResult(i,ReqAndResParam.ask_for_order_comment);

                }
            });
            // Tapping anywhere else on the row opens the detail screen, with the order serialized
            // under the key "data".
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    Intent toNext = new Intent(activity,PersonCenterOrderCarDetail.class);
                    Bundle b = new Bundle();
                    b.putString("data",o.toString());
                    toNext.putExtras(b);
                    activity.startActivity(toNext);
                }
            });
            // Cancel: the row shows this button only for NOTPAY orders. After confirmation it
            // posts only the order key, without the type parameter the regret request adds.
            this.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    final JSONObject o = ja.getJSONObject(position);
                    final String strKey = o.getString("key");

                    String msg = "您确定要取消订单吗？";

                    // A non-empty BASE_LINK_KEY only changes the warning text. The request still
                    // sends just this order's key, and the warning states that linked orders are
                    // cancelled too.
                    if(o.get("BASE_LINK_KEY") != null && !o.getString("BASE_LINK_KEY").equals("")){
                        msg = "该订单为关联订单，取消将会同时取消关联订单！";
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage(msg);
                    dialog.setNegativeButton("取消",null);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = Params.dns + "phonePersonCenterCancelOrder.do";
                            Map<String,String> params = new HashMap<>();
                            params.put("key",strKey);
                            params.put("method","personInfoManager");
                            params.put("deptrole",cxHttpTool.readDeptRole(activity));

                            // Typed as Handler because CxHttpHandler extends it; clientPost is
                            // given it the same way as in the regret flow.
                            Handler handler = new CxHttpHandler(activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    // Same response shape as the regret call: a data object whose
                                    // msg is always toasted and whose success decides whether the
                                    // list reloads.
                                    JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if(data.getBoolean("success")){
                                        initData();
                                    }
                                }

                                @Override
                                public void onMyFailure() {
                                    Toast.makeText(activity,"车辆读取失败！",Toast.LENGTH_SHORT).show();
                                }
                            };
                            cxHttpTool.clientPost(url,params,handler,true,true);
                        }
                    });
                    dialog.show();
                }
            });

            // Continue-pay: shown only for NOTPAY rows. It hands the order key and the carCheck
            // type to the payment window, which runs the payment flow from there.
            this.tvContinuePay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(position);
                    String orderKey = o.getString("key");

                    // The window is created per click from the activity, so nothing about it is
                    // kept on the holder.
                    CxContinuePayWindow window = new CxContinuePayWindow(activity,"carCheck",orderKey);
                    window.showWindow();

                }
            });

        }

        public View getRoot(){
            return  this.root;
        }
        public TextView getTvIndex(){
            return this.tvIndex;
        }

        public TextView getTvCreateTime() {
            return tvCreateTime;
        }

        public TextView getTvState() {
            return tvState;
        }

        public TextView getTvCarLicence() {
            return tvCarLicence;
        }

        public TextView getTvCarInspectionName() {
            return tvCarInspectionName;
        }

        public TextView getTvOrderType() {
            return tvOrderType;
        }

        public TextView getTvNextStep() {
            return tvNextStep;
        }

        public TextView getTvDate() {
            return tvDate;
        }

        public TextView getTvTime() {
            return tvTime;
        }

        public TextView getTvContact() {
            return tvContact;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public TextView getTvStationInfo() {
            return tvStationInfo;
        }

        public TextView getTvRestTime() {
            return tvRestTime;
        }

        public TextView getTvContinuePay() {
            return tvContinuePay;
        }

        public TextView getTvCancel() {
            return tvCancel;
        }

        public TextView getTvComment() {
            return tvComment;
        }

        public TextView getTvRegret() {
            return tvRegret;
        }

        /**
         * Lives in the holder but updates adapter-wide state: it replaces ja and notifies the
         * whole adapter, not just this row. It reposts the original orderState so the list keeps
         * the same filter.
         */
        private void initData(){
            String url = Params.dns + "phonePersonCenterOrder.do";
            Map<String,String> params = new HashMap<>();
            params.put("orderState",orderState);
            params.put("method","personInfoManager");
            params.put("deptrole",cxHttpTool.readDeptRole(activity));

            Handler handler = new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject j = JSONObject.parseObject(result);
                    JSONArray data = j.getJSONArray("data");
                    // The response's "data" must be an array; replacing ja with a missing value
                    // would leave getItemCount with nothing to measure.
                    ja = data;
                    // Rebinds every row, which also rewrites each tvIndex so the indexes the click
                    // handlers parse match the new array.
                    PersonCenterOrderCarRVAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onMyFailure() {
                    // On failure ja is left untouched, so the list keeps showing the previous
                    // orders.
                    Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                }
            };

            cxHttpTool.clientPost(url,params,handler,true,true);
        }

    }
}
