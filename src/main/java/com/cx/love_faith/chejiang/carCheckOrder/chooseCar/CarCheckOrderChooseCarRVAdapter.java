/*
 * Fills a RecyclerView of vehicle cards from a fastjson array and decides where a tap on each
 * card's action button leads. The constructor reads fromActivity and fromType from the incoming
 * Bundle, plus the hasHead/hasTail flags in the carCheck/bigCar case. onBindViewHolder combines
 * those values with each car's checkType and inspectionState to label the action, enable or
 * disable it, and shade the card. The holder's click listeners use the same values to pick the
 * next activity, and they find their row by parsing the position that binding writes into the
 * index TextView. Taps put carInfo and head/tail entries into the shared Bundle before passing it
 * on as extras.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCar;
import com.cx.love_faith.chejiang.carCheckOrder.chooseService.CarCheckOrderService;
import com.cx.love_faith.chejiang.carCheckOrder.chooseStation.CarCheckOrderChooseStation;
import com.cx.love_faith.chejiang.homeService.chooseDate.HomeServiceChooseDate;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCarCheckRecord;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheck;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheckInfo;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

/**
 * Each row of ja is a JSONObject read by key: image, vehicleLicense, inspectionState, checkType,
 * carInspectionType, carInspectionId, pvID, masterName, masterPhone and carType.
 */
public class CarCheckOrderChooseCarRVAdapter extends RecyclerView.Adapter {
    /**
     * Public and also reachable through getJa/setJa. Item count, binding and all three click
     * handlers index into whatever array is held at that moment, so after a swap the caller must
     * notify the adapter for rows to redraw.
     */
    public JSONArray ja;
    private Activity activity;
    /**
     * The caller's Bundle, kept by reference. Click handlers write into it and pass it on, so
     * entries added by one tap are still there on the next.
     */
    private Bundle bundle;
    private GlideTool glideTool;
    /**
     * fromType chooses the row rules only when fromActivity is "carCheck"; under "personCenter"
     * neither binding nor the clicks use it.
     */
    private String strFromType;
    private String strFromActivity;
    /**
     * Boxed flags that are assigned only when fromActivity is "carCheck" and fromType is "bigCar";
     * otherwise they stay null. The click handler unboxes them only in that same case, and they
     * record whether a head and a tail have already been chosen.
     */
    private Boolean hasHead;
    private Boolean hasTail;

