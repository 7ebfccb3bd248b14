/*
 * Binds a JSON array of service entries to list rows. Each row shows the name, the sale price and
 * the original price with the 元 suffix, a sale badge and a detail text. The view holder looks up
 * the five row views once so that binding only sets their text and visibility. The array in ja is
 * read by index in onBindViewHolder and by size in getItemCount.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class CarCheckOrderDetailVIPRVAdapter extends RecyclerView.Adapter {
    public JSONArray ja;
    private Activity activity;

    public CarCheckOrderDetailVIPRVAdapter(JSONArray ja, Activity activity) {
        this.ja = ja;
        this.activity = activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    /**
     * Only swaps the array reference; the RecyclerView learns of the change only when the caller
     * notifies the adapter.
     */
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null root, so the layout_ attributes on the row's root are
        // not resolved against the RecyclerView.
        return new CarCheckOrderDetailVIPViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_detail_vip, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into ja, so the order of rows follows the order of the
        // server's array.
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderDetailVIPViewHolder vh = (CarCheckOrderDetailVIPViewHolder) holder;
        vh.getTvName().setText(o.getString("BASE_NAME"));
        // getString returns null for a missing key, which concatenates as the text null before 元.
        vh.getTvPrice().setText(o.getString("BASE_SALE_PRICE") + "元");
        vh.getTvOriginPrice().setText("原价:" + o.getString("BASE_PRICE") + "元");
        // The badge is hidden only when BASE_SALE is exactly 10; for example 8.5 shows it, and a
        // missing key reads as 0 through getDoubleValue and also shows it.
        if (o.getDoubleValue("BASE_SALE") == 10) {
            vh.getFlSale().setVisibility(View.GONE);
        } else {
            vh.getFlSale().setVisibility(View.VISIBLE);
        }
        vh.getTvDetail().setText(o.getString("BASE_DETAIL"));
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * An inner (non-static) class, so each holder keeps a reference to the adapter that created
     * it.
     */
    public class CarCheckOrderDetailVIPViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvOriginPrice;
        private FrameLayout flSale;
        private TextView tvDetail;

        public CarCheckOrderDetailVIPViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.carCheckOrderDetailVipName);
            tvPrice = (TextView) itemView.findViewById(R.id.carCheckOrderDetailVipPrice);
            tvOriginPrice = (TextView) itemView.findViewById(R.id.carCheckOrderDetailVipOriginPrice);
            flSale = (FrameLayout) itemView.findViewById(R.id.carCheckOrderDetailVipSale);
            tvDetail = (TextView) itemView.findViewById(R.id.carCheckOrderDetailVipDetail);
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

        public TextView getTvDetail() {
            return tvDetail;
        }

        public FrameLayout getFlSale() {
            return flSale;
        }
    }
}
