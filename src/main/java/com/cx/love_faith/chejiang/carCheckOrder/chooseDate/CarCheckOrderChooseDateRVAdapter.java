/*
 * Binds each day in the server's list into a row showing month, day, weekday and station name. The
 * row also shows a booked/total count coloured by how full the day is, and, when isSetTime is "1",
 * a spinner of that day's vipTimes. Selection state lives in the JSON objects themselves: a tap
 * sets choose on one object, clears it on the rest, and then rebinds every row so the backgrounds
 * follow those flags. The picked date and time are written into the shared Bundle and echoed in
 * tvShow, and that is how the hosting activity learns the choice.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseDate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.StringTool;
import com.cx.love_faith.chejiang.tool.dateTool.DateParse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarCheckOrderChooseDateRVAdapter extends RecyclerView.Adapter {
    public JSONArray ja;
    private Activity activity;
    private Bundle bundle;
    private TextView tvShow;
    private String strStationName;
    /**
     * This value is read once from the bundle and compared with "1" in bind and in both listeners.
     * The bundle must therefore hold isSetTime, or those calls fail.
     */
    private String strIsSetTime;

    public CarCheckOrderChooseDateRVAdapter(JSONArray ja, Activity activity, TextView tvShow, Bundle bundle) {
        this.ja = ja;
        this.activity = activity;
        this.tvShow = tvShow;
        this.bundle = bundle;
        strStationName = bundle.getString("stationName");
        strIsSetTime = bundle.getString("isSetTime");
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
        return new CarCheckOrderChooseDateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_date, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderChooseDateViewHolder vh = (CarCheckOrderChooseDateViewHolder) holder;
        // The position is stored as text in this view, and both listeners parse it back. They are
        // created once per holder, so they cannot capture the bound position.
        vh.getTvIndex().setText(String.valueOf(position));
        // Unavailable days are grey whatever their choose flag says, and available days are light
        // blue only when choose is true. canChoose must be present on every day, and choose on
        // every available day, or unboxing fails.
        boolean canChoose = o.getBoolean("canChoose");
        if (canChoose) {
            boolean choose = o.getBoolean("choose");
            if (choose) {
                vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorLightLightBlue));
            } else {
                vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            }
        } else {
            vh.getRoot().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey));
        }

        String strDate = o.getString("date");
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateParse.parseStringToDate(strDate));
        // Calendar.MONTH runs from 0 to 11, so strMonths is indexed directly. DAY_OF_WEEK runs
        // from 1 for Sunday to 7 for Saturday, hence the minus one further down: a Sunday reads
        // strWeeks[0].
        vh.getTvMonth().setText(Params.strMonths[cal.get(Calendar.MONTH)]);
        vh.getTvDay().setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        int hasCheckNum = o.getIntValue("hasCheckNum");
        int allCheckNum = o.getIntValue("allCheckNum");
        // With 45 of 50 booked the ratio is 0.9 and the count turns orange, while 50 of 50 gives
        // exactly 1 and red. Exactly 0.8 is not above 0.8, so it stays green. A total of zero
        // gives NaN for 0/0, which fails both tests and shows green, or Infinity for a positive
        // count, which shows orange.
        double percent = (double) hasCheckNum/(double) allCheckNum;
        String strNum = hasCheckNum + "/" + allCheckNum;
        vh.getTvNum().setText(strNum);
        if (percent == 1) {
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorRed));
        } else if (percent > 0.8) {
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        } else {
            vh.getTvNum().setTextColor(activity.getResources().getColor(R.color.colorGreen));
        }
        vh.getTvWeek().setText(Params.strWeeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);
        vh.getTvStationName().setText(strStationName);
        if (strIsSetTime.equals("1")) {
            Spinner spinner = vh.getSpinnerTime();
            List<String> timeList = new ArrayList<>();
            // Each vipTimes element adds its time string in array order, so spinner positions
            // match indexes into vipTimes.
            JSONArray timeArray =o.getJSONArray("vipTimes");
            for (int i = 0; i < timeArray.size(); i++) {
                JSONObject timeO = timeArray.getJSONObject(i);
                String strTime = timeO.getString("time");
                timeList.add(strTime);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, timeList);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spinner.setAdapter(adapter);
            spinner.setVisibility(View.VISIBLE);
            // A position saved by the spinner listener restores the slot when the row is rebound
            // or recycled; otherwise the first slot is used.
            int vipTimePosition = 0;
            if (o.get("vipTimePosition") != null) {
                vipTimePosition = o.getIntValue("vipTimePosition");
            }
            spinner.setSelection(vipTimePosition, true);
        } else {
            vh.getLlVipTime().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * Holds one row's views and installs its listeners once. Both listeners find their JSON object
     * through tvIndex, so they act on whatever position was last bound to this holder.
     */
    public class CarCheckOrderChooseDateViewHolder extends  RecyclerView.ViewHolder {
        private TextView tvIndex;
        private View root;
        private TextView tvMonth;
        private TextView tvDay;
        private TextView tvNum;
        private TextView tvWeek;
        private TextView tvStationName;
        private Spinner spinnerTime;
        private LinearLayout llVipTime;

        public CarCheckOrderChooseDateViewHolder(View root) {
            super(root);
            this.root = root;
            tvIndex =(TextView) root.findViewById(R.id.carCheckOrderChooseDateIndex);
            tvMonth = (TextView) root.findViewById(R.id.carCheckOrderChooseDateMonth);
            tvDay = (TextView) root.findViewById(R.id.carCheckOrderChooseDateDay);
            tvNum = (TextView) root.findViewById(R.id.carCheckOrderChooseDateNum);
            tvWeek = (TextView) root.findViewById(R.id.carCheckOrderChooseDateWeek);
            tvStationName = (TextView) root.findViewById(R.id.carCheckOrderChooseDateStationName);
            spinnerTime = (Spinner) root.findViewById(R.id.carCheckOrderChooseDateVipTime);
            llVipTime = (LinearLayout) root.findViewById(R.id.carCheckOrderChooseDateVipTimeLL);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = StringTool.parseCharSeqToInt(tvIndex.getText());
                    // A grey date, or one without a time slot when slots are shown, is not taken.
                    if (!ja.getJSONObject(index).getBoolean("canChoose") || (strIsSetTime.equals("1") && spinnerTime.getSelectedItem() == null)) {
                        return;
                    }
                    // Clearing every flag first leaves exactly one day marked as chosen.
                    for (int i = 0; i < ja.size(); i++) {
                        JSONObject o = ja.getJSONObject(i);
                        o.put("choose", false);
                    }
                    JSONObject o = ja.getJSONObject(index);
                    o.put("choose", true);
                    notifyDataSetChanged();
                    //刷新所有view的背景
                    String strDate = o.getString("date");
                    // The bare date goes into the bundle. When slots are on, the time goes in
                    // separately under vipTime and is joined to the date only for display.
                    bundle.putString("chooseDate", strDate);
                    //设置显示内容
                    if (strIsSetTime.equals("1")) {
                        String strTime = spinnerTime.getSelectedItem().toString();
                        strDate = strDate + " " + strTime;
                        bundle.putString("vipTime", strTime);
                    }
                    tvShow.setText("时间：" + strDate);
                }
            });
            spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This fires for any row's spinner, chosen or not. The position is always
                    // saved on that day's object, but the bundle and tvShow change only for the
                    // chosen day, which keeps them in step when the slot is changed after tapping.
                    String strTime = spinnerTime.getSelectedItem().toString();
                    int index = StringTool.parseCharSeqToInt(tvIndex.getText());
                    JSONObject o = ja.getJSONObject(index);
                    o.put("vipTimePosition", position);
                    if (o.getBoolean("choose")) {
                        bundle.putString("vipTime", strTime);
                        String strDate = o.getString("date");
                        tvShow.setText("时间：" + strDate + " "+ strTime);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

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

        public Spinner getSpinnerTime() {
            return spinnerTime;
        }

        public LinearLayout getLlVipTime() {
            return llVipTime;
        }
    }
}
