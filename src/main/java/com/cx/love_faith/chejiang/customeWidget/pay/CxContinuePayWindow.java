/*
 * Shows a dialog for paying an existing order again: the user picks a payment method in CxPayWays
 * and confirms, which posts the order key, order type and method to the server. The reply's data
 * object is then dispatched by method. Alipay runs PayTask.payV2 on a new thread and hands the
 * result map to mHandler, which shows a toast. WeChat fills a PayReq and sends it through
 * Params.msgApi. The third method opens a PayResultWindow and starts CxFengShowEPay with the
 * returned form. The constructor builds the whole dialog, so showWindow can follow it directly.
 */
package com.cx.love_faith.chejiang.customeWidget.pay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.payTool.AliPayAuthResult;
import com.cx.love_faith.chejiang.tool.payTool.AliPayResult;
import com.cx.love_faith.chejiang.tool.payTool.PayResultWindow;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

public class CxContinuePayWindow {

    private CxCommonActivity activity;
    private AlertDialog.Builder builder;
    private CxPayWays payWays;
    private Button btnCancel,btnSure;
    /**
     * Created at the end of initWindow; the button listeners read this field only when clicked, by
     * which point it is always set.
     */
    private AlertDialog dialog;
    /**
     * Order type and key are sent with the request and reused in the WeChat extData and in the
     * PayResultWindow.
     */
    private String strOrderType;
    private String strOrderKey;
    private CxHttpTool cxHttpTool;

    public CxContinuePayWindow(CxCommonActivity activity,String strOrderType,String strOrderKey){
        this.activity = activity;
        this.strOrderType = strOrderType;
        this.strOrderKey = strOrderKey;
        initWindow();
        // Assigned after initWindow; that order works because cxHttpTool is only read inside the
        // confirm listener, which cannot run before the constructor returns.
        this.cxHttpTool = new CxHttpTool(activity);
    }