    /**
     * A Bundle without "fromActivity", or without "fromType" when fromActivity is "carCheck",
     * throws a NullPointerException at the equals calls below.
     */
    public CarCheckOrderChooseCarRVAdapter(JSONArray ja, Activity activity, Bundle bundle){
        this.ja=ja;
        this.activity=activity;
        this.bundle=bundle;
        glideTool=new GlideTool(activity);
        strFromType=bundle.getString("fromType");
        strFromActivity=bundle.getString("fromActivity");
        if(strFromActivity.equals("carCheck")){
            if(strFromType.equals("bigCar")){
                // getBoolean returns false for a missing key, so a first visit that carries no
                // flags starts with both slots empty.
                hasHead=bundle.getBoolean("hasHead");
                hasTail=bundle.getBoolean("hasTail");
            }
        }
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the view itself. The holder
        // attaches its click listeners here, once per view rather than on every bind.
        return new CarCheckOrderChooseCarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_choose_car, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final JSONObject jsonObject=ja.getJSONObject(position); //获取当前位置的数据
        // The position is written into tvIndex as text. The holder's listeners are created before
        // any data is bound and recover their row only by parsing that text back.
        CarCheckOrderChooseCarViewHolder viewHolder=(CarCheckOrderChooseCarViewHolder) holder;  //自定义ViewHolder

        //设置index
        viewHolder.getTvIndex().setText(String.valueOf(position));
        //设置image
        String imageUrl=jsonObject.getString("image");
        glideTool.loadUrlImage(imageUrl,viewHolder.getImage());
        //设置车牌号
        viewHolder.getTvLicence().setText(jsonObject.getString("vehicleLicense"));
        //设置检测状态
        String strState=jsonObject.getString("inspectionState");
        // Any state other than "SEAL" gets the orange online-test label. If the key is missing,
        // getString returns null and the equals call throws.
        if(strState.equals("SEAL")) {
            viewHolder.getTvState().setText("免检盖章");
            viewHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
        }
        else{
            viewHolder.getTvState().setText("上线检测");
            viewHolder.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
        }
        //设置并限制"预约车检/不可车检"
        String strCheckType=jsonObject.getString("checkType");
        // Every carCheck case sets the text, clickability and background in both branches, so a
        // recycled holder never keeps a previous row's disabled look; the default case leaves them
        // as they were.
        if(strFromActivity.equals("carCheck")) { //直接从车检点过来
            switch (strFromType) { //不同类型判断是否不可订单
                case "smallCar":
                    // Enabled only for a non-SEAL car whose checkType is "smallCar". For example,
                    // checkType "smallCar" with state "SEAL" is greyed and not clickable, and so
                    // is checkType "bigCar" with any state.
                    if (!strCheckType.equals("smallCar") || strState.equals("SEAL")) { //如果不是小型车或者是免检车
                        viewHolder.getTvGoToCheck().setText("不可车检");
                        viewHolder.getLlGoToCheck().setClickable(false);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey2));
                    }
                    else {
                        viewHolder.getTvGoToCheck().setText("预约车检");
                        viewHolder.getLlGoToCheck().setClickable(true);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                    }
                    break;
                case "sealNoCheck":
                    // The reverse of the smallCar rule: only SEAL cars are selectable, whatever
                    // their checkType.
                    if (!strState.equals("SEAL")) { //如果不是免检车
                        viewHolder.getTvGoToCheck().setText("不可免检");
                        viewHolder.getLlGoToCheck().setClickable(false);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey2));
                    }
                    else {
                        viewHolder.getTvGoToCheck().setText("免检盖章");
                        viewHolder.getLlGoToCheck().setClickable(true);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                    }
                    break;
                case "bigCar":
                    // Both "bigCar" and "trailerCar" qualify if the car is not SEAL. Whether it
                    // becomes the head or the tail is decided later, on click, by carInspectionId.
                    if ((!strCheckType.equals("bigCar") && !strCheckType.equals("trailerCar")) || strState.equals("SEAL")) {  //如果不是绿通/挂车,或者是免检车
                        viewHolder.getTvGoToCheck().setText("不可添加");
                        viewHolder.getLlGoToCheck().setClickable(false);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey2));
                    }
                    else {
                        viewHolder.getTvGoToCheck().setText("添加车辆");
                        viewHolder.getLlGoToCheck().setClickable(true);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                    }
                    break;
                case "homeService":
                    // Same rule as smallCar: only non-SEAL cars with checkType "smallCar" are
                    // accepted.
                    if (!strCheckType.equals("smallCar") || strState.equals("SEAL")) { //如果不是小型车或者是免检车
                        viewHolder.getTvGoToCheck().setText("不可车检");
                        viewHolder.getLlGoToCheck().setClickable(false);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorDarkGrey2));
                    }
                    else {
                        viewHolder.getTvGoToCheck().setText("预约车检");
                        viewHolder.getLlGoToCheck().setClickable(true);
                        viewHolder.getLlMain().setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
                    }
                    break;
                default:
                    break;
            }
        }
        else if(strFromActivity.equals("personCenter")){ //从个人中心过来
            // From the personal centre only the label changes. Clickability and background are not
            // touched, so the tap target is chosen entirely in the click handler by state and
            // checkType.
            if(strState.equals("SEAL")){
                viewHolder.getTvGoToCheck().setText("免检盖章");
            }else{
                viewHolder.getTvGoToCheck().setText("预约车检");
            }
        }
        //设置车检类型
        String strCarInspectionName=jsonObject.getString("carInspectionType");
        // The readable inspection type is shown; the carInspectionId that drives the bigCar click
        // logic is not displayed.
        viewHolder.getTvInspectionType().setText(strCarInspectionName);
        //设置车主姓名
        viewHolder.getTvMasterName().setText(jsonObject.getString("masterName"));
        //设置车主电话
        viewHolder.getTvMasterPhone().setText(jsonObject.getString("masterPhone"));
        //设置车辆类型
        viewHolder.getTvCarType().setText(jsonObject.getString("carType"));
    }

    /**
     * Counts rows in whichever array ja holds now.
     */
    @Override
    public int getItemCount() {
        //数据条数
        return ja.size();
    }

    //自定义 ViewHolder
    public class CarCheckOrderChooseCarViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private LinearLayout llMain;
        private ImageView image;
        private TextView tvLicence;
        private TextView tvState;
        private TextView tvInspectionType;
        private TextView tvMasterName;
        private TextView tvMasterPhone;
        private TextView tvCarType;
        private TextView tvIndex;
        /**
         * The action button whose clickability binding toggles; tvGoToCheck is its label.
         */
        private LinearLayout llGoToCheck;
        private TextView tvGoToCheck;

        public CarCheckOrderChooseCarViewHolder(View root){
            super(root);
            this.root=root;
            // Views are looked up once per holder. The listeners below read these fields and the
            // adapter's fields when they fire, not when they are created.
            llMain=root.findViewById(R.id.carCheckOrderChooseCarMain);
            image=root.findViewById(R.id.carCheckOrderChooseCarImage);
            tvLicence=root.findViewById(R.id.carCheckOrderChooseCarLicence);
            tvState=root.findViewById(R.id.carCheckOrderChooseCarState);
            tvInspectionType=root.findViewById(R.id.carCheckOrderChooseCarCarInspectionType);
            tvMasterName=root.findViewById(R.id.carCheckOrderChooseCarMasterName);
            tvMasterPhone=root.findViewById(R.id.carCheckOrderChooseCarMasterPhone);
            tvCarType=root.findViewById(R.id.carCheckOrderChooseCarCarType);
            tvIndex=root.findViewById(R.id.carCheckOrderChooseCarIndex);
            llGoToCheck=root.findViewById(R.id.orderToCheckCar);
            tvGoToCheck=root.findViewById(R.id.orderToCheckCarText);

            //修改车辆信息
            root.findViewById(R.id.carCheckOrderChooseCarChangeInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the bound position back from tvIndex. This relies on binding always
                    // writing a plain integer there; any other text makes parseInt throw.
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));  //获得当前item的position
                    JSONObject jsonObject=ja.getJSONObject(position); //获得当前item详情

                    // A new Bundle rather than the shared one, so the edit screen receives only
                    // the "changeInfo" control flag and the row as JSON.
                    Bundle bundle=new Bundle();
                    bundle.putString("control","changeInfo");
                    bundle.putString("data",jsonObject.toJSONString());
                    Intent intent=new Intent(activity, CarCheckOrderChooseCarAddCar.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            //查看车检记录
            root.findViewById(R.id.checkOrderRecord).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取当前车辆的车辆ID
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));  //获得当前item的position
                    // Only the pvID field of the row is forwarded to the record screen, under the
                    // key "pvId".
                    JSONObject jo=ja.getJSONObject(position);
                    String pvId=jo.getString("pvID");
                    Intent intent=new Intent(activity, PersonCenterMyCarCheckRecord.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("pvId",pvId);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            //点击切换选择服务
            llGoToCheck.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //获取当前车辆信息
                    int position=Integer.parseInt(String.valueOf(tvIndex.getText()));  //获得当前item的position
                    JSONObject jsonObject=ja.getJSONObject(position);
                    String strInspectionId=jsonObject.getString("carInspectionId");
                    String strCheckType=jsonObject.getString("checkType");
                    // Written into the shared Bundle before routing, so every target below
                    // receives the whole row under "carInfo" along with the keys this screen
                    // arrived with.
                    bundle.putString("carInfo",jsonObject.toJSONString());

                    if(strFromActivity.equals("carCheck")){     //直接从车检点过来
                        if(strFromType.equals("smallCar")){
                            //跳转到选择车检服务界面
                            Intent intent=new Intent(activity, CarCheckOrderService.class);
                            intent.putExtras(bundle);
                            // All three order flows use the same request code, so their results
                            // come back to the host activity's onActivityResult.
                            activity.startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                        }
                        else if(strFromType.equals("sealNoCheck")){
                            //跳转到免检盖章基本信息提交
                            Intent intent=new Intent(activity, SealWithoutCheckInfo.class);
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                        }
                        else if(strFromType.equals("homeService")){
                            //跳转到选择日期时间
                            Intent intent=new Intent(activity, HomeServiceChooseDate.class);
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                        }
                        else if(strFromType.equals("bigCar")){
                            // success stays true unless the slot this car would fill is already
                            // taken.
                            boolean success=true;
                            //选择牵引车/挂车后返回上一界面
                            if(!strInspectionId.equals("23")) {  //如果不是车挂
                                if(hasHead){
                                    success=false;
                                    Toast toast=Toast.makeText(activity,"您已经选择了一辆牵引车！",Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                else {
                                    hasHead = true;
                                    bundle.putString("carHeadInfo", jsonObject.toString());
                                }
                            }
                            if(strInspectionId.equals("23")) { //如果是车挂
                                if(hasTail){
                                    success=false;
                                    Toast toast=Toast.makeText(activity,"您已经选择了一辆挂车！！",Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                else {
                                    hasTail = true;
                                    bundle.putString("carTailInfo", jsonObject.toString());
                                }
                            }
                            // On success the shared Bundle, now holding both flags, carInfo and
                            // the new head or tail JSON, goes back with result code 101 and this
                            // screen closes. On failure nothing is returned and the screen stays
                            // open.
                            if(success) {
                                Intent intent = new Intent();
                                bundle.putBoolean("hasHead", hasHead);
                                bundle.putBoolean("hasTail", hasTail);
                                intent.putExtras(bundle);
                                activity.setResult(101, intent);    //设置一下返回码
                                activity.finish();
                            }
                        }
                    }
                    else if(strFromActivity.equals("personCenter")){  //从个人中心过来
                        // SEAL is tested first, so a sealed car goes to SealWithoutCheck whatever
                        // its checkType. A non-SEAL car whose checkType matches none of the
                        // branches does nothing on tap.
                        String strState=jsonObject.getString("inspectionState");
                        if(strState.equals("SEAL")){
                            //免检盖章
                            Intent intent=new Intent(activity, SealWithoutCheck.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                        else if(strCheckType.equals("smallCar")){
                            //跳转预约车检
                            Intent intent=new Intent(activity, CarCheckOrderChooseStation.class);
                            // Unlike the order flow, these targets are started without a result
                            // request, so nothing comes back to this screen.
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                        else if(strCheckType.equals("bigCar")||strCheckType.equals("trailerCar")){
                            // Same head/tail split as the order flow. Here the flag is set to true
                            // outright and BigCar is opened, with no check for an earlier pick; the
                            // other flag is cleared, as the Bundle still holds an earlier tap's.
                            if(strInspectionId.equals("23")) { //如果是车挂
                                bundle.putBoolean("hasTail",true);
                                bundle.putBoolean("hasHead",false);
                                bundle.putString("carTailInfo", jsonObject.toJSONString());
                            }
                            else{   //其他都算车头
                                bundle.putBoolean("hasHead",true);
                                bundle.putBoolean("hasTail",false);
                                bundle.putString("carHeadInfo", jsonObject.toJSONString());
                            }
                            Intent intent=new Intent(activity, BigCar.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * root is kept only for this accessor; the other getters let onBindViewHolder reach the
         * views found in the constructor.
         */
        public View getRoot() {
            return root;
        }

        public LinearLayout getLlMain(){
            return  llMain;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getTvLicence() {
            return tvLicence;
        }

        public TextView getTvState() {
            return tvState;
        }

        public TextView getTvInspectionType() {
            return tvInspectionType;
        }

        public TextView getTvMasterName() {
            return tvMasterName;
        }

        public TextView getTvMasterPhone() {
            return tvMasterPhone;
        }

        public TextView getTvCarType() {
            return tvCarType;
        }

        public LinearLayout getLlGoToCheck() {
            return llGoToCheck;
        }

        public TextView getTvGoToCheck() {
            return tvGoToCheck;
        }
    }
}
