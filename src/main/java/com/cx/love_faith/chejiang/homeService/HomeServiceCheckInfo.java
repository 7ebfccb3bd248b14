/*
 * Shows a booking summary for a home vehicle inspection and lets the user pick a home service from
 * a server-supplied list. It then hands the validated contact, address and service data to
 * HomeServiceEnsurePay. The launching intent's extras Bundle is shared state: initData reads car
 * and station data from it, setOrderPrice writes "orderPrice" into it from an async callback, and
 * createOrder adds the user's entries before forwarding the whole Bundle. The pay button does
 * nothing until the platform price has arrived. When the pay screen reports the pay-result
 * response, this screen passes that code back to its own caller and closes.
 */
package com.cx.love_faith.chejiang.homeService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class HomeServiceCheckInfo extends CxCommonActivity {

    /**
     * Holds this activity so anonymous listeners and HTTP handlers can use it as their Context.
     */
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    /**
     * The launching intent's extras; initData reads from it right away, so the activity needs
     * extras to start. Later steps also write keys into it.
     */
    private Bundle bundle;

    private TextView tvStationName;
    private TextView tvCarLicence;
    private TextView tvMasterName;
    private EditText etContactName;
    private EditText etContactPhone;
    private LinearLayout llService;
    private TextView tvService;
    private TextView tvAddress;
    private TextView tvDate;
    private TextView tvPrice;
    private TextView tvOrderPrice;
    private TextView tvCheckPrice;

    private String strCarLicence;
    private String strMasterPhone;
    private String strMasterName;
    private String strServiceKey;//区域键
    private String strDate;//验车日期
    private String strPrice;//服务价格

    /**
     * Position of the chosen dialog item as a string, and the chosen item's full JSON. Both stay
     * null until the user picks a service.
     */
    private String strServiceIndex;
    private String strServiceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service_check_info);

        activity = this;

        bundle = getIntent().getExtras();
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStationName = (TextView) findViewById(R.id.homeServiceCheckInfoStationName);
        tvCarLicence = (TextView) findViewById(R.id.homeServiceCheckInfoCarLicence);
        tvMasterName = (TextView) findViewById(R.id.homeServiceCheckInfoMasterName);
        etContactName = (EditText) findViewById(R.id.homeServiceCheckInfoContactName);
        etContactPhone = (EditText) findViewById(R.id.homeServiceCheckInfoContactPhone);
        llService = (LinearLayout) findViewById(R.id.homeServiceCheckInfoLLService);
        tvService = (TextView) findViewById(R.id.homeServiceCheckInfoService);
        tvAddress = (TextView) findViewById(R.id.homeServiceCheckInfoAddress);
        tvDate = (TextView) findViewById(R.id.homeServiceCheckInfoDate);
        tvPrice = (TextView) findViewById(R.id.homeServiceCheckInfoPrice);
        tvOrderPrice = (TextView) findViewById(R.id.homeServiceCheckInfoOrderPrice);
        tvCheckPrice = (TextView) findViewById(R.id.homeServiceCheckInfoCheckPrice);

        // Runs after every view is looked up, because it writes into them. It also starts the
        // platform price request.
        initData();

        llService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseService();
            }
        });

        findViewById(R.id.homeServiceCheckInfoGoToPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 平台费用尚未取得时不能下单
                if (bundle.getString("orderPrice")==null){
                    return;
                }
                createOrder();
            }
        });
    }

    /**
     * Rebuilt on every fetch, in the same order, so a dialog position indexes straight into
     * serviceArray.
     */
    private JSONArray serviceArray;
    private String[] strServices;

    /**
     * Each tap on the service row posts the station key with type "homeService". The returned list
     * is then shown as a single-choice dialog, so the list is fetched fresh every time.
     */
    private void chooseService(){
        String strStationKey = bundle.getString("stationKey");
        String url = Params.dns+"phoneStationServiceByType.do";
        Map<String,String> params = new HashMap<>();
        params.put("stationKey",strStationKey);
        params.put("type","homeService");
        Handler handler = new CxHttpHandler(activity){
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                serviceArray = o.getJSONArray("data");

                strServices = new String[serviceArray.size()];
                String serviceItem = "";
                for (int i=0;i<serviceArray.size();i++){
                    JSONObject data = serviceArray.getJSONObject(i);
                    // For a BASE_NAME of "A" and a BASE_SALE_PRICE of "50", the label becomes "A
                    // 费用：50元".
                    serviceItem = data.getString("BASE_NAME")+"   费用："+data.getString("BASE_SALE_PRICE")+"元";
                    strServices[i] = serviceItem;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("选择区域");
                // -1 preselects nothing, so a choice counts only once the user taps an item.
                builder.setSingleChoiceItems(strServices, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject serviceO = serviceArray.getJSONObject(which);
                        // The index and the JSON detail are forwarded as "serviceIndex" and
                        // "serviceDetail" when the order is created.
                        strServiceIndex = String.valueOf(which);
                        strPrice = serviceO.getString("BASE_SALE_PRICE");
                        strServiceKey = serviceO.getString("serviceKey");
                        strServiceDetail = serviceO.toJSONString();

                        tvService.setText(serviceO.getString("BASE_NAME"));
                        tvService.setTextColor(getResources().getColor(R.color.colorLightBlue));
                        tvPrice.setText(serviceO.getString("BASE_SALE_PRICE")+"元");
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url,params,handler,true,false);
    }

    /**
     * Checks run in a fixed order: name, phone, service, address. The first failure shows a toast
     * and stops; only when all pass is the pay screen started.
     */
    private void createOrder(){
        //验证联系人姓名
        String strContactName = etContactName.getText().toString();
        if (strContactName.equals("")){
            Toast.makeText(activity, "请输入联系人姓名！", Toast.LENGTH_SHORT).show();
        }else {
            //验证联系人电话
            String strContactPhone = etContactPhone.getText().toString();
            // The flow continues only when PhoneTool.checkPhone returns true. The field starts
            // prefilled with the owner's phone.
            if (!PhoneTool.checkPhone(strContactPhone)){
                Toast.makeText(activity, "请输入正确的联系人电话！", Toast.LENGTH_SHORT).show();
            }else {
                //验证区域和价格
                if (strServiceKey==null||strPrice==null){
                    Toast.makeText(activity, "请选择区域！", Toast.LENGTH_SHORT).show();
                }else {
                    //验证详细地址
                    String strAddress = String.valueOf(tvAddress.getText());
                    if (strAddress.equals("")){
                        Toast.makeText(activity, "请填写详细地址！", Toast.LENGTH_SHORT).show();
                    }else {
                        //可以创建订单了
                        bundle.putString("contactName",strContactName);
                        bundle.putString("contactPhone",strContactPhone);
                        bundle.putString("address",strAddress);
                        bundle.putString("serviceDetail",strServiceDetail);
                        bundle.putString("serviceIndex",strServiceIndex);

                        Intent intent = new Intent(this,HomeServiceEnsurePay.class);
                        intent.putExtras(bundle);
                        // The request code is matched in onActivityResult to pick out the pay
                        // screen's result.
                        startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                    }
                }
            }
        }
    }

    /**
     * Parses the carInfo JSON string from the extras and fills the read-only summary views. It
     * also prefills the editable contact fields.
     */
    private void initData() {
        //展示价格
        setOrderPrice();

        //展示验车信息
        JSONObject carInfo = JSONObject.parseObject(bundle.getString("carInfo"));
        strCarLicence = carInfo.getString("vehicleLicense");
        String strStationName = bundle.getString("stationName");
        tvStationName.setText(strStationName);

        //展示验车价格
        String strStationDetail = bundle.getString("stationDetail");
        JSONObject checkPriceO = JSONObject.parseObject(strStationDetail).getJSONObject("DATA_CHECK_PRICE");
        // The check price is picked by joining two car fields; with checkType "A" and oilType "B",
        // the key "A_B" is looked up in DATA_CHECK_PRICE.
        String priceType = carInfo.getString("checkType")+"_"+carInfo.getString("oilType");
        tvCheckPrice.setText(checkPriceO.getString(priceType)+"元");

        strDate = bundle.getString("chooseDate");
        tvDate.setText(strDate);
        tvCarLicence.setText(strCarLicence);

        strMasterName = carInfo.getString("masterName");
        tvMasterName.setText(strMasterName);
        // The contact name and phone start as the owner's values but can be edited before paying.
        etContactName.setText(strMasterName);

        strMasterPhone = carInfo.getString("masterPhone");
        etContactPhone.setText(strMasterPhone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact pair closes the screen; any other result, such as backing out of the pay
        // screen, leaves the form open for changes.
        if (requestCode==ReqAndResParam.pay_result_back_request&&resultCode==ReqAndResParam.pay_result_back_reponse){
            // Passes the response code upward so the screen that opened this one can react the
            // same way.
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }

    /**
     * Posts with no parameters. On a reply with success true and a present
     * DATA_HOME_SERVICE_PRICE, it stores the price in the Bundle, which enables the pay button,
     * and shows it. Any other reply changes nothing.
     */
    private void setOrderPrice(){
        String url = Params.dns+"phoneGetPlatformPrice.do";
        Map<String,String> params = new HashMap<>();
        Handler handler = new CxHttpHandler(activity){
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")){
                    JSONObject data = o.getJSONObject("data");
                    // A missing key leaves "orderPrice" unset, so the pay button keeps ignoring
                    // taps.
                    if (data.get("DATA_HOME_SERVICE_PRICE")!=null){
                        String ptPrice = data.getString("DATA_HOME_SERVICE_PRICE");
                        bundle.putString("orderPrice",ptPrice);
                        tvOrderPrice.setText(ptPrice+"元");
                    }
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,false);
    }
}
