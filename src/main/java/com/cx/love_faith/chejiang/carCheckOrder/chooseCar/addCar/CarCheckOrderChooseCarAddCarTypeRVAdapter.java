/*
 * Shows a two-level list. Each element of the JSON array becomes a row whose title is its
 * DATA_NAME and whose body is a nested vertical list. That nested list is built from the element's
 * children array by CarCheckOrderChooseCarAddCarBrandRVAdapter. The outer adapter only reads the
 * array, and the activity is handed down to each nested adapter and to each nested layout manager.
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

public class CarCheckOrderChooseCarAddCarTypeRVAdapter extends RecyclerView.Adapter {
    /**
     * These are the outer rows, one per element, and each element needs a DATA_NAME string and a
     * children array. Replacing the array through setJa does not notify the RecyclerView, so the
     * caller must ask for a refresh itself.
     */
    public JSONArray ja;
    private Activity activity;

    public CarCheckOrderChooseCarAddCarTypeRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarCheckOrderChooseCarAddCarTypeRVAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_car_add_car_type, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderChooseCarAddCarTypeRVAdapterViewHolder vh = (CarCheckOrderChooseCarAddCarTypeRVAdapterViewHolder) holder;
        vh.getTvIndex().setText(o.getString("DATA_NAME"));
        final JSONArray brands = o.getJSONArray("children");
        // A fresh brand adapter is attached on every bind, so a recycled row shows the children of
        // its new position rather than its old one.
        vh.getRv().setAdapter(new CarCheckOrderChooseCarAddCarBrandRVAdapter(brands, activity));
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class CarCheckOrderChooseCarAddCarTypeRVAdapterViewHolder extends  RecyclerView.ViewHolder {
        private TextView tvIndex;
        private View root;
        private RecyclerView rv;

        public CarCheckOrderChooseCarAddCarTypeRVAdapterViewHolder(View root) {
            super(root);
            this.root = root;
            tvIndex =(TextView) root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarType);
            rv = (RecyclerView) root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarTypeRV);
            // The layout manager is set once per holder, because rows are reused and
            // onBindViewHolder only swaps the nested adapter.
            rv.setLayoutManager(new LinearLayoutManager(activity));
        }
        public TextView getTvIndex() {
            return tvIndex;
        }

        public RecyclerView getRv() {
            return rv;
        }
    }
}
