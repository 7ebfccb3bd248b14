/*
 * Finishes a third-party login that the server wants tied to a phone number. The user requests an
 * SMS code and enters it, and the phone and code are posted to an endpoint chosen by the loginType
 * extra, WX or ZFB. Sending a code disables the send label and starts a Timer whose ticks go to a
 * main-thread handler, which shows a countdown and re-enables the label at zero. A successful bind
 * stores the server's account flag and coupons in Params, then updates the login state and loads
 * rights through CxLoginTool. A third action fetches the registration agreement and opens it in
 * NewsContent.
 */
package com.cx.love_faith.chejiang.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginBindPhone extends CxCommonActivity {

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private CxLoginTool loginTool;

    private TextView tvSendCode;
    private EditText etPhone;
    private EditText etCode;

    private String strPhone;
    private String strLoginType;

    /**
     * Seconds left in the countdown; set to PhoneTool.lastTime when a code is sent and again when
     * the count reaches zero.
     */
    private int time;
    /**
     * Stays null until the first code is sent, hence the null check in onDestroy.
     */
    private Timer timer = null;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * tvSendCode; the TimerTask ticks only send empty messages to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Example with a start of 3: the ticks show 3s, 2s and 1s, then the fourth tick, three
            // seconds after the first, finds 0, restores the label and stops the timer.
            if (time == 0) {// 当时间为0时停止计时器的运行
                tvSendCode.setText("获取验证码");
                time = PhoneTool.lastTime;
                timer.cancel();
                tvSendCode.setClickable(true);
            } else {// 否则将返回秒数字串输出，并递减1秒
                String showStr=time+"s后重发";
                tvSendCode.setText(showStr);
                time--;// 时间递减
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone);
        activity=this;

        cxHttpTool = new CxHttpTool(activity);
        loginTool = new CxLoginTool(activity);

        // getExtras must not be null, so callers have to supply a loginType extra; Login sends
        // "ZFB".
        strLoginType=getIntent().getExtras().getString("loginType");

        tvSendCode=(TextView)findViewById(R.id.loginBindPhoneGetCode);

        etPhone=(EditText)findViewById(R.id.loginBindPhoneNum);
        etCode=(EditText)findViewById(R.id.loginBindPhoneCode);

        //获取验证码
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        //确定提交
        findViewById(R.id.loginBindPhoneSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
        //查看平台注册协议
        findViewById(R.id.loginBindPhoneCheckContract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContract();
            }
        });


    }

    //提交绑定
    private void submitBind() {
        strPhone=String.valueOf(etPhone.getText());
        // checkPhone gates both sending and binding; the number is reread from the field into
        // strPhone each time.
        if(!PhoneTool.checkPhone(strPhone)){
            Toast.makeText(activity,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
        }else {
            String strCode=String.valueOf(etCode.getText());
            if(strCode.equals("")){
                Toast.makeText(activity,"请输入验证码！",Toast.LENGTH_SHORT).show();
            }else {
                // WX and ZFB use different bind endpoints but send the same two parameters.
                String url="";
                if(strLoginType.equals("WX")){
                    url=Params.dns+"wXRegeditPhoneBindPhone.do";
                }else if(strLoginType.equals("ZFB")){
                    url=Params.dns+"zFBRegeditBindPhoneByPhone.do";
                }
                Map<String,String> params=new HashMap<String,String>();
                params.put("phoneNumber",strPhone);
                params.put("code",strCode);
                Handler handler=new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject json=JSONObject.parseObject(result);
                        if(json.getBoolean("success")){
                            Toast.makeText(activity,"绑定手机成功！",Toast.LENGTH_SHORT).show();
                            String token=json.getString("token");
                            //记录是否已注册账户以及优惠券
                            Params.alreadyHasAccount=json.getBoolean("alreadyHasAccount");
                            Params.coupons=json.getJSONArray("coupons");

                            // Same finish sequence as Login: store the token, then load rights.
                            loginTool.updateLoginState(token);

                            loginTool.loadRights();

                        }else {
                            Toast.makeText(activity,json.getString("msg"),Toast.LENGTH_SHORT).show();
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
    }

    //发送手机验证码
    private void sendCode() {
        strPhone=String.valueOf(etPhone.getText());
        if(!PhoneTool.checkPhone(strPhone)){
            Toast.makeText(activity,"请输入正确的手机号！",Toast.LENGTH_SHORT).show();
        }else{
            // Disabled before the timer starts so repeated taps cannot start a second countdown;
            // only the tick at zero re-enables it.
            tvSendCode.setClickable(false);

            PhoneTool.startMission();

            time=PhoneTool.lastTime;
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            };
            // The first tick fires with no delay, so the starting value shows at once; after that
            // there is one tick every 1000 ms.
            timer.schedule(timerTask, 0, 1000);

            // The countdown starts before the request and does not depend on its outcome, so a
            // failed send still locks the label until zero.
            String url="";
            if(strLoginType.equals("WX")){
                url=Params.dns+"wXLoginPhoneCodeSend.do";
            }else if(strLoginType.equals("ZFB")) {
                url=Params.dns+"zFBLoginPhoneCodeSend.do";
            }
            Map<String,String> params=new HashMap<String,String>();
            params.put("phoneNumber",strPhone);
            CxHttpHandler httpHandler=new CxHttpHandler(activity) {
                @Override
                public void onMySuccess(String result) {
                    // The server's msg is shown without checking success, so both acceptance and
                    // rejection texts reach the user.
                    String msg=JSONObject.parseObject(result).getString("msg");
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMyFailure() {
                    Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
                }
            };
            cxHttpTool.clientPost(url,params,httpHandler,true,false);

        }
    }

    //查看平台注册协议
    private void checkContract() {
        String url=Params.dns+"phoneReadPassageById.do";
        Map<String,String> params=new HashMap<String, String>();
        // A fixed category id and title select the agreement passage on the server.
        params.put("passageKindId","NEWS/3301/3145/3150");
        params.put("passageName","平台注册协议");
        Handler handler=new CxHttpHandler(activity){
            @Override
            public void onMySuccess(String result) {
                JSONObject json= JSONObject.parseObject(result);
                // A reply with success false shows nothing.
                if(json.getBoolean("success")){
                    JSONObject data=json.getJSONObject("data");

                    Intent intent=new Intent(activity,NewsContent.class);
                    Bundle bundle=new Bundle();
                    // The data object is passed to NewsContent as a JSON string under the key
                    // "detail".
                    bundle.putString("detail",data.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"请求数据故障！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,false,false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the screen is gone, so the handler no longer updates a
        // destroyed view.
        if (timer != null) {
            timer.cancel();
        }
    }
}
