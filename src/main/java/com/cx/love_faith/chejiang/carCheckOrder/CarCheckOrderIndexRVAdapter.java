/*
 * Shows vehicle-inspection stations, each held as a JSON object, as rows in a RecyclerView and
 * keeps them in order. The adapter owns one JSONArray. Both updateDistance overloads write a
 * distance into each station and sort the nearest open stations first, and sortByScore sorts by
 * average rating. Each sort copies the same objects back into the array and redraws the list.
 * onBindViewHolder fills a row from one station and writes the row position into an index
 * TextView; the holder's click listeners read that index back to find the station, add it to the
 * shared Bundle and start the next activity.
 */
package com.cx.love_faith.chejiang.carCheckOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCarChooseCar;
import com.cx.love_faith.chejiang.bigCar.BigCarChooseService;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseService.CarCheckOrderService;
import com.cx.love_faith.chejiang.carCheckOrder.detail.CarCheckOrderDetail;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSCallBack;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSTool;
import com.cx.love_faith.chejiang.tool.CxGpsTool.DistanceTool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 车检预约主页，展示检测站简介的列表
 */

public class CarCheckOrderIndexRVAdapter extends RecyclerView.Adapter {

    /**
     * Station objects in display order. The sort methods rewrite its contents in place, and click
     * listeners look stations up in it by the bound position, so its order must match what was
     * last bound.
     */
    public JSONArray ja;       //数据数组
    private CxCommonActivity activity;
    /**
     * Supplied by the caller and shared by every row. Clicks add station values to it and read
     * fromActivity and fromType from it, so values written by one click are still present on the
     * next.
     */
    private Bundle bundle;
    private CxLoginTool loginTool;
    private CxGPSTool gpsTool;
    private GlideTool glideTool;
    private DistanceTool distanceTool = new DistanceTool();

