/*
 * Renders a JSON array of coupons and keeps each coupon's selection state inside the same JSON
 * objects. Every object carries "choose" and "canChoose" flags. The click handler rewrites them,
 * onBindViewHolder turns them into row colours, and the activity reads them back through getJa.
 * With useOverlay set, several coupons may be chosen as long as their summed DATA_USE_THRESHOLD
 * does not exceed servicePrice; without it, choosing one clears the others. After each click on a
 * selectable row, the header total is recomputed. The unchosen coupons are then marked selectable
 * only if the remaining price covers their threshold.
 */
package com.cx.love_faith.chejiang.carCheckOrder.ensureOrder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;

public class CarCheckOrderEnsurePayCouponRVAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the activity and mutated in place. Every object needs boolean "choose" and
     * "canChoose" entries, plus numeric DATA_PRICE and DATA_USE_THRESHOLD.
     */
    public JSONArray ja;

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private TextView tvAllSave;         //顶部总共可优惠金额
    private boolean useOverlay;         //true可叠加，false只能使用一个优惠券
    /**
     * Budget against which the chosen coupons' thresholds are summed. It comes from the activity's
     * "servicePrice" extra.
     */
    private float servicePrice;         //增值服务价格

    public CarCheckOrderEnsurePayCouponRVAdapter(JSONArray ja, CxCommonActivity activity,boolean useOverlay,TextView tvAllSave,float servicePrice) {
        this.ja = ja;
        this.activity = activity;
        this.cxHttpTool = new CxHttpTool(activity);
        this.useOverlay = useOverlay;
        this.tvAllSave = tvAllSave;
        this.servicePrice = servicePrice;
    }

    public JSONArray getJa() {
        return ja;
    }
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the personal-centre coupon row layout, which is why the view ids are prefixed
        // personCenterCoupon.
        return new CarCheckOrderEnsurePayCouponRVAdapter.CarCheckOrderEnsurePayCouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderEnsurePayCouponRVAdapter.CarCheckOrderEnsurePayCouponViewHolder vh = (CarCheckOrderEnsurePayCouponRVAdapter.CarCheckOrderEnsurePayCouponViewHolder)holder;
        // Writes the adapter position into tvIndex. The click handler parses it back to find its
        // coupon, and rebinding keeps it correct after a row is recycled.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvPrice().setText(o.getString("DATA_PRICE")+"元");
        vh.getTvKind().setText(o.getString("DATA_KIND_SHOW"));
        vh.getTvName().setText(o.getString("DATA_NAME"));
        vh.getTvInfo().setText(o.getString("DATA_INFO"));
        String strValidity = "使用期限：无限期";
        // A coupon without DATA_VALIDITY is shown with the unlimited-period text.
        if(o.get("DATA_VALIDITY") != null){
            strValidity = o.getString("DATA_VALIDITY");
        }
        vh.getTvValidity().setText(strValidity);

        // Chosen rows are light blue, selectable rows white and unselectable rows dark grey. An
        // unselectable row never shows as chosen.
        boolean canChoose = o.getBoolean("canChoose");
        if (canChoose) {
            boolean choose = o.getBoolean("choose");
            if (choose) {
                vh.getLl().setBackgroundColor(activity.getResources().getColor(R.color.colorLightLightBlue));
            }else{
                vh.getLl().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            }
        }else{
            vh.getLl().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey2));
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    public class CarCheckOrderEnsurePayCouponViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView tvIndex;
        private LinearLayout ll;
        private TextView tvPrice;
        private TextView tvKind;
        private TextView tvName;
        private TextView tvInfo;
        private TextView tvValidity;

        public CarCheckOrderEnsurePayCouponViewHolder(final View root) {
            super(root);
            this.root = root;
            tvIndex = (TextView) root.findViewById(R.id.personCenterCouponIndex);
            ll = (LinearLayout) root.findViewById(R.id.personCenterCouponLL);
            tvPrice = (TextView) root.findViewById(R.id.personCenterCouponPrice);
            tvKind = (TextView) root.findViewById(R.id.personCenterCouponKind);
            tvName = (TextView) root.findViewById(R.id.personCenterCouponName);
            tvInfo = (TextView) root.findViewById(R.id.personCenterCouponInfo);
            tvValidity = (TextView) root.findViewById(R.id.personCenterCouponValidity);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsing works only because onBindViewHolder writes a plain integer into this
                    // view.
                    int index = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject o = ja.getJSONObject(index);
                    boolean canChoose = o.getBoolean("canChoose");
                    boolean choose = o.getBoolean("choose");
                    // Taps on unselectable rows do nothing and show no message.
                    if (canChoose) {
                        if(useOverlay){//可以叠加
                            //先累计已选优惠券的使用阈值
                            float allThreshold = 0;
                            // Sums the thresholds of the coupons already chosen. The total is only
                            // used when the tapped coupon is being added.
                            for (int i = 0; i < ja.size(); i++) {
                                JSONObject couponO = ja.getJSONObject(i);
                                if (couponO.getBoolean("choose")) {
                                    allThreshold += couponO.getFloat("DATA_USE_THRESHOLD");
                                }
                            }
                            if(choose){//如果不选则设置为false
                                o.put("choose",false);
                                notifyDataSetChanged();
                            }else{//如果要选则判断一下总共阈值是否大于增值服务价格
                                // Example: with servicePrice 100 and chosen thresholds of 60, a
                                // coupon with threshold 50 gives 110 and is refused. One with
                                // threshold 40 gives exactly 100 and is accepted.
                                if((allThreshold+o.getFloat("DATA_USE_THRESHOLD"))>servicePrice){//大于提示
                                    Toast.makeText(activity,"不满足使用要求！",Toast.LENGTH_SHORT).show();
                                }else{//不大于就设置为选中
                                    o.put("choose",true);
                                    notifyDataSetChanged();
                                }
                            }
                        }else{//不可以叠加
                            // Deselecting resets every coupon. The threshold pass below then
                            // re-marks selectability against the full price.
                            if(choose){//取消选择时，所有优惠券重置为未选且可选
                                for (int i = 0; i < ja.size(); i++) {
                                    JSONObject couponO = ja.getJSONObject(i);
                                    couponO.put("choose",false);
                                    couponO.put("canChoose",true);
                                }
                                notifyDataSetChanged();
                            }else{//只选中当前优惠券，其余设为未选且不可选
                                // Selects only the tapped coupon. The threshold pass below then
                                // makes an unchosen coupon selectable again if its threshold fits
                                // the remaining price, and tapping that coupon moves the selection
                                // to it.
                                for (int i = 0; i < ja.size(); i++) {
                                    JSONObject couponO = ja.getJSONObject(i);
                                    if (i == index) {
                                        couponO.put("choose",true);
                                        couponO.put("canChoose",true);
                                    }else{
                                        couponO.put("choose",false);
                                        couponO.put("canChoose",false);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }

                        //设置顶部已优惠的额度
                        float floatAllSave = 0;
                        //剩余的额度
                        float leftPrice = servicePrice;
                        // Example: with servicePrice 100 and two chosen coupons (price 10 with
                        // threshold 50, price 5 with threshold 30), floatAllSave is 15 and
                        // leftPrice is 20. An unchosen coupon with threshold 20 stays selectable;
                        // one with threshold 25 does not.
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject couponO = ja.getJSONObject(i);
                            if (couponO.getBoolean("choose")) {
                                floatAllSave += couponO.getFloat("DATA_PRICE");
                                leftPrice -= couponO.getFloat("DATA_USE_THRESHOLD");
                            }
                        }
                        //如果当前的阈值已经超限的话就不可选了
                        for (int i = 0; i < ja.size(); i++) {
                            JSONObject couponO = ja.getJSONObject(i);
                            // Chosen coupons keep their canChoose value, so they can still be
                            // tapped to deselect them.
                            if(!couponO.getBoolean("choose")){
                                if(leftPrice>=couponO.getFloat("DATA_USE_THRESHOLD")){
                                    couponO.put("canChoose",true);
                                }else{
                                    couponO.put("canChoose",false);
                                }
                            }
                        }
                        //设置可优惠金额
                        tvAllSave.setText("可优惠"+String.valueOf(floatAllSave)+"元");
                    }
                }
            });
        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public LinearLayout getLl() {
            return ll;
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
    }
}
