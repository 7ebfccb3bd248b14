/*
 * Compound view that inflates a three-option payment selector and tracks which option is chosen.
 * Clicking a row colours its name blue and puts a check mark beside it, clears the other rows, and
 * stores that option's code. getStrPayWay returns the stored code, or "WeChatPay" before any
 * click.
 */
package com.cx.love_faith.chejiang.customeWidget.pay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.love_faith.chejiang.R;

import java.util.ArrayList;
import java.util.List;

public class CxPayWays extends LinearLayout {

    private LinearLayout llWeixin,llZhifubao,llFengShouE;
    private TextView tvNameWeixin,tvWeixin,tvNameZhifubao,tvZhifubao,tvNameFengShouE,tvFengShouE;
    /**
     * The three lists are parallel and in the same order as strPayWays, so index i in each list
     * and in the array names one option.
     */
    private List<LinearLayout> payWays = new ArrayList<>();
    private List<TextView> payWayNameTvs = new ArrayList<>();
    private List<TextView> payWayTvs = new ArrayList<>();
    private String[] strPayWays = new String[]{"WeChatPay","AliPay","FengShouEPay"};
    /**
     * Returned before any row is tapped; this constructor does not mark that row as selected on
     * screen.
     */
    private String strPayWay = "WeChatPay";

    public CxPayWays(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as the parent, so the layout's views become children of this
        // LinearLayout and findViewById below finds them.
        layoutInflater.inflate(R.layout.cx_pay_ways, this);
        //微信
        this.llWeixin = this.findViewById(R.id.cxPayWayWeixin);
        this.tvNameWeixin = this.findViewById(R.id.cxPayWayNameWeixin);
        this.tvWeixin = this.findViewById(R.id.cxPayWayTVWeixin);
        //支付宝
        this.llZhifubao = this.findViewById(R.id.cxPayWayZhifubao);
        this.tvNameZhifubao = this.findViewById(R.id.cxPayWayNameZhifubao);
        this.tvZhifubao = this.findViewById(R.id.cxPayWayTVZhifubao);
        //丰收易付
        this.llFengShouE = this.findViewById(R.id.cxPayWayFengShouE);
        this.tvNameFengShouE = this.findViewById(R.id.cxPayWayNameFengShouE);
        this.tvFengShouE = this.findViewById(R.id.cxPayWayTVFengShouE);

        this.payWays.add(this.llWeixin);
        this.payWays.add(this.llZhifubao);
        this.payWays.add(this.llFengShouE);

        this.payWayNameTvs.add(this.tvNameWeixin);
        this.payWayNameTvs.add(this.tvNameZhifubao);
        this.payWayNameTvs.add(this.tvNameFengShouE);

        this.payWayTvs.add(this.tvWeixin);
        this.payWayTvs.add(this.tvZhifubao);
        this.payWayTvs.add(this.tvFengShouE);

        final int colorBlack = this.getResources().getColor(R.color.colorBlack);
        final int colorBlue = this.getResources().getColor(R.color.colorLightBlue);
        for(int i=0;i<this.payWays.size();i++){
            LinearLayout payWay = this.payWays.get(i);
            // Each listener keeps its own row index in this final copy.
            final int index = i;
            payWay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every option and marks only the tapped one; the loop relies on
                    // payWayTvs and payWayNameTvs having equal lengths.
                    for(int j=0;j<payWayTvs.size();j++){
                        TextView payWayName = payWayNameTvs.get(j);
                        TextView payWayTv = payWayTvs.get(j);
                        if(j==index){
                            payWayName.setTextColor(colorBlue);
                            payWayTv.setText("√");
                        }else{
                            payWayName.setTextColor(colorBlack);
                            payWayTv.setText(null);
                        }
                    }
                    // For example, tapping the second row (index 1) stores "AliPay".
                    strPayWay = strPayWays[index];
                }
            });
        }
    }

    public String getStrPayWay(){
        return this.strPayWay;
    }
}
