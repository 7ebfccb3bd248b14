/*
 * Adapts a fastjson JSONArray to a RecyclerView, with one row per array element. Each row is
 * inflated from the address item layout and wrapped in a holder that keeps its root view.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class PersonCenterInfoAddressRVAdapter extends RecyclerView.Adapter{
    /**
     * Public and replaceable through setJa; getItemCount reads its size on every layout pass, so
     * it must not be null.
     */
    public JSONArray ja;
    private Activity activity;

    public PersonCenterInfoAddressRVAdapter(JSONArray ja, Activity activity){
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
        // Inflated with a null parent, so the row root's layout_width and layout_height are not
        // resolved against the RecyclerView.
        return new PersonCenterInfoAddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_info_address,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into ja, which matches the count reported by getItemCount.
        JSONObject data = ja.getJSONObject(position);

        PersonCenterInfoAddressViewHolder holder1 = (PersonCenterInfoAddressViewHolder) holder;


    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * An inner, non-static class, so each holder also keeps a reference to its adapter instance.
     */
    public class PersonCenterInfoAddressViewHolder extends RecyclerView.ViewHolder{
        private View root;

        public PersonCenterInfoAddressViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        public View getRoot() {
            return root;
        }
    }
}
