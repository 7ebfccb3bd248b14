/*
 * Shows a non-cancelable dialog after a payment attempt and lets the user either confirm
 * completion or report a failure. Confirming posts the order's type and key to
 * phoneCheckOrderState.do and, when the reply's data carries success, opens CarCheckOrderResult
 * with the returned state. Reporting failure only closes screens and shows a hint. All request
 * values are fixed in the constructor, and buildWindow creates and shows a dialog, so it belongs
 * on the UI thread.
 */
package com.cx.love_faith.chejiang.tool.payTool;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.result.CarCheckOrderResult;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class PayResultWindow {
    private CxCommonActivity activity;
    private String type;
    private String key;
    private String fromActivity;
    private String payWay;
    private CxHttpTool cxHttpTool;

    public PayResultWindow(CxCommonActivity activity, String type, String key, String fromActivity, String payWay){
        this.activity = activity;
        this.type = type;
        this.key = key;
        this.fromActivity = fromActivity;
        this.payWay = payWay;

        this.cxHttpTool = new CxHttpTool(activity);
    }

    public void buildWindow(){
        //实例化AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();

        //设置标题
        dialog.setTitle("支付结果");
        // With cancel disabled, back presses and outside taps do not close the dialog, so the two
        // buttons are the only way out.
        dialog.setCancelable(false);

        //加载自定义布局
        View view = View.inflate(activity, R.layout.window_pay_result, null);

        //赋值给dialog处理
        dialog.setView(view);
        //显示弹窗
        dialog.show();

        view.findViewById(R.id.windowPayResultFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLocalClassName gives the class name relative to the app package, so this
                // matches only that one callback screen, which is closed before the status request
                // is sent.
                if (activity.getLocalClassName().equals("wxapi.WXPayEntryActivity")) {
                    activity.finish();
                }
                dialog.dismiss();

                String url = Params.dns+"phoneCheckOrderState.do";
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type);
                params.put("key", key);
                params.put("method", "personInfoManager");
                params.put("deptrole", cxHttpTool.readDeptRole(activity));
                Handler handler=new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject dataO = JSONObject.parseObject(result).getJSONObject("data");

                        boolean success = dataO.getBoolean("success");
                        if(success){
                            String state = dataO.getString("state");
                            if (state.equals("NOTPAY")){
                                Toast.makeText(activity,"订单支付失败！",Toast.LENGTH_SHORT).show();
                            }else if(state.equals("PAY")){
                                Toast.makeText(activity,"订单支付成功！",Toast.LENGTH_SHORT).show();
                            }
                            Intent intent=new Intent(activity, CarCheckOrderResult.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("state",state);
                            bundle.putString("fromActivity",fromActivity);
                            intent.putExtras(bundle);
                            // The result screen is launched from Params.ensureActivity rather than
                            // activity, which may have been finished above. States other than
                            // NOTPAY and PAY show no toast but still open the result screen with
                            // that state.
                            Params.ensureActivity.startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                        }else{
                            Toast.makeText(activity,dataO.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                    }
                };

                cxHttpTool.clientPost(url,params,handler,true,true);
            }
        });

        view.findViewById(R.id.windowPayResultFailure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Every pay way except FengShouEPay closes the hosting screen; for FengShouEPay
                // that activity stays open.
                if(!payWay.equals("FengShouEPay")){
                    activity.finish();
                }
                Toast.makeText(activity,"请到个人中心的相关订单中查询并继续支付!",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
