/*
 * Shows the station's check price and a platform order price, loads the station's extra services
 * into a selectable list, and forwards the chosen ones to the date-selection page. Everything it
 * needs comes from the Intent's Bundle (stationDetail, carInfo, stationKey). initData reads those,
 * fills in the check price, and starts two POST requests whose handlers fill the order price and
 * install a fresh adapter. The approve button then reads the adapter's JSON rows, adds services,
 * isSetTime and, once loaded, orderPrice to that same Bundle, and passes it on. A success result
 * from the date page is passed on to this page's caller.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseDate.CarCheckOrderChooseDate;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class CarCheckOrderService extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private Bundle bundle;
    private RecyclerView rv;
    private TextView tvCheckPrice;
    private TextView tvOrderPrice;
    private SwipeRefreshLayout swipe;
    private CarCheckOrderServiceRVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_service);

        activity=this;
        cxHttpTool=new CxHttpTool(activity);

        // The extras Bundle is kept and written into later, so keys added on this page travel on
        // to the next page together with the ones received.
        bundle=getIntent().getExtras();
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv= findViewById(R.id.carCheckOrderServiceRV);
        rv.setLayoutManager(new LinearLayoutManager(this));

        swipe= findViewById(R.id.carCheckOrderServiceSwipe);
        tvCheckPrice= findViewById(R.id.carCheckOrderServiceCheckPrice);
        tvOrderPrice= findViewById(R.id.carCheckOrderServiceOrderPrice);

        initData();

        findViewById(R.id.carCheckOrderServiceApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection state lives in the adapter's JSON objects, under the "choose" key that
                // row taps flip. Before the services have loaded there is nothing to approve.
                if(adapter==null){
                    return;
                }
                JSONArray ja=adapter.getJa();
                JSONArray services=new JSONArray();

                int isSetTime=0;

                // Collects the chosen rows in order and sets isSetTime to 1 if any chosen row has
                // BASE_TYPE "setTime". For example, rows [setTime unchosen, custom chosen] give
                // one service and 0, and choosing the first as well gives two services and 1.
                for(int i=0;i<ja.size();i++){
                    JSONObject jaO=ja.getJSONObject(i);
                    boolean checked=jaO.getBoolean("choose");
                    if(checked) {
                        services.add(jaO);

                        //是否带定时
                        String base_type=jaO.getString("BASE_TYPE");
                        if(base_type.equals("setTime")){
                            isSetTime=1;
                        }
                    }
                }

                //跳转到时间选择页面
                Intent intent=new Intent(activity,CarCheckOrderChooseDate.class);
                // Written into the received Bundle, so the date page also gets stationDetail,
                // carInfo and stationKey, and orderPrice if the platform price request has already
                // succeeded.
                bundle.putString("services",services.toJSONString());
                bundle.putString("isSetTime",String.valueOf(isSetTime));
                intent.putExtras(bundle);
                // Started for a result so the payment outcome can come back through
                // onActivityResult.
                startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();

                // Called right after the requests are sent, so the spinner stops before their
                // responses arrive.
                swipe.setRefreshing(false);
            }
        });
    }

    private void initData() {
        String strStationDetail=bundle.getString("stationDetail");
        JSONObject stationDetailO=JSONObject.parseObject(strStationDetail);
        JSONObject checkPriceO=stationDetailO.getJSONObject("DATA_CHECK_PRICE");

        String strCarInfo=bundle.getString("carInfo");
        JSONObject carInfoO=JSONObject.parseObject(strCarInfo);
        // Prices in DATA_CHECK_PRICE are keyed by check type and oil type joined with an
        // underscore; checkType A and oilType B look up "A_B".
        String priceType=carInfoO.getString("checkType")+"_"+carInfoO.getString("oilType");

        String strCheckPrice=checkPriceO.getString(priceType);
        tvCheckPrice.setText(strCheckPrice+"元");
        // The platform price is fetched on every initData, so a pull-to-refresh reloads it as well
        // as the services.
        setOrderPrice();

        String strStationKey=bundle.getString("stationKey");

        String url=Params.dns+"phoneStationService.do";
        Map<String, String> params=new HashMap<String, String>();
        params.put("stationKey",strStationKey);

        CxHttpHandler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject jo=JSONObject.parseObject(result);
                // Each successful load replaces the adapter with fresh server data, so taps made
                // before a refresh are not carried over.
                if(jo.getBoolean("success")){
                    JSONArray data=jo.getJSONArray("data");
                    adapter=new CarCheckOrderServiceRVAdapter(data,activity);
                    rv.setAdapter(adapter);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //返回成功
        if(requestCode==ReqAndResParam.pay_result_back_request && resultCode==ReqAndResParam.pay_result_back_reponse){
            // Passes the same result code up and closes, so a completed payment also leaves this
            // page; any other result keeps it open.
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }

    private void setOrderPrice() {
        String url= Params.dns+"phoneGetPlatformPrice.do";
        // The platform price request sends no parameters.
        Map<String, String> params=new HashMap<String, String>();

        CxHttpHandler handler=new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o=JSONObject.parseObject(result);
                if(o.getBoolean("success")) {
                    JSONObject data=o.getJSONObject("data");

                    // Only DATA_SMALL_CAR_PRICE is read; when it is absent, neither the label nor
                    // orderPrice in the Bundle changes.
                    if(data.get("DATA_SMALL_CAR_PRICE")!=null) {
                        String ptPrice = data.getString("DATA_SMALL_CAR_PRICE");
                        // Stored in the Bundle so the approve handler forwards it to the date
                        // page.
                        bundle.putString("orderPrice", ptPrice);
                        tvOrderPrice.setText(ptPrice+"元");
                    }
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,false);
    }
}
