/*
 * Turns a JSONArray of check records into rows of four text views: order time, a green or red
 * pass/fail label, appointment date and time, and station name. onCreateViewHolder inflates a row
 * and its holder looks up the four views once; onBindViewHolder fills them from the object at the
 * same index; getItemCount reports the array size.
 */
package com.cx.love_faith.chejiang.personCenter.myCar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class PersonCenterMyCarCheckRecordRVAdapter extends RecyclerView.Adapter{
    /**
     * Readable and replaceable directly or through the getter and setter; neither path notifies
     * the RecyclerView, so whoever swaps the array must call a notify method.
     */
    public JSONArray ja;
    /**
     * Used only to resolve the green and red color resources while binding.
     */
    private Activity activity;

    public PersonCenterMyCarCheckRecordRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    /**
     * Caches the row's views once per inflation, so binding a recycled row does not repeat
     * findViewById.
     */
    public class PersonCenterMyCarCheckRecordViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView tvCreateTime, tvResult, tvAppointTime, tvStationName;

        public PersonCenterMyCarCheckRecordViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            tvCreateTime = (TextView) itemView.findViewById(R.id.personCenterMyCarCheckRecordCreateTime);
            tvResult = (TextView) itemView.findViewById(R.id.personCenterMyCarCheckRecordResult);
            tvAppointTime = (TextView) itemView.findViewById(R.id.personCenterMyCarCheckRecordAppointTime);
            tvStationName = (TextView) itemView.findViewById(R.id.personCenterMyCarCheckRecordStationName);
        }

        public TextView getTvCreateTime() {
            return tvCreateTime;
        }

        public TextView getTvResult() {
            return tvResult;
        }

        public TextView getTvAppointTime() {
            return tvAppointTime;
        }

        public TextView getTvStationName() {
            return tvStationName;
        }

        public View getRoot() {
            return root;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives the row its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_my_car_check_record, parent, false);
        RecyclerView.ViewHolder holder = new PersonCenterMyCarCheckRecordViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject itemO = ja.getJSONObject(position);
        // The cast holds because onCreateViewHolder creates only this holder type.
        PersonCenterMyCarCheckRecordViewHolder mHolder = (PersonCenterMyCarCheckRecordViewHolder) holder;
        mHolder.getTvCreateTime().setText("订单时间：" + itemO.getString("BASE_CREATE_TIME"));
        // Only the exact string "pass" counts as passed, so "PASS" or any other value shows as
        // failed; both branches set text and color because a recycled row keeps its old color
        // otherwise.
        if (itemO.getString("BASE_INSPECTION_RESULT").equals("pass")) {
            mHolder.getTvResult().setText("车检通过");
            mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorGreen));
        }else {
            mHolder.getTvResult().setText("车检未通过");
            mHolder.getTvResult().setTextColor(activity.getResources().getColor(R.color.colorRed));
        }
        // Date and time are joined with one space, so date D and time T give "车检时间：D T".
        mHolder.getTvAppointTime().setText("车检时间：" + itemO.getString("BASE_APPOINTMENT_DATE") + " " + itemO.getString("BASE_APPOINTMENT_TIME"));
        mHolder.getTvStationName().setText(itemO.getString("DATA_STATION_NAME"));
    }

    @Override
    public int getItemCount() {
        // The row count follows the array, so it must stay in step with the array the rows bind
        // from.
        return ja.size();
    }
}
