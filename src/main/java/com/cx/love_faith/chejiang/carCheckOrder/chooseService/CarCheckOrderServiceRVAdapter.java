/*
 * Binds each service JSON object to a row showing its name styled by BASE_TYPE, sale and original
 * prices, detail text and a selected or unselected icon, and toggles the row's "choose" flag on
 * tap. The flags are written into the same JSONArray the adapter was given, which the activity
 * reads back through getJa. That array is therefore the only record of the selection. Each row
 * stores its position as text in tvIndex, and the click handler parses it back to find its object.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseService;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.StringTool;

public class CarCheckOrderServiceRVAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The array is both the data source and the selection store; edits to its objects appear on
     * the next rebind.
     */
    public JSONArray ja;

    public CarCheckOrderServiceRVAdapter(JSONArray ja, Activity activity){
        this.ja=ja;
        this.activity=activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    /**
     * Swapping the array does not notify the RecyclerView, so rows change only when they are next
     * bound.
     */
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_car_check_order_service, null);
        CarCheckOrderServiceViewHolder viewHolder=new CarCheckOrderServiceViewHolder(root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        JSONObject o=ja.getJSONObject(i);
        CarCheckOrderServiceViewHolder cvh=(CarCheckOrderServiceViewHolder)viewHolder;

        // The position is written into a view so the click handler, which holds no position of its
        // own, can recover it; for example, the third row holds "2".
        cvh.getTvIndex().setText(String.valueOf(i));

        String type=o.getString("BASE_TYPE");
        TextView tvName=cvh.getTvName();
        // Only "setTime" and "custom" get their own styling; other types get back what the layout
        // gives, as a recycled row may carry another type's.
        if(type.equals("setTime")){
            tvName.setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
            tvName.setBackground(activity.getResources().getDrawable(R.drawable.diamond_card_bg));
        }else if(type.equals("custom")){
            tvName.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            tvName.setBackground(activity.getResources().getDrawable(R.drawable.silver_card_bg));
        }else{
            tvName.setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
            tvName.setBackground(null);
        }
        tvName.setText(o.getString("BASE_NAME"));

        cvh.getTvPrice().setText(o.getString("BASE_SALE_PRICE")+"元");
        cvh.getTvOriginPrice().setText("原价:"+o.getString("BASE_PRICE")+"元");

        // Only a BASE_SALE of exactly 10 hides the sale marker; any other value, including the 0
        // that getDoubleValue gives for a missing key, shows it.
        if(o.getDoubleValue("BASE_SALE")==10){
            cvh.getFlSale().setVisibility(View.GONE);
        }else{
            cvh.getFlSale().setVisibility(View.VISIBLE);
        }

        cvh.getTvDetail().setText(o.getString("BASE_DETAIL"));

        // Both branches set a drawable, so a recycled row never keeps the previous row's icon.
        boolean choose=o.getBoolean("choose");
        if(choose){
            cvh.getIvChoose().setImageDrawable(activity.getResources().getDrawable(R.drawable.selected));
        }else{
            cvh.getIvChoose().setImageDrawable(activity.getResources().getDrawable(R.drawable.select_no));
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * An inner, non-static class so its click handler can reach the adapter's ja and
     * notifyDataSetChanged.
     */
    public class CarCheckOrderServiceViewHolder extends RecyclerView.ViewHolder{

        private View root;
        private TextView tvIndex;
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvOriginPrice;
        private FrameLayout flSale;
        private TextView tvDetail;
        private ImageView ivChoose;

        public CarCheckOrderServiceViewHolder(View v){
            super(v);
            this.root=v;
            tvIndex=v.findViewById(R.id.carCheckOrderServiceIndex);
            tvName=v.findViewById(R.id.carCHeckOrderServiceName);
            tvPrice=v.findViewById(R.id.carCheckOrderServicePrice);
            tvOriginPrice=v.findViewById(R.id.carCheckOrderServiceOriginPrice);
            flSale=v.findViewById(R.id.carCheckOrderServiceSale);
            tvDetail=v.findViewById(R.id.carCheckOrderServiceDetail);
            ivChoose=v.findViewById(R.id.carCheckOrderServiceChoose);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the position bound in onBindViewHolder. The list is never
                    // reordered here, so that position still matches the array index.
                    int index=StringTool.parseCharSeqToInt(tvIndex.getText());
                    JSONObject o=ja.getJSONObject(index);
                    boolean choose=o.getBoolean("choose");
                    // Flips the flag in place in the shared array, where the activity's approve
                    // handler will read it.
                    if(!choose) choose=true; else choose=false;
                    o.put("choose",choose);

                    // Rebinds every row so the tapped row's icon switches between selected and
                    // select_no.
                    notifyDataSetChanged();

                    for(int i=0;i<ja.size();i++){
                        boolean b=ja.getJSONObject(i).getBoolean("choose");
                        if(b){
                            break;
                        }
                    }
                }
            });
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvName() {
            return tvName;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public TextView getTvOriginPrice() {
            return tvOriginPrice;
        }

        public FrameLayout getFlSale() {
            return flSale;
        }

        public TextView getTvDetail() {
            return tvDetail;
        }

        public ImageView getIvChoose() {
            return ivChoose;
        }
    }
}
