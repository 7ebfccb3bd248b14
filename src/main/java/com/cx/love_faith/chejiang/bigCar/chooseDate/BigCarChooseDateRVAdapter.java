/*
 * Shows one row per day from the server's JSON array and colours each row by three things: whether
 * the day can be chosen, whether it is the current pick, and how full its inspections are. Binding
 * reads each row's fields and may also write to them, because a day whose booked count equals its
 * capacity is flipped to unchoosable. A tap finds the row's JSON object through the position
 * written into the index text and moves the single "choose" flag onto it. It then redraws every
 * row and stores the row's date under "chooseDate" in the Bundle shared with the activity.
 */
package com.cx.love_faith.chejiang.bigCar.chooseDate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.StringTool;
import com.cx.love_faith.chejiang.tool.dateTool.DateParse;

import java.util.Calendar;

public class BigCarChooseDateRVAdapter extends RecyclerView.Adapter{
    /**
     * Backing rows, each read for canChoose, choose, date, hasCheckNum and allCheckNum. The
     * adapter changes these objects in place rather than keeping separate state.
     */
    public JSONArray ja;
    private Bundle bundle;
    private Activity activity;
    private TextView tvShow;
    private String strStationName;


    public BigCarChooseDateRVAdapter(JSONArray ja,Activity activity,TextView tvShow,Bundle bundle){
        this.ja=ja;
        this.activity=activity;
        this.tvShow=tvShow;
        this.bundle=bundle;

        // The station name is read once, and every row shows the same value.
        strStationName=bundle.getString("stationName");
    }

    public Bundle getBundle() {
        return bundle;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BigCarChooseDateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_date,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o=ja.getJSONObject(position);

        BigCarChooseDateViewHolder vh=(BigCarChooseDateViewHolder)holder;
        // The position is stored as text so the click listener, which holds no position of its
        // own, can look the row up again.
        vh.getTvIndex().setText(String.valueOf(position));
        //根据canChoose判断是否可选 不能选择的为灰色
        boolean canChoose=o.getBoolean("canChoose");
        // Background precedence is grey for unchoosable days, light blue for the picked day and
        // white otherwise. The capacity check below can still override this with grey.
        if(canChoose){
            boolean choose=o.getBoolean("choose");
            if(choose){
                vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorLightLightBlue));
            }else{
                vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            }
        }else{
            vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey));
        }

        //填充月份与日期
        String strDate=o.getString("date");
        Calendar cal=Calendar.getInstance();
        cal.setTime(DateParse.parseStringToDate(strDate));
        // Calendar.MONTH is zero-based, so January selects index 0 of the month names.
        vh.getTvMonth().setText(Params.strMonths[cal.get(Calendar.MONTH)]);
        vh.getTvDay().setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        //设置车检数量
        int hasCheckNum=o.getIntValue("hasCheckNum");
        int allCheckNum=o.getIntValue("allCheckNum");
        // For example, 9/10 gives 0.9 and orange, 8/10 gives exactly 0.8 and green, and 10/10
        // gives 1 and red. With allCheckNum 0, zero booked yields NaN, which falls through to
        // green, and any booking yields Infinity, which shows orange.
        double percent=(double) hasCheckNum/allCheckNum;
        String strNum=hasCheckNum+"/"+allCheckNum;
        vh.getTvNum().setText(strNum);
        //当百分比>80%时，数字为橙色，当百分比为100%时，数字为红色同时日期为不可选
        if(percent==1){
            // The flag is written back into the row, so the click handler also refuses a full day.
            // Colour alone would not stop the pick.
            o.put("canChoose",false);
            vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey));
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorRed));
        }else if(percent>0.8){
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }else{
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorGreen));
        }

        //获取周几
        vh.getTvWeek().setText(Params.strWeeks[cal.get(Calendar.DAY_OF_WEEK)-1]);
        //设置门店名称
        vh.getTvStationName().setText(strStationName);
        // The VIP time section of the row layout is hidden for every row on this screen.
        vh.getLlVipTime().setVisibility(View.GONE);


    }


    @Override
    public int getItemCount() {
        return ja.size();
    }


    /**
     * Caches the row's views once per holder and attaches the tap handler that records the chosen
     * day.
     */
    public class BigCarChooseDateViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private LinearLayout llVipTime;
        private TextView tvIndex,tvMonth,tvDay,tvNum,tvWeek,tvStationName;
        public BigCarChooseDateViewHolder(View root) {
            super(root);
            this.root=root;
            tvIndex=(TextView)root.findViewById(R.id.carCheckOrderChooseDateIndex);
            tvMonth=(TextView)root.findViewById(R.id.carCheckOrderChooseDateMonth);
            tvDay=(TextView)root.findViewById(R.id.carCheckOrderChooseDateDay);
            tvNum=(TextView)root.findViewById(R.id.carCheckOrderChooseDateNum);
            tvWeek=(TextView)root.findViewById(R.id.carCheckOrderChooseDateWeek);
            tvStationName=(TextView)root.findViewById(R.id.carCheckOrderChooseDateStationName);
            llVipTime=(LinearLayout)root.findViewById(R.id.carCheckOrderChooseDateVipTimeLL);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //首先判断是否可选中，之后找出为true的值，全部设置为false 选择后的设置为true 刷新
                    int index=StringTool.parseCharSeqToInt(tvIndex.getText());
                    JSONObject data=ja.getJSONObject(index);
                    // Taps on an unchoosable day do nothing, leaving any earlier pick and the
                    // stored date unchanged.
                    if(data.getBoolean("canChoose")){
                        // Clearing every row first keeps at most one row flagged as chosen.
                        for(int i=0;i<ja.size();i++){
                            JSONObject o=ja.getJSONObject(i);
                            o.put("choose",false);
                        }
                        data.put("choose",true);
                        // A full redraw is needed because the previously picked row, wherever it
                        // sits, must lose its highlight.
                        notifyDataSetChanged();
                        String strDate=data.getString("date");
                        // This is the key the activity checks before it opens the order screen.
                        bundle.putString("chooseDate",strDate);
                        tvShow.setText("时间："+strDate);
                    }

                }
            });

        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvMonth() {
            return tvMonth;
        }

        public TextView getTvDay() {
            return tvDay;
        }

        public TextView getTvNum() {
            return tvNum;
        }

        public TextView getTvWeek() {
            return tvWeek;
        }

        public TextView getTvStationName() {
            return tvStationName;
        }

        public LinearLayout getLlVipTime() {
            return llVipTime;
        }
    }

}
