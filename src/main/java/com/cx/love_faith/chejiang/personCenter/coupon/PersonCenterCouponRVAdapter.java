/*
 * Binds each coupon object in a JSON array to one list row. onBindViewHolder reads fixed keys for
 * price, kind, name, info and validity, colors the kind, and shows the use button only for gift
 * coupons. Each row keeps its own position as text; the use button reads that text back to find
 * its coupon and opens PersonCenterCouponUse with the coupon as a JSON string under
 * "couponDetail". getItemCount, the binding and the button all read the same ja array, and setJa
 * only swaps the reference.
 */
package com.cx.love_faith.chejiang.personCenter.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;

public class PersonCenterCouponRVAdapter extends RecyclerView.Adapter {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    /**
     * Positions passed in by the RecyclerView index straight into this array.
     */
    public JSONArray ja;

    public PersonCenterCouponRVAdapter(JSONArray ja, CxCommonActivity activity) {
        this.ja = ja;
        this.activity = activity;
        cxHttpTool=new CxHttpTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new PersonCenterCouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o=ja.getJSONObject(position);
        PersonCenterCouponViewHolder h=(PersonCenterCouponViewHolder) holder;

        // The position is stored as text because the button listener is created once per holder
        // and must find the row's current coupon. Recycled holders get the new position on each
        // bind; row 3, for example, shows "3".
        h.getTvIndex().setText(String.valueOf(position));
        h.getTvPrice().setText(o.getString("DATA_PRICE")+"元");
        h.getTvKind().setText(o.getString("DATA_KIND_SHOW"));

        // Only "cash" and "gift" are handled: cash rows get light blue with no use button, and
        // gift rows get orange with a visible button.
        String strKind=o.getString("DATA_KIND");
        if(strKind.equals("cash")){
            h.getTvKind().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            h.getBtnUse().setVisibility(View.GONE);
        }else if (strKind.equals("gift")){
            h.getTvKind().setTextColor(activity.getResources().getColor(R.color.colorOrange));
            h.getBtnUse().setVisibility(View.VISIBLE);
        }

        h.getTvName().setText(o.getString("DATA_NAME"));
        h.getTvInfo().setText(o.getString("DATA_INFO"));
        // This default is kept when DATA_VALIDITY is absent or null, because get returns null in
        // both cases.
        String strValidity="使用期限：无限期";
        if(o.get("DATA_VALIDITY")!=null){
            strValidity=o.getString("DATA_VALIDITY");
        }
        h.getTvValidity().setText(strValidity);
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * This is a non-static inner class, so the button listener can reach the adapter's ja and
     * activity.
     */
    public class PersonCenterCouponViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView tvIndex;
        private TextView tvPrice;
        private TextView tvKind;
        private TextView tvName;
        private TextView tvInfo;
        private TextView tvValidity;
        private Button btnUse;

        public PersonCenterCouponViewHolder(View root) {
            super(root);
            this.root=root;
            tvIndex=(TextView)root.findViewById(R.id.personCenterCouponIndex);
            tvPrice=(TextView)root.findViewById(R.id.personCenterCouponPrice);
            tvKind=(TextView)root.findViewById(R.id.personCenterCouponKind);
            tvName=(TextView)root.findViewById(R.id.personCenterCouponName);
            tvInfo=(TextView)root.findViewById(R.id.personCenterCouponInfo);
            tvValidity=(TextView)root.findViewById(R.id.personCenterCouponValidity);
            btnUse=(Button)root.findViewById(R.id.personCenterCouponUse);

            btnUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text set in onBindViewHolder turns back into an index, so "3" selects
                    // ja.getJSONObject(3).
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o=ja.getJSONObject(position);
                    Intent intent=new Intent(activity,PersonCenterCouponUse.class);
                    Bundle bundle=new Bundle();
                    // fastjson's toString turns the object into JSON text, which
                    // PersonCenterCouponUse parses back.
                    bundle.putString("couponDetail",o.toString());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public TextView getTvKind() {
            return tvKind;
        }

        public TextView getTvName() {
            return tvName;
        }

        public TextView getTvInfo() {
            return tvInfo;
        }

        public TextView getTvValidity() {
            return tvValidity;
        }

        public Button getBtnUse() {
            return btnUse;
        }
    }
}
