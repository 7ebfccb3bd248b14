/*
 * Adapter for the model list. Each row shows an item's DATA_NAME and image and keeps its position
 * as text. A tap opens no new screen. It packs the item's DATA_INSPECTION_NAME and key into an
 * Intent, sets that as the result of the constructor's activity with
 * ask_for_add_car_type_response, and finishes that activity. The choice then returns through each
 * caller's onActivityResult.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class CarCheckOrderChooseCarAddCarSeriesRVAdapter extends RecyclerView.Adapter {

    public JSONArray ja;
    private Activity activity;
    private GlideTool glideTool;

    public CarCheckOrderChooseCarAddCarSeriesRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
        glideTool = new GlideTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder vh = new CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_car_add_car_series, null)
        );
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder vh = (CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder)holder;
        // Position stored as text for the click listener. For example, row 0 holds "0", and a tap
        // there returns the first item of ja.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvSeries().setText(o.getString("DATA_NAME"));
        // Prefix plus the item's DATA_100PX_WIDTH_IMAGE, built the same way as in the brand
        // adapter.
        String url = "http://www.vehicle-files.example/files/" + o.getString("DATA_100PX_WIDTH_IMAGE");
        glideTool.loadUrlImage(url, vh.getIvModelImage());
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView tvIndex;
        private TextView tvSeries;
        private ImageView ivModelImage;
        private View root;

        public CarCheckOrderChooseCarAddCarSeriesRVAdapterViewHolder(View root) {
            super(root);
            this.root = root;
            tvIndex = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarSeriesIndex);
            tvSeries = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarSeries);
            ivModelImage = (ImageView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarSeriesImage);

            // 初始化
            root.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The parsed position must be a valid index into ja; text that is not
                            // a number, or an index out of range, throws here.
                            int index = Integer.parseInt(String.valueOf(tvIndex.getText()));
                            JSONObject o = ja.getJSONObject(index);
                            // 将数据传回
                            Intent intent = new Intent(activity, CarCheckOrderChooseCarAddCarBrandDetail.class);
                            // The Intent only carries the chosen values back, because setResult
                            // does not start the component it names. The caller gets
                            // DATA_INSPECTION_NAME and key as extras.
                            Bundle bundle = new Bundle();
                            bundle.putString("DATA_INSPECTION_NAME", o.getString("DATA_INSPECTION_NAME"));
                            /* node */
                            bundle.putString("key", o.getString("key"));
                            intent.putExtras(bundle);
                            // ask_for_add_car_type_response is the code the onActivityResult
                            // handlers compare against, so a different code would stop the choice
                            // at the first caller. finish must follow setResult for the result to
                            // be delivered.
                            activity.setResult(ReqAndResParam.ask_for_add_car_type_response, intent);
                            activity.finish();
                        }
                    }
            );
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvSeries() {
            return tvSeries;
        }

        public ImageView getIvModelImage() {
            return ivModelImage;
        }
    }
}
