/*
 * Adapter for the brand detail list. Each JSON object in ja becomes one row showing its DATA_NAME
 * and a nested RecyclerView that lists the object's "models" array through
 * CarCheckOrderChooseCarAddCarSeriesRVAdapter. The activity given to the constructor is handed to
 * every nested adapter and used for the nested layout managers, so a tap in a nested list acts on
 * that activity.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class CarCheckOrderChooseCarAddCarBrandDetailRVAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount and onBindViewHolder read this array at call time. An array set through setJa
     * shows only once the RecyclerView is notified or rebinds.
     */
    public JSONArray ja;
    private Activity activity;

    public CarCheckOrderChooseCarAddCarBrandDetailRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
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
        CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder vh = new CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_car_add_car_brand_detail, null)
        );
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder vh = (CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder)holder;
        vh.getTvBrand().setText(o.getString("DATA_NAME"));
        // The row position is written as text. Rows of this adapter have no click handler, so
        // nothing here reads it back.
        vh.getTvIndex().setText(String.valueOf(position));
        JSONArray models = o.getJSONArray("models");
        // A new nested adapter is made at every bind, so a recycled holder shows the models of the
        // brand now at this position, not those of the brand it showed before.
        vh.getModelRv().setAdapter(new CarCheckOrderChooseCarAddCarSeriesRVAdapter(models, activity));
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView tvIndex;
        private TextView tvBrand;
        private RecyclerView modelRv;
        private View root;

        public CarCheckOrderChooseCarAddCarBrandDetailRVAdapterViewHolder(View root) {
            super(root);
            this.root = root;
            tvIndex = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarBrandDetailIndex);
            tvBrand = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarBrandDetail);
            modelRv = (RecyclerView)root.findViewById(R.id.carCheckOrderChooseCarAddCarModelRV);
            // Each holder needs its own LinearLayoutManager, because one layout manager cannot
            // serve two RecyclerViews.
            modelRv.setLayoutManager(new LinearLayoutManager(activity));
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvBrand() {
            return tvBrand;
        }

        public RecyclerView getModelRv() {
            return modelRv;
        }
    }
}
