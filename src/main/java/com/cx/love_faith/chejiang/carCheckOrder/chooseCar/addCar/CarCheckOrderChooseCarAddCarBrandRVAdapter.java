/*
 * Adapter for a list of car brands. Each row shows the item's DATA_NAME and an image loaded
 * through GlideTool, and keeps its position as text in a TextView. A tap reads that position back,
 * takes the item's DATA_NAME and key, and starts CarCheckOrderChooseCarAddCarBrandDetail for a
 * result with ask_for_add_car_type_request. The activity given to the constructor is therefore the
 * one whose onActivityResult receives the chosen model.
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

public class CarCheckOrderChooseCarAddCarBrandRVAdapter extends RecyclerView.Adapter {

    public JSONArray ja;
    private Activity activity;
    private GlideTool glideTool;

    public CarCheckOrderChooseCarAddCarBrandRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
        // One GlideTool per adapter, built on the same activity, serves the image load of every
        // row.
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
        CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder vh = new CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_car_add_car_brand, null)
        );
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder vh = (CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder)holder;
        // The position text links binding to clicking. For position 3 the row holds "3", and the
        // click listener parses it to fetch ja.getJSONObject(3).
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvBrand().setText(o.getString("DATA_NAME"));
        // The image address is a fixed files prefix followed by the item's DATA_100PX_WIDTH_IMAGE
        // value.
        String url = "http://www.vehicle-files.example/files/" + o.getString("DATA_100PX_WIDTH_IMAGE");
        glideTool.loadUrlImage(url, vh.getIvCarImage());
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView tvIndex;
        private TextView tvBrand;
        private ImageView ivCarImage;
        private View root;

        public CarCheckOrderChooseCarAddCarBrandRVAdapterViewHolder(View root) {
            super(root);
            this.root = root;
            tvIndex = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarBrandIndex);
            tvBrand = (TextView)root.findViewById(R.id.rv_carCheckOrderChooseCarAddCarBrand);
            ivCarImage = (ImageView)root.findViewById(R.id.carCheckOrderChooseCarAddCarTypeImage);

            // 初始化
            root.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // tvIndex must hold a decimal integer within ja's range, or parseInt
                            // or getJSONObject throws.
                            int index = Integer.parseInt(String.valueOf(tvIndex.getText()));
                            JSONObject o = ja.getJSONObject(index);
                            Intent intent = new Intent(activity, CarCheckOrderChooseCarAddCarBrandDetail.class);
                            Bundle bundle = new Bundle();
                            // The detail screen shows brandName as its title and sends key as the
                            // node of its own request.
                            bundle.putString("brandName", o.getString("DATA_NAME"));
                            /* node */
                            bundle.putString("key", o.getString("key"));
                            intent.putExtras(bundle);
                            // The request code must be ask_for_add_car_type_request, because the
                            // onActivityResult handlers in CarCheckOrderChooseCarAddCarType and
                            // CarCheckOrderChooseCarAddCarBrandDetail forward only that code.
                            activity.startActivityForResult(intent, ReqAndResParam.ask_for_add_car_type_request);
                        }
                    }
            );
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvBrand() {
            return tvBrand;
        }

        public ImageView getIvCarImage() {
            return ivCarImage;
        }
    }
}
