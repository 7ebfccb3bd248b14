/*
 * Shows one station's details from a JSON object passed in the launching intent, with four
 * fragments in a tabbed pager below. onCreate binds the header views, sets up the pager and tabs,
 * then calls initData. initData fills the header and hands the introduction HTML, the type string
 * and the station key to the fragments before any of them is shown. The choose-station button
 * later reuses the same fields to start one of two car-choosing activities, picked by the type
 * string.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCarChooseCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;

import java.text.DecimalFormat;

public class CarCheckOrderDetail extends CxCommonActivity {
    /**
     * Holds this activity; the click handler uses it as the context for starting the next screen.
     */
    private CxCommonActivity activity;
    private TextView tvStationName;
    private TextView tvScore;
    private TextView tvRestShow;
    private TextView tvLocationShow;
    private TextView tvContactPhone;
    /**
     * Five star icons in left-to-right order; initData colours a leading run of them blue and the
     * rest gray.
     */
    private ImageView[] stars = new ImageView[5];
    /**
     * The parsed station JSON is kept after initData because the choose-station click serialises
     * it again.
     */
    private JSONObject stationO;
    private String strFromType;
    private String strStationKey;
    private String strStationName;
    private String strRestShow;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * These instances are created once with the activity, and initData pushes data into them by
     * index. Their order must therefore match the casts in initData and the titles in
     * getPageTitle.
     */
    private Fragment[] frags = new Fragment[]{
        new CarCheckOrderDetailIndex(),
        new CarCheckOrderDetailVIP(),
        new CarCheckOrderDetailComment(),
        new CarCheckOrderDetailSituation()
    };
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_detail);
        activity = this;

        tvStationName = (TextView)findViewById(R.id.carCheckOrderDetailStationName);
        tvScore = (TextView)findViewById(R.id.carCheckOrderDetailScore);
        tvRestShow = (TextView)findViewById(R.id.carCheckOrderDetailRestShow);
        tvLocationShow = (TextView)findViewById(R.id.carCheckOrderDetailLocationShow);
        tvContactPhone = (TextView)findViewById(R.id.carCheckOrderDetailContactPhone);

        stars[0] = (ImageView) findViewById(R.id.carCheckOrderDetailStar1);
        stars[1] = (ImageView) findViewById(R.id.carCheckOrderDetailStar2);
        stars[2] = (ImageView) findViewById(R.id.carCheckOrderDetailStar3);
        stars[3] = (ImageView) findViewById(R.id.carCheckOrderDetailStar4);
        stars[4] = (ImageView) findViewById(R.id.carCheckOrderDetailStar5);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarCheckOrderDetail.this.finish();
            }
        });

        // The adapter's getItem returns the fixed instances from frags rather than building new
        // ones.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // initData must run after the views are bound, since it writes into them. It must also run
        // before the click handler can fire, because the handler reads strFromType, strStationKey
        // and stationO.
        initData();
        findViewById(R.id.carCheckOrderDetailChooseStation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle forwards the type, key and name, plus the whole station JSON
                // serialised again, so the next screen gets the same station data this one
                // received.
                Bundle bundle = new Bundle();
                bundle.putString("fromActivity","carCheck");
                bundle.putString("fromType",strFromType);
                bundle.putString("stationKey",strStationKey);
                bundle.putString("stationName",strStationName);
                bundle.putString("stationDetail",stationO.toString());
                // Only the exact value "bigCar" goes to BigCarChooseCar; any other type, such as
                // "smallCar" or "homeService", goes to CarCheckOrderChooseCar.
                if(strFromType.equals("bigCar")){
                    Intent intent = new Intent(CarCheckOrderDetail.this.activity, BigCarChooseCar.class);
                    intent.putExtras(bundle);
                    CarCheckOrderDetail.this.activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(CarCheckOrderDetail.this.activity, CarCheckOrderChooseCar.class);
                    intent.putExtras(bundle);
                    CarCheckOrderDetail.this.activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the "fromType", "station" and "restShow" extras. "station" must be a JSON object
     * string, and its "key" and "DATA_STATION_NAME" become the station key and name.
     */
    private void initData() {
        //intent的参数得强制验证，后面再说
        Bundle bundle = getIntent().getExtras();
        //获取检测类型
        strFromType = bundle.getString("fromType");

        //获取起始页传递过来的stationO，设置加盟商信息。
        stationO = JSONObject.parseObject(bundle.getString("station"));
        strStationKey = stationO.getString("key");
        strStationName = stationO.getString("DATA_STATION_NAME");
        tvStationName.setText(strStationName);

        // Falls back to a full five-point score when the station has no average comment score.
        double score = 5.0;
        if(stationO.get("DATA_AVERAGE_COMMENT_SCORE")!=null){
            score = stationO.getDouble("DATA_AVERAGE_COMMENT_SCORE");
        }
        // The "#.00" pattern always prints two decimals, so 4.5 shows as "4.50" and 5.0 as "5.00".
        // Because the integer part is optional, a value below 1 such as 0.5 shows as ".50".
        DecimalFormat df=new DecimalFormat("#.00");
        tvScore.setText(String.valueOf(df.format(score)));

        // The first loop runs while i is below the raw double, so it rounds up: for 3.2 it colours
        // stars 0 to 3 blue. The second loop then starts at the truncated value 3 and resets star
        // 3 to gray, leaving exactly three blue stars.
        int i=0;
        for(;i<score;i++){
            stars[i].setImageResource(R.drawable.star_blue);
        }
        for(i=(int)score;i<5;i++){
            stars[i].setImageResource(R.drawable.star_gray);
        }

        // restShow comes straight from the extras, unlike the location and phone text, which are
        // read from the station JSON.
        strRestShow = bundle.getString("restShow");
        tvRestShow.setText(strRestShow);

        String strLocationShow = stationO.getString("locationShow");
        tvLocationShow.setText(strLocationShow);

        tvContactPhone.setText(stationO.getString("DATA_CONTACT_PHONE"));

        //设置fragment的展示内容。
        CarCheckOrderDetailIndex frag0 =(CarCheckOrderDetailIndex) frags[0];
        // initData runs inside onCreate, before the pager creates fragment views, so this content
        // reaches the index fragment's WebView when it first builds. Without an introduction field
        // the content stays null.
        if(stationO.get("DATA_INFO_INTRODUCTION")!=null){
            String strContent = stationO.getString("DATA_INFO_INTRODUCTION");
            frag0.setContent(strContent);
        }

        CarCheckOrderDetailVIP frag1 = (CarCheckOrderDetailVIP)frags[1];
        frag1.setDate(strFromType,strStationKey);
        // The comment and situation fragments only store the type and key here; each sends its
        // request when its page becomes visible.
        CarCheckOrderDetailComment frag2  = (CarCheckOrderDetailComment)frags[2];
        frag2.setDate(strFromType,strStationKey);

        CarCheckOrderDetailSituation frag3 = (CarCheckOrderDetailSituation)frags[3];
        frag3.setDate(strFromType,strStationKey);

    }

    /**
     * Serves the four fixed fragments in frags by position, with a fixed title for each tab.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frags[position];
        }

        @Override
        public int getCount() {
            // This count is hard-coded to match the length of frags, so adding a page means
            // changing both.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 match no case and return null.
            String str = null;
            switch (position) {
                case 0:
                    str = "简介";
                    break;
                case 1:
                    str = "增值服务";
                    break;
                case 2:
                    str = "用户评论";
                    break;
                case 3:
                    str = "预约情况";
                    break;
            }
            return str;
        }
    }


}
