/*
 * Signs a user in with a phone number and a verification code requested from the server. The
 * send-code button checks the number with PhoneTool and posts it to phoneLoginPhoneCode.do. It
 * also starts a one-second Timer whose ticks go through mhandler to count the button label down.
 * The submit button posts phone, code and any referrer data to userLoginByPhone.do. On success it
 * stores account data in Params and passes the token to CxLoginTool. If PhoneTool.time differs
 * from PhoneTool.lastTime when the screen opens, the countdown continues from PhoneTool.time with
 * the button disabled.
 */
package com.cx.love_faith.chejiang.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 简述: 手机验证登录界面
 * */
public class LoginByPhone extends CxCommonActivity {

    private CxHttpTool cxHttpTool;
    private CxLoginTool loginTool;
    private EditText etPhone, etPhoneCode;
    private Button btnSendCode;
    private TextView tvRecommend;
    /**
     * Created by sendCode, or by onCreate when a countdown is resumed. mhandler cancels it when
     * the count reaches zero, and onDestroy cancels it if the activity goes away first.
     */
    private Timer timer = null;
    /**
     * Seconds left before a resend is allowed. mhandler shows this value, then decrements it, and
     * resets it to PhoneTool.lastTime at zero.
     */
    private int time;
    private CxCommonActivity activity;
    /**
     * Referrer JSON from the intent extras. It stays empty when none is given and is sent
     * unchanged as otherPerson on login.
     */
    private String extraData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);
        Bundle bundle = this.getIntent().getExtras();
        // Checking the stored value for null keeps extraData as the empty string when the key is
        // absent, which the referrer check below relies on.
        if (bundle != null && bundle.get("extraData") != null) {
            extraData = bundle.getString("extraData");
        }
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        loginTool = new CxLoginTool(activity);
        // 返回上一级页面
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etPhone = (EditText) findViewById(R.id.loginByPhonePhone);
        etPhoneCode = (EditText) findViewById(R.id.loginByPhoneCode);
        btnSendCode = (Button) findViewById(R.id.loginByPhoneSendCode);
        tvRecommend = (TextView) findViewById(R.id.loginByPhoneRecommend);

        // 获取验证码
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = String.valueOf(etPhone.getText());
                if (PhoneTool.checkPhone(strPhone)) {
                    sendCode(strPhone);
                } else {
                    Toast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 是否显示推荐人的账号
        if (!extraData.equals("")) {
            JSONObject otherPerson = JSONObject.parseObject(extraData);
            tvRecommend.setText("推荐您的账号：" + otherPerson.getString("phone"));
            tvRecommend.setVisibility(View.VISIBLE);
        }

        // 是否再推送验证码的时限中
        if (PhoneTool.time != PhoneTool.lastTime) {
            btnSendCode.setClickable(false);
            time = PhoneTool.time;
            String showStr = time + "s后重发";
            btnSendCode.setText(showStr);
            timer = new java.util.Timer();
            java.util.TimerTask timerTask = new java.util.TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    mhandler.sendMessage(message);
                }
            };
            // The first tick fires immediately, then once a second. TimerTask runs on the Timer's
            // own thread, so it only posts an empty Message and leaves view updates to mhandler.
            timer.schedule(timerTask, 0, 1000);
        }

        // 如果验证码正确则登录到系统
        findViewById(R.id.loginByPhoneSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginSubmit();
            }
        });
    }

    /**
     * The code is checked for emptiness before the phone is validated, so an empty code is
     * reported even when the number is also wrong.
     */
    private void loginSubmit() {
        String strPhoneCode = String.valueOf(etPhoneCode.getText());
        if (strPhoneCode.equals("")) {
            Toast.makeText(activity, "请输入验证码！", Toast.LENGTH_SHORT).show();
        } else {
            String strPhone = String.valueOf(etPhone.getText());
            if (!PhoneTool.checkPhone(strPhone)) {
                Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            } else {
                String url = Params.dns + "userLoginByPhone.do";
                Map<String, String> params = new HashMap<>();
                params.put("phone", strPhone);
                params.put("phoneCode", strPhoneCode);
                params.put("otherPerson", extraData);
                CxHttpHandler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject o = JSONObject.parseObject(result);
                        Toast.makeText(activity, o.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (o.getBoolean("success")) {
                            // These static Params values are set before the token is passed on, so
                            // anything updateLoginState or loadRights reads from Params already
                            // holds this login's data.
                            Params.alreadyHasAccount = o.getBoolean("alreadyHasAccount");
                            Params.coupons = o.getJSONArray("coupons");
                            String token = o.getString("token");
                            loginTool.updateLoginState(token);
                            loginTool.loadRights();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, false);
            }
        }
    }

    /**
     * The button is disabled and the countdown started before the request goes out, so repeated
     * taps cannot send a second request while it is pending.
     */
    private void sendCode(String strPhone) {
        btnSendCode.setClickable(false);
        PhoneTool.startMission();
        // PhoneTool.startMission() runs first, then the local countdown starts from
        // PhoneTool.lastTime.
        time = PhoneTool.lastTime;
        timer = new java.util.Timer();
        java.util.TimerTask timerTask = new java.util.TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                mhandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, 1000);
        String url = Params.dns + "phoneLoginPhoneCode.do";
        Map<String, String> params = new HashMap<>();
        params.put("phone", strPhone);
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    Toast.makeText(activity, o.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "手机验证码发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    /**
     * Created on the main thread, so it may update btnSendCode. With time = 3 the ticks show 3s,
     * 2s and 1s. On the fourth tick time is 0, so the label resets, time returns to
     * PhoneTool.lastTime, the timer stops and the button becomes clickable.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (time == 0) {
                btnSendCode.setText("获取验证码");
                time = PhoneTool.lastTime;
                timer.cancel();
                btnSendCode.setClickable(true);
            } else {
                String showStr = time + "s后重发";
                btnSendCode.setText(showStr);
                time--;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no countdown was ever started. Cancelling it stops further ticks from
        // posting to mhandler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
