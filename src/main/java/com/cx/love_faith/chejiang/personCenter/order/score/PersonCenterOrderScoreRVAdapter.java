/*
 * Adapter that turns each element of a JSON array into one row inflated from the order-score
 * layout. The row count follows the array's size, and each bind fetches the element at the row's
 * position. The holder keeps only the row's root view.
 */
package com.cx.love_faith.chejiang.personCenter.order.score;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

/**
 * 個人中心-我的订单-评分-列表适配器
 * */
public class PersonCenterOrderScoreRVAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Public and replaceable through setJa; neither path notifies the RecyclerView, so whoever
     * swaps the array has to ask the list to refresh.
     */
    public JSONArray ja;


    public PersonCenterOrderScoreRVAdapter(JSONArray ja, Activity activity) {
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
        // The holder wraps the freshly inflated row as its root view.
        return new PersonCenterOrderScoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_order_score, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);

        PersonCenterOrderScoreViewHolder personHolder = (PersonCenterOrderScoreViewHolder)holder;

    }

    @Override
    public int getItemCount() {
        // The array must not be null, because the list asks for this count as soon as the adapter
        // is attached.
        return ja.size();
    }

    public class PersonCenterOrderScoreViewHolder extends RecyclerView.ViewHolder {

        private View root;

        public PersonCenterOrderScoreViewHolder(View itemView) {
            super(itemView);

            root = itemView;
        }


        public View getRoot() {
            return root;
        }


    }
}
