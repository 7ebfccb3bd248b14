/*
 * Starts a payment from a server reply held in data, choosing the channel named by payWays. For
 * AliPay it runs PayTask on a new thread and hands the result map back through mHandler. For
 * WeChatPay it fills a PayReq from the reply and sends it through the shared Params.msgApi. For
 * FengShouEPay it opens PayResultWindow and then launches CxFengShowEPay. A reply marked failure
 * only shows its message. payLogic is the entry point and sets orderKey, which the AliPay thread
 * reads afterwards.
 */
package com.cx.love_faith.chejiang.tool.payTool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.pay.CxFengShowEPay;
import com.cx.love_faith.chejiang.customeWidget.pay.CxPayWays;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

public class PayTool {
    private JSONObject data;
    private CxPayWays payWays;
    private CxCommonActivity activity;
    private String type;
    private String fromActivity;
    private String orderKey;

    public PayTool(JSONObject data, CxPayWays payWays, CxCommonActivity activity, String type, String fromActivity){
        this.data = data;
        this.payWays = payWays;
        this.activity = activity;
        this.type = type;
        this.fromActivity = fromActivity;
    }

    public void payLogic(){
        // Only the exact string failure takes the error branch below; any other success value goes
        // on to the payment channels.
        String strSuccess = data.getString("success");
        this.orderKey = data.getString("key");

        if (!strSuccess.equals("failure")) {
            // A pay way other than the three names checked below does nothing and shows no
            // message.
            String strPayWay = payWays.getStrPayWay();
            if (strPayWay.equals("AliPay")) {
                final String strOrderInfo = data.getString("orderInfo");

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayTool.this.activity);
                        // The map returned by payV2 is posted to mHandler with type and orderKey
                        // in the message bundle, so handling returns to the handler's thread.
                        Map<String, String> result = alipay.payV2(strOrderInfo, true);
                        Message msg = new Message();
                        msg.what = ReqAndResParam.alipay_pay_flag;
                        msg.obj = result;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", PayTool.this.type);
                        bundle.putString("key", PayTool.this.orderKey);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (strPayWay.equals("WeChatPay")) {
                // extraO is sent as PayReq.extData so that the order type, key and originating
                // screen come back with WeChat's payment response.
                JSONObject extraO = new JSONObject();
                extraO.put("type", type);
                extraO.put("key", orderKey);
                extraO.put("fromActivity", fromActivity);
                JSONObject resultO = data.getJSONObject("orderInfo");

                // The reply nests two levels: data.orderInfo holds result_code or err_code, and
                // data.orderInfo.orderInfo holds the signing fields copied below.
                String result_code = resultO.getString("result_code");
                if (result_code.equals("SUCCESS")) {
                    JSONObject orderInfoO = resultO.getJSONObject("orderInfo");

                    PayReq req = new PayReq();
                    try {
                        // Params.msgApi is the instance WeChatPayRegister.onReceive creates and
                        // registers. Any exception in this block, including one from sendReq, is
                        // shown as a toast instead of leaving payLogic.
                        req.appId = orderInfoO.getString("appid");
                        req.partnerId = orderInfoO.getString("partnerid");
                        req.prepayId = orderInfoO.getString("prepayid");
                        req.nonceStr = orderInfoO.getString("noncestr");
                        req.timeStamp = orderInfoO.getString("timestamp");
                        req.packageValue = orderInfoO.getString("package");
                        req.sign = orderInfoO.getString("sign");
                        req.extData = extraO.toJSONString(); // optional
                        // 在支付之前，如果应用没有注册到微信，应该先调用registerApp将应用注册到微信

                        Params.msgApi.sendReq(req);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(activity,"异常："+ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String err_code = resultO.getString("err_code");
                    String msg = "创建订单失败！";
                    // Error codes not listed here keep the generic order-creation failure message.
                    if(err_code.equals("ORDERPAID")){
                        msg = "商户订单已支付，无需重复操作!";
                    }else if(err_code.equals("ORDERCLOSED")){
                        msg = "当前订单已关闭，无法支付!";
                    }else if(err_code.equals("SYSTEMERROR")){
                        msg = "系统超时!";
                    }else if (err_code.equals("OUT_TRADE_NO_USED")){
                        msg = "同一笔交易不能多次提交!";
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            } else if (strPayWay.equals("FengShouEPay")) {
                 // The result window is built before CxFengShowEPay starts, so the dialog is
                 // already waiting on this activity when the user returns. Here orderInfo is
                 // passed on as a plain string.
                 PayResultWindow prw = new PayResultWindow(activity, type, orderKey, fromActivity, strPayWay);
                 prw.buildWindow();

                 String orderInfo = data.getString("orderInfo");
                 Bundle bundle = new Bundle();
                 bundle.putString("orderInfo", orderInfo);
                 Intent intent = new Intent(activity, CxFengShowEPay.class);
                 intent.putExtras(bundle);
                 activity.startActivity(intent);
            }
        } else {
            String msg = data.getString("msg");
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付宝支付
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructed this PayTool,
        // because it is created in a field initializer. The Toast and dialog calls below need that
        // thread to be the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ReqAndResParam.alipay_pay_flag: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

                        // type and key come from the bundle filled on the worker thread, while
                        // fromActivity and the pay way name are read from this object's fields.
                        Bundle bundle = msg.getData();
                        String type = bundle.getString("type");
                        String key = bundle.getString("key");

                        PayResultWindow prw = new PayResultWindow(activity, type, key, fromActivity, payWays.getStrPayWay());
                        prw.buildWindow();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case ReqAndResParam.alipay_auth_flag: {
                    @SuppressWarnings("unchecked")
                    AliPayAuthResult authResult = new AliPayAuthResult((Map<String, String>) msg.obj, true);
                    // Authorization counts as successful only when both the status and the result
                    // code match. The auth code is shown in either case.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(activity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(activity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
