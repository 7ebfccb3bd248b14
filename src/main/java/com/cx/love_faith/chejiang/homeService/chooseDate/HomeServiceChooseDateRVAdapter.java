/*
 * Renders one row per day from a JSON array whose objects carry date, canChoose, choose,
 * hasCheckNum and allCheckNum, and records the user's pick. Selection state lives in the JSON
 * objects themselves: a row click clears every choose flag, sets its own and repaints the list.
 * The chosen date goes into the Bundle shared with the activity and into the activity's summary
 * TextView. Binding also locks days whose bookings are full by flipping canChoose to false in the
 * same objects the click handler checks.
 */
package com.cx.love_faith.chejiang.homeService.chooseDate;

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

public class HomeServiceChooseDateRVAdapter extends RecyclerView.Adapter {
    public JSONArray ja;
    private Activity activity;
    private TextView tvShow;
    /**
     * This is the same Bundle object the activity holds; writing chooseDate here is how the
     * selection reaches the confirm button.
     */
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    private String strStationName;

    public HomeServiceChooseDateRVAdapter(JSONArray ja, Activity activity,TextView tvShow,Bundle bundle){
        this.ja=ja;
        this.activity=activity;
        this.tvShow=tvShow;
        this.bundle=bundle;
        this.strStationName=bundle.getString("stationName");
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the row root's layout parameters from XML are not
        // applied.
        return new HomeServiceChooseDateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_date,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o=ja.getJSONObject(position);
        HomeServiceChooseDateViewHolder vh= (HomeServiceChooseDateViewHolder) holder;
        // The position is written into a view so the click listener can find its JSON object; the
        // index view thus doubles as the row's key.
        vh.getTvIndex().setText(String.valueOf(position));

        boolean canChoose=o.getBoolean("canChoose");
        // Selectable days are light blue when chosen and white otherwise; unselectable days are
        // dark grey.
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

        String strDate=o.getString("date");
        Calendar cal=Calendar.getInstance();
        cal.setTime(DateParse.parseStringToDate(strDate));
        // Calendar.MONTH is zero-based, so January reads strMonths[0].
        vh.getTvMonth().setText(Params.strMonths[cal.get(Calendar.MONTH)]);
        vh.getTvDay().setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        // fastjson's getIntValue yields 0 for a missing key. For example, 9/10 gives 0.9 and shows
        // orange; 8/10 gives exactly 0.8, which is not above 0.8, so it shows green; 10/10 locks
        // the day. With allCheckNum 0, 0/0 is NaN and falls through to green, while 3/0 is
        // infinity and shows orange.
        int hasCheckNum=o.getIntValue("hasCheckNum");
        int allCheckNum=o.getIntValue("allCheckNum");
        double percent=(double)hasCheckNum/allCheckNum;
        String strNum=hasCheckNum+"/"+allCheckNum;
        vh.getTvNum().setText(strNum);
        if(percent==1.0){
            // Locking happens after the background was chosen, so a full day is turned grey here
            // as well. From then on, the click handler rejects it.
            o.put("canChoose",false);
            vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey));
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorRed));
        }else  if(percent>0.8){
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }else{
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorGreen));
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to strWeeks[0].
        vh.getTvWeek().setText(Params.strWeeks[cal.get(Calendar.DAY_OF_WEEK)-1]);

        vh.getTvStationName().setText(strStationName);

        LinearLayout ll=vh.getLlVipTime();
        // The VIP time block is hidden on every row in this screen.
        ll.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class HomeServiceChooseDateViewHolder extends RecyclerView.ViewHolder{

        private View root;
        private TextView tvIndex;
        private TextView tvMonth;
        private TextView tvDay;
        private TextView tvNum;
        private TextView tvWeek;
        private TextView tvStationName;
        private LinearLayout llVipTime;


        public HomeServiceChooseDateViewHolder(View root) {
            super(root);
            this.root=root;
            tvIndex= (TextView) root.findViewById(R.id.carCheckOrderChooseDateIndex);
            tvMonth= (TextView) root.findViewById(R.id.carCheckOrderChooseDateMonth);
            tvDay= (TextView) root.findViewById(R.id.carCheckOrderChooseDateDay);
            tvNum= (TextView) root.findViewById(R.id.carCheckOrderChooseDateNum);
            tvWeek= (TextView) root.findViewById(R.id.carCheckOrderChooseDateWeek);
            tvStationName= (TextView) root.findViewById(R.id.carCheckOrderChooseDateStationName);
            llVipTime= (LinearLayout) root.findViewById(R.id.carCheckOrderChooseDateVipTimeLL);


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recovers the row's array index from the text set in onBindViewHolder.
                    int index=StringTool.parseCharSeqToInt(tvIndex.getText());
                    JSONObject data=ja.getJSONObject(index);
                    // Unselectable rows, including ones locked as full during binding, ignore the
                    // click and keep any earlier choice.
                    if(data.getBoolean("canChoose")){
                        // Clearing every flag first keeps at most one chosen day;
                        // notifyDataSetChanged then rebinds all rows so the old highlight turns
                        // white.
                        for(int i=0;i<ja.size();i++){
                            JSONObject o=ja.getJSONObject(i);
                            o.put("choose",false);
                        }
                        data.put("choose",true);
                        notifyDataSetChanged();
                        String strDate=data.getString("date");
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
