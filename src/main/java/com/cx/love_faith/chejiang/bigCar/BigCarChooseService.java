/*
 * Shows inspection prices for the selected tractor and trailer and fetches the platform fee before
 * the user can go on to date selection. The Bundle from BigCarChooseCar supplies hasHead, hasTail
 * and the stationDetail JSON. onCreate binds the views, reads the flags and calls init, which
 * starts the fee request and fills the price rows. The fee arrives asynchronously and is stored in
 * the same bundle as orderPrice. The approve button needs that value before it opens
 * BigCarChooseDate with the bundle.
 */
package com.cx.love_faith.chejiang.bigCar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.chooseDate.BigCarChooseDate;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class BigCarChooseService extends CxCommonActivity {
    private CxCommonActivity activity;
    private Bundle bundle;
    private CxHttpTool cxHttpTool;
    private LinearLayout llHeadCarPrice;
    private LinearLayout llTailCarPrice;
    private TextView tvHeadCarPrice;
    private TextView tvTailCarPrice;
    private TextView tvOrderPrice;
    private boolean hasHead,hasTail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_car_choose_service);
        activity=this;
        cxHttpTool=new CxHttpTool(activity);
        bundle=getIntent().getExtras();
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOrderPrice = (TextView)findViewById(R.id.bigCarChooseServiceTailCarOrderPrice);
        llHeadCarPrice = (LinearLayout)findViewById(R.id.bigCarChooseServiceLLHeadCarPrice);
        llTailCarPrice=(LinearLayout)findViewById(R.id.bigCarChooseServiceLLTailCarPrice);
        tvHeadCarPrice=(TextView)findViewById(R.id.bigCarChooseServiceHeadCarPrice);
        tvTailCarPrice=(TextView)findViewById(R.id.bigCarChooseServiceTailCarPrice);
        // Bundle.getBoolean returns false for a missing key, so an absent flag counts as no
        // vehicle.
        hasHead=bundle.getBoolean("hasHead");
        hasTail=bundle.getBoolean("hasTail");
        init();
        findViewById(R.id.bigCarChooseServiceApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 平台费用尚未取得时不能继续
                if(bundle.getString("orderPrice")==null){
                    return;
                }
                Intent intent=new Intent(activity,BigCarChooseDate.class);
                intent.putExtras(bundle);
                // Reuses the pay-result request code so a completed order from the date screen or
                // beyond is caught in onActivityResult.
                startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
            }
        });
    }
    private void init(){
        // The request is asynchronous and the rest of init runs at once. orderPrice is added to
        // the bundle only when the response arrives; until then approve does nothing.
        setOrderPrice();
        // Only the rows for selected vehicles are made visible. Both price texts are filled below
        // either way.
        if(hasHead){
            llHeadCarPrice.setVisibility(View.VISIBLE);
        }
        if(hasTail){
            llTailCarPrice.setVisibility(View.VISIBLE);
        }
        String strStationDetail=bundle.getString("stationDetail");
        // stationDetail must parse to an object holding DATA_CHECK_PRICE. For example, a
        // bigCar_diesel value of "300" is shown as "300元".
        JSONObject checkPriceO=JSONObject.parseObject(strStationDetail).getJSONObject("DATA_CHECK_PRICE");
        String strPrice=checkPriceO.getString("bigCar_diesel");
        tvHeadCarPrice.setText(strPrice+"元");
        String strPrice2=checkPriceO.getString("trailerCar_diesel");
        tvTailCarPrice.setText(strPrice2+"元");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReqAndResParam.pay_result_back_request&&resultCode==ReqAndResParam.pay_result_back_reponse) {//最下面预览页面下完订单返回时，需要返回订单列表
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
    private void setOrderPrice(){
        // The fee request is posted with an empty parameter map.
        String url= Params.dns+"phoneGetPlatformPrice.do";
        Map<String, String> params=new HashMap<>();
        Handler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o= JSONObject.parseObject(result);
                // The fee is recorded only when success is true and data holds DATA_BIG_CAR_PRICE.
                // Otherwise orderPrice stays absent and approve keeps returning early.
                if(o.getBoolean("success")){
                    JSONObject data=o.getJSONObject("data");
                    if (data.get("DATA_BIG_CAR_PRICE")!=null){
                        String ptPrice=data.getString("DATA_BIG_CAR_PRICE");
                        bundle.putString("orderPrice",ptPrice);
                        tvOrderPrice.setText(ptPrice+"元");
                    }
                }
            }

            @Override
            public void onMyFailure() {
                // No retry is made here, so approve stays blocked after a failure.
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,false);
    }

}