    private void initWindow(){
        this.builder = new AlertDialog.Builder(this.activity);
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Inflated without a parent; the builder attaches the view to the dialog in setView below.
        View view = layoutInflater.inflate(R.layout.cx_continue_pay_window,null,false);

        this.payWays = view.findViewById(R.id.cxContinuePayWindowPayWay);
        this.btnCancel = view.findViewById(R.id.cxContinuePayWindowCancel);
        this.btnSure = view.findViewById(R.id.cxContinuePayWindowSure);
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        });
        this.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request goes out, so results and errors appear as
                // toasts or new screens rather than inside it.
                dialog.dismiss();
                dialog.cancel();
                String url = Params.dns+"phonePersonCenterOrderContinuePay.do";
                Map<String,String> params = new HashMap<>();
                params.put("orderKey",strOrderKey);
                params.put("orderType",strOrderType);
                // The pay method is read at click time; CxPayWays returns "WeChatPay" until
                // another row is tapped.
                params.put("payWay",payWays.getStrPayWay());
                params.put("method","personInfoManager");
                params.put("deptrole",cxHttpTool.readDeptRole(activity));
                CxHttpHandler httpHandler = new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result){
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String strSuccess = data.getString("success");
                        // Any value other than the literal "failure" takes the success path; for
                        // "failure" the server's msg is shown instead.
                        if(!strSuccess.equals("failure")){
                            // The branches match the three codes CxPayWays can return; a code
                            // matching none of them does nothing.
                            String strPayWay = payWays.getStrPayWay();
                            if(strPayWay.equals("AliPay")){
                                final String strOrderInfo = data.getString("orderInfo");
                                // payV2 waits for the Alipay flow to finish, so it runs off the UI
                                // thread and reports back through mHandler, whose handleMessage
                                // shows the toast.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(activity);
                                        Map<String,String> result = alipay.payV2(strOrderInfo,true);
                                        Message msg = new Message();
                                        // This what value selects the payment branch of mHandler.
                                        msg.what = ReqAndResParam.alipay_pay_flag;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }else if(strPayWay.equals("WeChatPay")){
                                // For WeChat, orderInfo is an object whose result_code decides the
                                // path; only "SUCCESS" leads to the nested orderInfo holding the
                                // PayReq fields.
                                JSONObject resultO = data.getJSONObject("orderInfo");
                                String result_code = resultO.getString("result_code");
                                if(result_code.equals("SUCCESS")){
                                    JSONObject orderInfoO = resultO.getJSONObject("orderInfo");
                                    try{
                                        PayReq req = new PayReq();
                                        req.appId			= orderInfoO.getString("appid");
                                        req.partnerId		= orderInfoO.getString("partnerid");
                                        req.prepayId		= orderInfoO.getString("prepayid");
                                        req.nonceStr		= orderInfoO.getString("noncestr");
                                        req.timeStamp		= orderInfoO.getString("timestamp");
                                        req.packageValue	= orderInfoO.getString("package");
                                        req.sign			= orderInfoO.getString("sign");
                                        // extData carries the order type and key, with the type
                                        // repeated as fromActivity, so the WeChat pay response can
                                        // be tied back to this order.
                                        JSONObject extraO = new JSONObject();
                                        extraO.put("type", strOrderType);
                                        extraO.put("key", strOrderKey);
                                        extraO.put("fromActivity", strOrderType);
                                        req.extData = extraO.toJSONString();
                                        //发送支付请求
                                        Params.msgApi.sendReq(req);
                                    }catch(Exception e){
                                        // Any exception while building or sending the request is
                                        // reported as a toast with its message.
                                        e.printStackTrace();
                                        Toast.makeText(activity, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    String err_code = resultO.getString("err_code");
                                    // Unknown error codes keep this generic order-creation failure
                                    // message; the four known codes get specific text.
                                    String strMsg = "创建订单失败！";
                                    if(err_code.equals("ORDERPAID"))
                                        strMsg = "商户订单已支付，无需重复操作!";
                                    else if(err_code.equals("ORDERCLOSED"))
                                        strMsg = "当前订单已关闭，无法支付!";
                                    else if(err_code.equals("SYSTEMERROR"))
                                        strMsg = "系统超时!";
                                    else if(err_code.equals("OUT_TRADE_NO_USED"))
                                        strMsg = "同一笔交易不能多次提交!";
                                    Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                                }
                            }else if(strPayWay.equals("FengShouEPay")){
                                // The result window is built before CxFengShowEPay starts, with
                                // the order type given in two argument positions.
                                PayResultWindow resultWindow = new PayResultWindow(activity,strOrderType,strOrderKey,strOrderType,strPayWay);
                                resultWindow.buildWindow();
                                // Here orderInfo is a plain string, handed to CxFengShowEPay under
                                // the "orderInfo" key, which that activity loads as HTML.
                                String orderInfo = data.getString("orderInfo");
                                Bundle bundle = new Bundle();
                                bundle.putString("orderInfo",orderInfo);
                                Intent intent = new Intent(activity,CxFengShowEPay.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }else{
                            String strMsg = data.getString("msg");
                            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyFailure(){
                        // A failed request shows a generic toast; the dialog is already closed, so
                        // trying again means calling showWindow again.
                        Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                    }
                };

                // The request is sent only here, once per confirm tap.
                cxHttpTool.clientPost(url,params,httpHandler,true,true);
            }
        });

        this.builder.setView(view);
        this.builder.setTitle("继续支付");
        this.dialog = this.builder.create();
    }

    public void showWindow(){
        // Can be called more than once; the same dialog instance is shown each time and keeps the
        // last chosen pay method.
        this.dialog.show();
    }

    /**
     * Created as a field initializer, so it exists before the constructor body runs. The
     * no-argument Handler binds to the Looper of the thread that constructs the window, and
     * handleMessage and its toasts run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ReqAndResParam.alipay_pay_flag: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String,String>) msg.obj);
                    payResult.getResult();
                    // Any status other than "9000", including a missing one, is reported as a
                    // failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // The auth code is appended to the toast whether authorization succeeded or not.
                case ReqAndResParam.alipay_auth_flag: {
                    @SuppressWarnings("unchecked")
                    AliPayAuthResult authResult = new AliPayAuthResult((Map<String,String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Messages with any other what value are ignored.
                default:
                    break;
            }
        }
    };
}