    /**
     * Builds the login, GPS and image helpers once from the activity, so every row shares them.
     */
    public CarCheckOrderIndexRVAdapter(JSONArray ja, CxCommonActivity activity, Bundle bundle) {
        this.ja = ja;
        this.activity = activity;
        this.bundle = bundle;
        this.loginTool = new CxLoginTool(activity);
        this.gpsTool = new CxGPSTool(activity);
        this.glideTool = new GlideTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    /**
     * Replaces the array without calling notifyDataSetChanged, so the list redraws only when
     * something else notifies it.
     */
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    /**
     * Works out the distance from the given point to each station. It stores the raw number under
     * distanceValue and display text under distance, then sorts so that stations whose canDo is
     * true come first, nearest first.
     */
    public void updateDistance(double longitude, double latitude){
        DecimalFormat df = new DecimalFormat("#0.0");
        for(int i=0;i<ja.size();i++){
            JSONObject staO = ja.getJSONObject(i);
            //计算距离
            double latitudeSta = staO.getDouble("DATA_LATITUDE");
            double longitudeSta = staO.getDouble("DATA_LONGITUDE");
            double distance = distanceTool.calDistance(longitude,latitude,longitudeSta,latitudeSta);
            double distanceValue = distance;
            String strDis;
            // Values above 1000 are shown in km with one decimal: 2360 becomes 2.4km, while 850.26
            // becomes 850.3m and exactly 1000 stays 1000.0m.
            if(distance>1000){
                distance/=1000;
                strDis = df.format(distance)+"km";
            }else {
                strDis = df.format(distance)+"m";
            }
            staO.put("distanceValue",distanceValue);
            staO.put("distance",strDis);
        }
        // The sort runs on a List holding the same JSONObject instances, which are then written
        // back, so the new distance fields stay on the objects.
        List<JSONObject> list = new ArrayList<>();
        for(int i=0;i<ja.size();i++){
            JSONObject o = ja.getJSONObject(i);
            System.out.println(o);
            list.add(o);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                // A station that cannot be booked counts as 10000000, so it sorts after any
                // bookable one. For two bookable stations at 1200.7 and 850.2, the int cast gives
                // 350, so the 850.2 station comes first.
                double distance1 = 10000000,distance2 = 10000000;
                if(o1.getBoolean("canDo")){
                    distance1 = o1.getDoubleValue("distanceValue");
                }
                if(o2.getBoolean("canDo")){
                    distance2 = o2.getDoubleValue("distanceValue");
                }
                return (int) (distance1-distance2);
            }
        });
        // The array is emptied and refilled rather than replaced, so the adapter and the holders
        // keep referring to the same JSONArray.
        ja.clear();
        for(int i=0;i<list.size();i++){
            ja.add(list.get(i));
        }
        // Rebinds every row, which also rewrites each index view to match the new order.
        notifyDataSetChanged();
        // An empty station list ends in a short toast instead of an empty screen with no message.
        if(ja.size()==0){
            Toast.makeText(activity,"非常抱歉！该区域下暂无车检站。",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the GPS tool for the current location and runs the same distance, sort and redraw steps
     * as the coordinate overload inside the success callback. The list stays unchanged until that
     * callback arrives; only the success method is overridden here.
     */
    public void updateDistance(){
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool) {
            @Override
            public void onMyGPSCallBackSuccess(BDLocation location) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                DecimalFormat df = new DecimalFormat("#0.0");
                for(int i=0;i<ja.size();i++){
                    JSONObject staO = ja.getJSONObject(i);
                    //计算距离
                    double latitudeSta = staO.getDouble("DATA_LATITUDE");
                    double longitudeSta = staO.getDouble("DATA_LONGITUDE");
                    double distance = distanceTool.calDistance(longitude,latitude,longitudeSta,latitudeSta);
                    double distanceValue = distance;
                    String strDis;
                    if(distance>1000){
                        distance/=1000;
                        strDis = df.format(distance)+"km";
                    }else {
                        strDis = df.format(distance)+"m";
                    }
                    staO.put("distanceValue",distanceValue);
                    staO.put("distance",strDis);
                }
                List<JSONObject> list = new ArrayList<>();
                for(int i=0;i<ja.size();i++){
                    JSONObject o = ja.getJSONObject(i);
                    list.add(o);
                }
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        double distance1 = 10000000,distance2 = 10000000;
                        if(o1.getBoolean("canDo")){
                            distance1 = o1.getDoubleValue("distanceValue");
                        }
                        if(o2.getBoolean("canDo")){
                            distance2 = o2.getDoubleValue("distanceValue");
                        }
                        return (int) (distance1-distance2);
                    }
                });
                ja.clear();
                for(int i=0;i<list.size();i++){
                    ja.add(list.get(i));
                }
                notifyDataSetChanged();
                if(ja.size()==0){
                    Toast.makeText(activity,"非常抱歉！该区域下暂无车检站。",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reorders stations by average comment score and leaves distance fields as they are. A missing
     * score counts as 5.0, the same default the row display uses, so an unrated station sorts with
     * the top-rated ones.
     */
    public void sortByScore(){
        List<JSONObject> list = new ArrayList<>();
        for(int i=0;i<ja.size();i++){
            list.add(ja.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                double score1 = 5.0,score2 = 5.0;
                if(o1.get("DATA_AVERAGE_COMMENT_SCORE")!=null){
                    score1 = o1.getDouble("DATA_AVERAGE_COMMENT_SCORE");
                }
                if(o2.get("DATA_AVERAGE_COMMENT_SCORE")!=null){
                    score2 = o2.getDouble("DATA_AVERAGE_COMMENT_SCORE");
                }
                // The order is highest score first; 4.56 against 4.5 puts the 4.56 station first.
                return Double.compare(score2,score1);
            }
        });
        ja.clear();
        for(int i=0;i<list.size();i++){
            ja.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        return new CarCheckOrderIndexViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_index, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        System.out.println(o);
        // The position written into the index view below is what both click listeners parse to
        // find this station in ja, so it always reflects the last bind.
        CarCheckOrderIndexViewHolder vh = (CarCheckOrderIndexViewHolder) holder;
        //图片
        String mainImageUrl = "http://www.station-images.example/files//"+ o.getString("DATA_MAIN_IMAGE");
        glideTool.loadUrlImage(mainImageUrl,vh.getIvMainImage());
        //索引
        vh.getTvIndex().setText(String.valueOf(position));
        //车检站名称
        vh.getTvStationName().setText(o.getString("DATA_STATION_SHORT_NAME"));
        //优惠信息
        String strSaleInfo = "暂无优惠信息!";
        // Falls back to the default text when the sale info is absent or an empty string.
        if(o.get("DATA_SALE_INFO")!=null&&!o.getString("DATA_SALE_INFO").equals("")){
            strSaleInfo = o.getString("DATA_SALE_INFO");
        }
        vh.getTvSaleInfo().setText(strSaleInfo);
        //评分
        double score = 5.0;
        // An unrated station shows 5.00分 and five blue stars.
        if(o.get("DATA_AVERAGE_COMMENT_SCORE")!=null){
            score = o.getDouble("DATA_AVERAGE_COMMENT_SCORE");
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        vh.getTvScore().setText(df.format(score)+"分");
        //星级
        ImageView[] stars = vh.getStars();
        // The first loop colours stars blue up to the rounded-up score, and the second turns them
        // gray from the rounded-down score. The net effect is floor(score) blue stars: for 3.4,
        // indices 0–3 turn blue, then indices 3–4 turn gray, leaving 3 blue.
        for(int i=0;i<score;i++){
            stars[i].setImageResource(R.drawable.star_blue);
        }
        for(int i=(int)score;i<5;i++){
            stars[i].setImageResource(R.drawable.star_gray);
        }
        //最近5天剩余名额
        JSONArray dayArray = o.getJSONArray("days");
        TextView[] days = vh.getDays();
        // The days array needs at least five entries. Entry 0 is today and drives the progress bar
        // and text; entries 1–4 fill the four day cells.
        for(int i=0;i<5;i++){
            JSONObject dayO = dayArray.getJSONObject(i);
            if(i==0){
                int hasCheckNum = dayO.getIntValue("hasCheckNum"); //今天已经预约的检测数
                int allCheckNum = dayO.getIntValue("allCheckNum"); //最大检测数
                // With allCheckNum 20 and hasCheckNum 15, the bar is set to 5 of 20 and the text
                // reads 可预约5.
                int leftCheckNum = allCheckNum-hasCheckNum;        //剩余可预约数
                int month = dayO.getIntValue("month");             //月份从0开始，所以month需+1
                month++;
                vh.getProgressBar().setMax(allCheckNum);
                vh.getProgressBar().setProgress(leftCheckNum);
                vh.getOrderStateText().setText(month+"月"+dayO.getString("dayOfMonth")+"日 可预约"+String.valueOf(leftCheckNum));
            }else {
                int index = i - 1;
                days[index].setText(dayO.getString("dayOfMonth"));
                // An isRest of 0 marks an open day with the green square; any other value uses
                // gray.
                if(dayO.getInteger("isRest")==0){
                    days[index].setBackground(activity.getResources().getDrawable(R.drawable.square_green));
                }else {
                    days[index].setBackground(activity.getResources().getDrawable(R.drawable.square_gray));
                }
            }
        }

        //每周休息
        String strRest = o.getString("DATA_WEEK_REST");
        // DATA_WEEK_REST is a comma-separated list of 1-based weekday numbers.
        String[] rests = strRest.split(",");
        // An empty string splits into one empty element, which parseInt would reject, so it
        // becomes no rest days.
        if(strRest.equals("")){
            rests = new String[0];
        }
        String strRestShow = "";
        for(int i=0;i<rests.length;i++){
            if(strRestShow.length()!=0){
                strRestShow = strRestShow+"/";
            }
            // Each number indexes Params.chineseWeekDays from 1. For "2,7" the text is entry [1],
            // then "/", then entry [6], shown after 休.
            int index = Integer.parseInt(rests[i]) - 1;
            strRestShow = strRestShow+ Params.chineseWeekDays[index];
        }
        // With no rest days the view is cleared, so a recycled row does not keep another station's
        // rest text.
        if(strRestShow.length()!=0){
            vh.getTvRest().setText("休"+strRestShow);
        }else{
            vh.getTvRest().setText("");
        }
        //提前可约日
        vh.getTvAvailableDay().setText("可约:小车"+o.getString("DATA_SMALL_AVAILABLE_DAY")+"天，大车"+o.getString("DATA_BIG_AVAILABLE_DAY")+"天");
        //地址
        vh.getTvLocation().setText(o.getString("locationShow"));
        //距离
        if(o.get("distance")!=null){
            vh.getTvDistance().setText(o.getString("distance"));
        }
        //通过车型
        String strCheckTypeShow = "可约车型:";
        // Builds a list of bookable vehicle types joined by 、. A null DATA_CHECK_TYPE leaves just
        // the prefix.
        JSONArray checkTypes = o.getJSONArray("DATA_CHECK_TYPE");
        if(checkTypes!=null){
            for(int i=0;i<checkTypes.size();i++){
                JSONObject ctO = checkTypes.getJSONObject(i);
                String type = ctO.getString("type");
                // For operating and other types, strShow is an array and each element is appended.
                // For all other types, strShow is a single string.
                if(type.equals("operating")||type.equals("other")){
                    JSONArray shows = ctO.getJSONArray("strShow");
                    for(int j=0;j<shows.size();j++){
                        strCheckTypeShow = strCheckTypeShow + shows.getString(j)+"、";
                    }
                }else {
                    strCheckTypeShow = strCheckTypeShow+ctO.getString("strShow")+"、";
                }
            }
        }
        // Drops the last character. Normally that is the trailing 、, but with no types it removes
        // the colon, leaving 可约车型.
        strCheckTypeShow = strCheckTypeShow.substring(0,strCheckTypeShow.length()-1);
        vh.getTvCheckTypeShow().setText(strCheckTypeShow);
        //去预约
        boolean canDo = o.getBoolean("canDo");
        // Stations that cannot be booked get a non-clickable gray button reading 不可预约, so taps on
        // it do nothing. Both branches set every property, because rows are recycled.
        if(canDo){
            vh.getBtnGoToOrder().setClickable(true);
            vh.getBtnGoToOrder().setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_white_orange));
            vh.getBtnGoToOrder().setText("去预约");
            vh.getBtnGoToOrder().setTextColor(activity.getResources().getColor(R.color.colorOrange));
        }else {
            vh.getBtnGoToOrder().setClickable(false);
            vh.getBtnGoToOrder().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
            vh.getBtnGoToOrder().setText("不可预约");
            vh.getBtnGoToOrder().setTextColor(activity.getResources().getColor(R.color.colorBlack));
        }
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * Holds the views of one station row and attaches its click handlers once, at creation. The
     * handlers locate their station through tvIndex at click time, so they stay correct when the
     * row is rebound.
     */
    public class CarCheckOrderIndexViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private ImageView ivMainImage;
        private TextView tvIndex;
        private TextView orderStateText;
        private TextView tvScore;
        /**
         * Always five entries, matching the five star images and the 5-star cap used in binding.
         */
        private ImageView[] stars = new ImageView[5];
        private TextView tvStationName;
        private TextView tvCheckTypeShow;
        private TextView tvSaleInfo;
        private TextView tvDay1;
        private TextView tvDay2;
        private TextView tvDay3;
        private TextView tvDay4;
        private TextView tvRest;
        private TextView tvAvailableDay;
        private TextView tvLocation;
        private TextView tvDistance;
        private Button btnGoToOrder;
        private ProgressBar progressBar;

        public CarCheckOrderIndexViewHolder(View root){
            super(root);
            this.root = root;
            this.ivMainImage = (ImageView) root.findViewById(R.id.carCheckOrderIndexImage);
            this.tvIndex = (TextView) root.findViewById(R.id.carCheckOrderIndexIndex);
            this.orderStateText = (TextView) root.findViewById(R.id.carCheckOrderIndexOrderStateText);
            this.tvScore = (TextView) root.findViewById(R.id.carCheckOrderIndexScore);
            this.stars[0] = (ImageView) root.findViewById(R.id.carCheckOrderIndexStar1);
            this.stars[1] = (ImageView) root.findViewById(R.id.carCheckOrderIndexStar2);
            this.stars[2] = (ImageView) root.findViewById(R.id.carCheckOrderIndexStar3);
            this.stars[3] = (ImageView) root.findViewById(R.id.carCheckOrderIndexStar4);
            this.stars[4] = (ImageView) root.findViewById(R.id.carCheckOrderIndexStar5);
            this.tvStationName = (TextView) root.findViewById(R.id.carCheckOrderIndexStationName);
            this.tvCheckTypeShow = (TextView) root.findViewById(R.id.carCheckOrderIndexCheckTypeShow);
            this.tvSaleInfo = (TextView) root.findViewById(R.id.carCheckOrderIndexSaleInfo);
            this.tvDay1 = (TextView) root.findViewById(R.id.carCheckOrderIndexDay1);
            this.tvDay2 = (TextView) root.findViewById(R.id.carCheckOrderIndexDay2);
            this.tvDay3 = (TextView) root.findViewById(R.id.carCheckOrderIndexDay3);
            this.tvDay4 = (TextView) root.findViewById(R.id.carCheckOrderIndexDay4);
            this.tvRest = (TextView) root.findViewById(R.id.carCheckOrderIndexRest);
            this.tvAvailableDay = (TextView) root.findViewById(R.id.carCheckOrderIndexAvailableDay);
            this.tvLocation = (TextView) root.findViewById(R.id.carCheckOrderIndexLocation);
            this.tvDistance = (TextView) root.findViewById(R.id.carCheckOrderIndexDistance);
            this.progressBar = (ProgressBar) root.findViewById(R.id.carCheckOrderIndexProgressBar);

            this.btnGoToOrder = (Button) root.findViewById(R.id.goToOrder);
            // Booking requires a login. The station key, full name and JSON are added to the
            // shared bundle, and the next screen is chosen by fromActivity and fromType.
            btnGoToOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasLogin = loginTool.judgeHasLogin();
                    if(hasLogin){
                        // Reads the position that onBindViewHolder wrote as text; the list must
                        // not have been reordered without a rebind since then.
                        int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                        JSONObject stationO = ja.getJSONObject(position);
                        String strStationKey = stationO.getString("key");
                        String strStationName = stationO.getString("DATA_STATION_NAME");
                        bundle.putString("stationKey",strStationKey);
                        bundle.putString("stationName",strStationName);
                        bundle.putString("stationDetail",stationO.toString());
                        String fromActivity = bundle.getString("fromActivity");
                        String fromType = bundle.getString("fromType");
                        // From carCheck, bigCar goes to the big-car vehicle chooser and any other
                        // type goes to the small-car one.
                        if(fromActivity.equals("carCheck")){
                            if(fromType.equals("bigCar")){
                                Intent intent = new Intent(activity, BigCarChooseCar.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }else {
                                Intent intent = new Intent(activity, CarCheckOrderChooseCar.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }else if(fromActivity.equals("personCenter")){
                            // From personCenter, smallCar opens the service chooser, while bigCar
                            // and sealNoCheck share the big-car service chooser. Other types start
                            // nothing.
                            switch (fromType){
                                case "smallCar":
                                    Intent smallCarIntent = new Intent(activity,CarCheckOrderService.class);
                                    smallCarIntent.putExtras(bundle);
                                    activity.startActivity(smallCarIntent);
                                    break;
                                case "bigCar":
                                case "sealNoCheck":
                                    Intent bigCarIntent = new Intent(activity,BigCarChooseService.class);
                                    bigCarIntent.putExtras(bundle);
                                    activity.startActivity(bigCarIntent);
                                    break;
                            }
                        }
                    }else {
                        // A user who is not logged in goes to the login screen with the request
                        // code ReqAndResParam.ask_for_login, so the calling activity can react to
                        // the result.
                        Intent intent = new Intent(activity, Login.class);
                        activity.startActivityForResult(intent,ReqAndResParam.ask_for_login);
                    }
                }
            });
            // Tapping anywhere else on the row opens the station detail screen.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject stationO = ja.getJSONObject(position);
                    Intent intent = new Intent(activity, CarCheckOrderDetail.class);
                    bundle.putString("station",stationO.toJSONString());
                    // Passes the rest-day text already formatted for this row, so the detail
                    // screen receives the same 休 string as the list.
                    bundle.putString("restShow",String.valueOf(tvRest.getText()));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }

        public View getRoot() {
            return root;
        }

        public ImageView getIvMainImage() {
            return ivMainImage;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getOrderStateText() {
            return orderStateText;
        }

        public TextView getTvScore() {
            return tvScore;
        }

        public ImageView[] getStars() {
            return stars;
        }

        public TextView getTvStationName() {
            return tvStationName;
        }

        public TextView getTvCheckTypeShow() {
            return tvCheckTypeShow;
        }

        public TextView getTvSaleInfo() {
            return tvSaleInfo;
        }

        /**
         * Returns a new array on each call, in day-cell order 1 to 4, matching entries 1–4 of the
         * days array.
         */
        public TextView[] getDays() {
            TextView[] days = {tvDay1,tvDay2,tvDay3,tvDay4};
            return days;
        }

        public TextView getTvRest() {
            return tvRest;
        }

        public TextView getTvAvailableDay() {
            return tvAvailableDay;
        }

        public TextView getTvLocation() {
            return tvLocation;
        }

        public TextView getTvDistance() {
            return tvDistance;
        }

        public Button getBtnGoToOrder() {
            return btnGoToOrder;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }
}
