/*
 * Shows a list of vehicle inspection stations, held as fastjson objects in ja, as RecyclerView
 * rows, and sends a tap on a row's button to the matching booking screen. Each updateDistance
 * variant computes a user-to-station distance string, writes it into every station object under
 * "distance" and refreshes the list, so onBindViewHolder can show it. onBindViewHolder writes the
 * row's position into tvIndex. The holder's click listeners parse that text back, fetch the
 * station from ja and pass it to goToCheck. goToCheck needs a logged-in user and otherwise opens
 * the login screen for a result.
 */
package com.cx.love_faith.chejiang.index;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCarChooseCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSCallBack;
import com.cx.love_faith.chejiang.tool.CxGpsTool.CxGPSTool;
import com.cx.love_faith.chejiang.tool.CxGpsTool.DistanceTool;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.text.DecimalFormat;

/**
 * @description: 首页搜索结果适配器
 **/
public class SearchRVAdapter extends RecyclerView.Adapter {

    /**
     * Station objects backing the rows. updateDistance adds a "distance" key to each one, and
     * getItemCount, binding and the button listeners all index into this array, so it has to be
     * non-null before the list is shown.
     */
    public JSONArray ja;
    private CxCommonActivity activity;
    private Bundle bundle;
    private DistanceTool distanceTool=new DistanceTool();
    private CxLoginTool loginTool;
    private CxHttpTool cxHttpTool;
    /**
     * Used only by the no-argument updateDistance to get the user's location.
     */
    private CxGPSTool gpsTool;
    private GlideTool glideTool;

