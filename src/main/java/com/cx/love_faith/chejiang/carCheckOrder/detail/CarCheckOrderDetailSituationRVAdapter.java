/*
 * Binds a JSON array of per-date counts to rows showing the month name, day of month, weekday name
 * and a used/total figure. Each row's date string is parsed by DateParse and read through a
 * Calendar to index the Params month and weekday tables. The used/total ratio picks the text
 * colour: red when full, dark orange above 80 percent, green otherwise.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.dateTool.DateParse;

import java.util.Calendar;
import java.util.Date;

public class CarCheckOrderDetailSituationRVAdapter extends RecyclerView.Adapter {
    //数据源
    public JSONArray ja;
    private Activity activity;
    //加载数据
    public CarCheckOrderDetailSituationRVAdapter(JSONArray array, Activity activity){
        this.ja = array;
        this.activity = activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the root layout parameters in the row XML are
        // not applied against the list.
        return new CarCheckOrderDetailSituationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_detial_situaction,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderDetailSituationViewHolder vh = (CarCheckOrderDetailSituationViewHolder)holder;
        // The "date" string must be in a form DateParse.parseStringToDate accepts, because its
        // result goes straight into the calendar.
        String strDate = o.getString("date");
        Date date = DateParse.parseStringToDate(strDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH runs from 0 to 11, so Params.strMonths is read with index 0 for January
        // and 11 for December.
        vh.getTvMonth().setText(Params.strMonths[cal.get(Calendar.MONTH)]);
        vh.getTvDay().setText(String.valueOf(cal.get(Calendar.DATE)));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives an index
        // from 0 to 6, with Sunday at 0.
        vh.getTvWeek().setText(Params.strWeeks[cal.get(Calendar.DAY_OF_WEEK)-1]);

        int hasCheckNum = o.getIntValue("hasCheckNum");
        int allCheckNum = o.getIntValue("allCheckNum");
        // Casting before the division keeps the fraction: 9 of 10 gives 0.9 rather than the
        // integer 0.
        double percent = (double)hasCheckNum/allCheckNum;
        String strNum = hasCheckNum+"/"+allCheckNum;
        vh.getTvNum().setText(strNum);
        // Every branch sets a colour, so recycled rows never keep an old one. For example, 10/10
        // gives 1 and red, and 9/10 gives 0.9 and dark orange. 8/10 gives exactly 0.8, which is
        // not above 0.8, so it shows green.
        if(percent==1){
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorRed));
        }else if(percent>0.8){
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }else {
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * Holds the four row views, looked up once per holder, so rebinding a recycled row only sets
     * text and colour.
     */
    public class CarCheckOrderDetailSituationViewHolder extends RecyclerView.ViewHolder{
        private TextView tvMonth;
        private TextView tvDay;
        private TextView tvWeek;
        private TextView tvNum;

        public CarCheckOrderDetailSituationViewHolder(View itemView) {
            super(itemView);
            tvMonth = (TextView) itemView.findViewById(R.id.carCheckOrderDetailSituationMonth);
            tvDay = (TextView) itemView.findViewById(R.id.carCheckOrderDetailSituationDay);
            tvWeek = (TextView) itemView.findViewById(R.id.carCheckOrderDetailSituationWeek);
            tvNum = (TextView) itemView.findViewById(R.id.carCheckOrderDetailSituationNum);
        }

        public TextView getTvMonth() {
            return tvMonth;
        }

        public TextView getTvDay() {
            return tvDay;
        }

        public TextView getTvWeek() {
            return tvWeek;
        }

        public TextView getTvNum() {
            return tvNum;
        }
    }

}
