/*
 * Shows a pre-charge screen where the user picks one of three payment options by tapping its row.
 * onCreate binds the views and then calls initPayWays, which puts them into three parallel lists
 * and gives each row a click listener. Tapping a row turns that option's name light blue and shows
 * a check mark beside it, while the other two options go back to black with no mark. Only the
 * on-screen selection changes here.
 */
package com.cx.love_faith.chejiang.personCenter.charge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.love_faith.chejiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预充值
 */
public class PersonCenterCharge extends AppCompatActivity {
    LinearLayout llWeixin;
    TextView tvNameWeixin;
    TextView tvWeixin;
    LinearLayout llYinlian;
    TextView tvNameYinlian;
    TextView tvYinlian;
    LinearLayout llZhifubao;
    TextView tvNameZhifubao;
    TextView tvZhifubao;

    /**
     * These three lists run in parallel: index 0, 1 and 2 hold the row, name view and mark view of
     * the same option, in the order initPayWays adds them. The click handler matches them by
     * index, so all three lists must keep that order.
     */
    List<LinearLayout> payWays=new ArrayList<>();
    List<TextView> payWayNameTvs=new ArrayList<>();
    List<TextView> payWayTvs=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_charge);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llWeixin=(LinearLayout)findViewById(R.id.personCenterChargeWeixin);
        tvNameWeixin=(TextView)findViewById(R.id.personCenterChargeNameWeixin);
        tvWeixin=(TextView)findViewById(R.id.personCenterChargeTVWeixin);

        llYinlian=(LinearLayout)findViewById(R.id.personCenterChargeYinlian);
        tvNameYinlian=(TextView)findViewById(R.id.personCenterChargeNameYinlian);
        tvYinlian=(TextView)findViewById(R.id.personCenterChargeTVYinlian);

        llZhifubao=(LinearLayout)findViewById(R.id.personCenterChargeZhifubao);
        tvNameZhifubao=(TextView)findViewById(R.id.personCenterChargeNameZhifubao);
        tvZhifubao=(TextView)findViewById(R.id.personCenterChargeTVZhifubao);

        // This must run after the findViewById calls above, because initPayWays adds these fields
        // to the lists; called earlier, it would store nulls.
        initPayWays();
    }

    private void initPayWays() {
        payWays.add(llWeixin);
        payWays.add(llYinlian);
        payWays.add(llZhifubao);

        payWayNameTvs.add(tvNameWeixin);
        payWayNameTvs.add(tvNameYinlian);
        payWayNameTvs.add(tvNameZhifubao);

        payWayTvs.add(tvWeixin);
        payWayTvs.add(tvYinlian);
        payWayTvs.add(tvZhifubao);

        // The colors are looked up once here, and every listener created in the loop captures
        // them.
        final int colorBlack=getResources().getColor(R.color.colorBlack);
        final int colorBlue=getResources().getColor(R.color.colorLightBlue);

        for (int i = 0; i < payWays.size(); i++) {
            LinearLayout ll=payWays.get(i);
            // Each listener captures this final copy of i to know which option it belongs to; the
            // second row, for example, captures 1.
            final int index=i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop resets every option on each tap, so exactly one stays marked.
                    // Tapping index 1 makes Yinlian blue with "√" and leaves Weixin and Zhifubao
                    // black with empty text.
                    for (int j = 0; j < payWayTvs.size(); j++) {
                        TextView tvPayWayName=payWayNameTvs.get(j);
                        TextView tvPayWay=payWayTvs.get(j);
                        if(j==index){
                            tvPayWayName.setTextColor(colorBlue);
                            tvPayWay.setText("√");
                        }else {
                            tvPayWayName.setTextColor(colorBlack);
                            tvPayWay.setText(null);
                        }
                    }
                }
            });
        }
    }
}