    /**
     * Builds the login, HTTP, GPS and image helpers from the given activity, which is also used
     * for toasts, resources and starting screens.
     */
    public SearchRVAdapter(JSONArray ja, CxCommonActivity activity, Bundle bundle) {
        this.ja = ja;
        this.activity=activity;
        this.bundle=bundle;
        this.loginTool=new CxLoginTool(activity);
        this.cxHttpTool=new CxHttpTool(activity);
        this.gpsTool=new CxGPSTool(activity);
        this.glideTool=new GlideTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    /**
     * Only swaps the array and does not notify the RecyclerView, so the caller has to refresh the
     * list afterwards.
     */
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    /**
     * @description: 当传入了用户的座标后，就直接计算距离
     **/
    public void updateDistance(double longitude,double latitude){
        // Arguments come longitude first, and calDistance takes the user's longitude and latitude
        // followed by the station's. The result is treated as metres: above 1000 it is divided by
        // 1000 and shown with one decimal, so 2360 becomes "2.4km". Otherwise the raw double is
        // appended with no rounding, so 850.5 becomes "850.5m" and exactly 1000 stays "1000.0m".
        DecimalFormat df=new DecimalFormat("#0.0");
        //遍历检站数组，获取每个检站的详情
        for(int i=0;i<ja.size();i++){
            JSONObject staO=ja.getJSONObject(i);
            //纬度
            double latitudeSta=staO.getDouble("DATA_LATITUDE");
            //经度
            double longitudeSta=staO.getDouble("DATA_LONGITUDE");
            //计算距离
            double distance= distanceTool.calDistance(longitude,latitude,longitudeSta,latitudeSta);
            String strDis;
            if(distance>1000){
                distance=distance/1000;
                strDis=df.format(distance)+"km";
            }else{
                strDis=distance+"m";
            }
            // Overwrites any earlier distance in the same station object, so later binds show the
            // newest text.
            staO.put("distance",strDis);
            //通知列表更新
            this.notifyDataSetChanged();
        }
        // With an empty array the loop does nothing, and only this toast tells the user that the
        // area has no stations.
        if(ja.size()==0){
            Toast.makeText(activity,"非常抱歉！该区域下暂无车检站。",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @description: 用当前的位置计算车检站的距离
     **/
    public void updateDistance(){
        //获取当前位置
        gpsTool.useGPSLocation(new CxGPSCallBack(gpsTool){
            @Override
            public void onMyGPSCallBackSuccess(BDLocation bdLocation) {
                // Same computation and formatting as the coordinate overload, but it uses the
                // location handed to the callback instead of passed-in values.
                DecimalFormat df=new DecimalFormat("#0.0");
                //用户经度
                double longitude=bdLocation.getLongitude();
                //用户纬度
                double latitude=bdLocation.getLatitude();
                //遍历检站数组，获取每个检站的详情
                for(int i=0;i<ja.size();i++){
                    JSONObject staO=ja.getJSONObject(i);
                    //纬度
                    double latitudeSta=staO.getDouble("DATA_LATITUDE");
                    //经度
                    double longitudeSta=staO.getDouble("DATA_LONGITUDE");
                    //计算距离
                    double distance= distanceTool.calDistance(longitude,latitude,longitudeSta,latitudeSta);
                    String strDis;
                    if(distance>1000){
                        distance=distance/1000;
                        strDis=df.format(distance)+"km";
                    }else{
                        strDis=distance+"m";
                    }
                    staO.put("distance",strDis);
                    //通知列表更新
                    notifyDataSetChanged();
                }
            }
        });
        // This check runs right after useGPSLocation returns, on the array as it is then, whether
        // or not the location callback has fired yet.
        if(ja.size()==0){
            Toast.makeText(activity,"非常抱歉！该区域下暂无车检站。",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout. The holder finds its views and wires its click listeners
        // once here, and binding only fills them.
        return new SearchRVAdapterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_search,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The position is also written into tvIndex below, which is where the button listeners
        // read it back.
        JSONObject o=ja.getJSONObject(i);
        SearchRVAdapterViewHolder vh=(SearchRVAdapterViewHolder)viewHolder;
        //加载首页图
        String mainImageUrl="http://www.station-images.example/files//"+o.getString("DATA_MAIN_IMAGE");
        // The file name from DATA_MAIN_IMAGE is appended to a fixed base address, and GlideTool
        // loads the result into the row.
        this.glideTool.loadUrlImage(mainImageUrl,vh.getIvMainImage());
        //设置列
        vh.getTvIndex().setText(String.valueOf(i));
        //车检站名称
        vh.getTvStationName().setText(o.getString("DATA_STATION_NAME"));
        //车检站优惠信息
        String strSaleInfo="暂无优惠信息!";
        // A missing or empty DATA_SALE_INFO keeps the default notice.
        if(o.get("DATA_SALE_INFO")!=null&&!o.getString("DATA_SALE_INFO").equals("")){
            strSaleInfo=o.getString("DATA_SALE_INFO");
        }
        vh.getTvSaleInfo().setText(strSaleInfo);
        //评分
        double score=5d;
        // A station with no average score shows 5.00 and five blue stars.
        if(o.get("DATA_AVERAGE_COMMENT_SCORE")!=null){
            score=o.getDouble("DATA_AVERAGE_COMMENT_SCORE");
        }
        DecimalFormat df=new DecimalFormat("#0.00");
        vh.getTvScore().setText(df.format(score)+"分");
        // The first loop turns blue every star whose index is below the score, which rounds a
        // fraction up. The second loop greys from the truncated score to the fifth star, so the
        // star for a fraction ends grey. A score of 3.5 blues stars 0 to 3, then greys 3 and 4,
        // leaving three blue. A score of 4.0 leaves four blue. Both loops run on every bind
        // because a reused row keeps its old star images.
        ImageView[] stars=vh.getStars();
        //变更星级
        for(int s=0;s<score;s++){
            stars[s].setImageResource(R.drawable.star_blue);
        }
        //剩下的必须变成灰色
        for(int s=(int)score;s<5;s++){
            stars[s].setImageResource(R.drawable.star_gray);
        }
        //休息时间
        String strRest=o.getString("DATA_WEEK_REST");
        // DATA_WEEK_REST is a comma list of day numbers starting at 1. Each number is shifted down
        // by one to index Params.chineseWeekDays, and the names are joined with "/". So "1,3"
        // shows the names at indexes 0 and 2 after "休".
        String[] rests= strRest.split(",");
        // Splitting an empty string returns one empty element, which Integer.parseInt cannot read,
        // so no rest days becomes an empty array.
        if(strRest.equals("")){
            rests=new String[0];
        }
        String strRestShow="";
        for(int l=0;l<rests.length;l++){
            if(strRestShow.length()!=0){
                strRestShow=strRestShow+"/";
            }
            int index=Integer.parseInt(rests[l])-1;
            strRestShow=strRestShow+Params.chineseWeekDays[index];
        }
        // With no rest days the text is cleared, so a reused row does not keep the previous
        // station's rest days.
        if(strRestShow.length()!=0) {
            vh.getTvRest().setText("休" + strRestShow);
        }else{
            vh.getTvRest().setText("");
        }
        //可预约时间提前日
        vh.getTvAvailableDay().setText("可约:小车"+o.getString("DATA_SMALL_AVAILABLE_DAY")+"天，大车"
                +o.getString("DATA_BIG_AVAILABLE_DAY")+"天");
        //车检站位置
        vh.getTvLocation().setText(o.getString("locationShow"));
        //车检站距离
        if(o.get("distance")!=null) {
            // Before any updateDistance call there is no "distance" key, and this view is not
            // written.
            vh.getTvDistance().setText(o.getString("distance"));
        }
        //开展服务类型
        JSONObject canOfferDetail=o.getJSONObject("canOfferDetail");
        // Each of the three buttons is greyed when its canOfferDetail flag is false. goToCheck
        // checks the same flag again, so a grey button still takes taps but only shows a toast.
        if(!canOfferDetail.getBoolean("canCheckSmallCar")){
            //变成灰色
            vh.getBtnSmallCar().setTextColor(activity.getResources().getColor(R.color.colorGrey));
            vh.getBtnSmallCar().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
        }else{
            //复用的行恢复布局给的样式
            vh.getBtnSmallCar().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            // newDrawable gives each button its own copy of the saved background instead of one
            // Drawable instance shared among views.
            vh.getBtnSmallCar().setBackground(vh.btnNormal.newDrawable());
        }
        if(!canOfferDetail.getBoolean("canCheckBigCar")){
            //变成灰色
            vh.getBtnBigCar().setTextColor(activity.getResources().getColor(R.color.colorGrey));
            vh.getBtnBigCar().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
        }else{
            //复用的行恢复布局给的样式
            vh.getBtnBigCar().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            vh.getBtnBigCar().setBackground(vh.btnNormal.newDrawable());
        }
        if(!canOfferDetail.getBoolean("canHomeService")){
            //变成灰色
            vh.getBtnHomeService().setTextColor(activity.getResources().getColor(R.color.colorGrey));
            vh.getBtnHomeService().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
        }else{
            //复用的行恢复布局给的样式
            vh.getBtnHomeService().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            vh.getBtnHomeService().setBackground(vh.btnNormal.newDrawable());
        }
        //提醒检车的项目
        String strCheckTypeShow="可约:";
        // The label starts as "可约:" and each check type adds its text plus "、". Types "operating"
        // and "other" hold an array in strShow and add every element; any other type holds a
        // single string.
        JSONArray checkTypes=o.getJSONArray("DATA_CHECK_TYPE");
        if(checkTypes!=null){
            for(int c=0;c<checkTypes.size();c++){
                JSONObject ctO=checkTypes.getJSONObject(c);
                String type=ctO.getString("type");
                if(type.equals("operating")||type.equals("other")){
                    JSONArray shows=ctO.getJSONArray("strShow");
                    for(int s=0;s<shows.size();s++){
                        strCheckTypeShow=strCheckTypeShow+shows.getString(s)+"、";
                    }
                }else{
                    strCheckTypeShow=strCheckTypeShow+ctO.getString("strShow")+"、";
                }
            }
        }
        //去掉最后一个字符
        strCheckTypeShow=strCheckTypeShow.substring(0,strCheckTypeShow.length()-1);
        // The substring above drops the trailing "、". With no check types it drops the colon
        // instead, leaving "可约".
        vh.getTvCheckTypeShow().setText(strCheckTypeShow);
    }

    @Override
    public int getItemCount() {
        // The row count follows the current ja, including after setJa.
        return this.ja.size();
    }

    /**
     * Holds one row's views, each found once by id, and sets up the listeners for the three
     * booking buttons.
     */
    public class SearchRVAdapterViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private ImageView ivMainImage;
        private TextView tvIndex;
        private TextView tvScore;
        /**
         * Five star slots, filled in order from the five star ids in the constructor, which
         * onBindViewHolder indexes from 0 to 4.
         */
        private ImageView[] stars=new ImageView[5];
        private TextView tvStationName;
        private TextView tvSaleInfo;
        private TextView tvRest;
        private TextView tvAvailableDay;
        private TextView tvLocation;
        private TextView tvDistance;
        private TextView tvCheckTypeShow;
        private Button btnSmallCar;
        private Button btnBigCar;
        private Button btnHomeService;
        /**
         * The buttons' background as the layout gives it, for a reused row to put back.
         */
        private Drawable.ConstantState btnNormal;

        public SearchRVAdapterViewHolder(View root) {
            super(root);
            this.root=root;
            this.ivMainImage=(ImageView)root.findViewById(R.id.carCheckOrderIndexImage);
            this.tvIndex=(TextView)root.findViewById(R.id.carCheckOrderIndexIndex);
            this.tvScore=(TextView)root.findViewById(R.id.carCheckOrderIndexScore);
            stars[0]=(ImageView)root.findViewById(R.id.carCheckOrderIndexStar1);
            stars[1]=(ImageView)root.findViewById(R.id.carCheckOrderIndexStar2);
            stars[2]=(ImageView)root.findViewById(R.id.carCheckOrderIndexStar3);
            stars[3]=(ImageView)root.findViewById(R.id.carCheckOrderIndexStar4);
            stars[4]=(ImageView)root.findViewById(R.id.carCheckOrderIndexStar5);
            this.tvStationName=(TextView)root.findViewById(R.id.carCheckOrderIndexStationName);
            this.tvSaleInfo=(TextView)root.findViewById(R.id.carCheckOrderIndexSaleInfo);
            this.tvRest=(TextView)root.findViewById(R.id.carCheckOrderIndexRest);
            this.tvAvailableDay=(TextView)root.findViewById(R.id.carCheckOrderIndexAvailableDay);
            this.tvLocation=(TextView)root.findViewById(R.id.carCheckOrderIndexLocation);
            this.tvDistance=(TextView)root.findViewById(R.id.carCheckOrderIndexDistance);
            this.tvCheckTypeShow=(TextView)root.findViewById(R.id.carCheckOrderIndexCheckTypeShow);
            //按钮
            this.btnSmallCar=(Button)root.findViewById(R.id.searchSmallCar);
            this.btnBigCar=(Button)root.findViewById(R.id.searchBigCar);
            this.btnHomeService=(Button)root.findViewById(R.id.searchHomeService);
            // Captured before any bind changes a background, so it is the layout's style. The same
            // state is reused for all three buttons.
            this.btnNormal=btnSmallCar.getBackground().getConstantState();
            //添加点击事件
            btnSmallCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the text onBindViewHolder put into tvIndex, so it
                    // matches the station last bound to this holder. That text has to stay a plain
                    // integer for parseInt.
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject stationO=ja.getJSONObject(position);
                    goToCheck(stationO,"smallCar");
                }
            });
            btnBigCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same lookup as the small-car button, passing "bigCar" as the service type.
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject stationO=ja.getJSONObject(position);
                    goToCheck(stationO,"bigCar");
                }
            });
            btnHomeService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same lookup as the small-car button, passing "homeService" as the service
                    // type.
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));
                    JSONObject stationO=ja.getJSONObject(position);
                    goToCheck(stationO,"homeService");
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

        public TextView getTvScore() {
            return tvScore;
        }

        public ImageView[] getStars() {
            return stars;
        }

        public TextView getTvStationName() {
            return tvStationName;
        }

        public TextView getTvSaleInfo() {
            return tvSaleInfo;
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

        public Button getBtnSmallCar() {
            return btnSmallCar;
        }

        public Button getBtnBigCar() {
            return btnBigCar;
        }

        public Button getBtnHomeService() {
            return btnHomeService;
        }

        public TextView getTvCheckTypeShow() {
            return tvCheckTypeShow;
        }
    }

    /**
     * @description: 点击预约按钮，直接跳到预约界面。
     **/
    private void goToCheck(JSONObject stationO,String strFromType){
        //判断登录
        if(loginTool.judgeHasLogin()){
            //储存数据
            String strStationKey=stationO.getString("key");
            // Only a logged-in user gets here. The bundle carries the station key, its name, the
            // whole station JSON as text, a fixed "carCheck" source and the service type for the
            // next screen to read.
            String strStationName=stationO.getString("DATA_STATION_NAME");
            // A new local Bundle, separate from the adapter's bundle field, is built on every tap.
            Bundle bundle=new Bundle();
            bundle.putString("stationKey", strStationKey);
            bundle.putString("stationName", strStationName);
            bundle.putString("stationDetail",stationO.toString());
            bundle.putString("fromActivity","carCheck");
            bundle.putString("fromType",strFromType);
            //开展服务类型
            JSONObject canOfferDetail=stationO.getJSONObject("canOfferDetail");
            // The service type picks both the capability flag and the target screen. "bigCar"
            // opens BigCarChooseCar, while "smallCar", "sealNoCheck" and "homeService" open
            // CarCheckOrderChooseCar. An unsupported flag shows a toast instead, and any other
            // type does nothing.
            if(strFromType.equals("smallCar")){
                //判断是否支持业务项目
                if(canOfferDetail.getBoolean("canCheckSmallCar")){
                    Intent intent=new Intent(activity, CarCheckOrderChooseCar.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity,"该车检站不支持小车预约！",Toast.LENGTH_SHORT).show();
                }
            }else if(strFromType.equals("bigCar")){
                //判断是否支持业务项目
                if(canOfferDetail.getBoolean("canCheckBigCar")){
                    Intent intent=new Intent(activity, BigCarChooseCar.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity,"该车检站不支持大车预约！",Toast.LENGTH_SHORT).show();
                }
            }else if(strFromType.equals("sealNoCheck")){
                //判断是否支持业务项目
                if(canOfferDetail.getBoolean("canSealNoCheck")){
                    Intent intent=new Intent(activity, CarCheckOrderChooseCar.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity,"该车检站不支持免检盖章！",Toast.LENGTH_SHORT).show();
                }
            }else if(strFromType.equals("homeService")){
                //判断是否支持业务项目
                if(canOfferDetail.getBoolean("canHomeService")){
                    Intent intent=new Intent(activity, CarCheckOrderChooseCar.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity,"该车检站不支持取车待检！",Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            //跳到登录页
            Intent intent=new Intent(activity, Login.class);
            // Without a login the tap opens Login for a result under ReqAndResParam.ask_for_login.
            // The booking does not resume here, so the user has to tap again after logging in.
            activity.startActivityForResult(intent,ReqAndResParam.ask_for_login);
        }
    }
}
