/*
 * Hosts the login screen and drives four ways to sign in (name and password, SMS code, ZFB
 * authorization, WX authorization), plus registration and password reset. Password and ZFB logins
 * post to the server and, when the reply carries a token, pass it to loginTool.updateLoginState
 * and then call loginTool.loadRights. ZFB login takes two server round trips. First the server
 * returns a signed authInfo string. A blocking SDK call then runs on a worker thread, and its
 * result comes back to zfbHandler on the main thread, which posts the auth code back to the
 * server. Child screens started for a result report success through onActivityResult, which passes
 * it on and closes this screen.
 */
package com.cx.love_faith.chejiang.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.payTool.AliPayAuthResult;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

public class Login extends CxCommonActivity {

    /**
     * Same object as this, kept so anonymous listeners and handlers can pass the activity as a
     * Context without writing Login.this.
     */
    private CxCommonActivity activity;
    private EditText etUserName;
    private EditText etPassword;
    private CxHttpTool cxHttpTool;
    private CxLoginTool loginTool;
    //构造handler对象用以与阿里进行交互
    private Handler zfbHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages tagged ask_for_ZFB_login are handled; the worker thread in loginByZFB
            // sends exactly these, with the SDK's result map as obj.
            if(msg.what == ReqAndResParam.ask_for_ZFB_login){
                AliPayAuthResult authResult = new AliPayAuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // The auth code from the successful grant becomes the code parameter of the
                    // second ZFB request below.
                    String authCode=authResult.getAuthCode();

                    String url=Params.dns+"zFBLoginByPhone.do";
                    Map<String,String> params=new HashMap<String, String>();
                    params.put("code",authCode);
                    Handler handler=new CxHttpHandler(activity){
                        @Override
                        public void onMySuccess(String result) {
                            JSONObject json= JSONObject.parseObject(result);
                            if(json.getBoolean("success")){
                                //提示服务端返回的信息
                                String strMsg=json.getString("msg");
                                Toast.makeText(activity,strMsg,Toast.LENGTH_SHORT).show();
                                // When the reply sets needBind, login is not finished yet. The
                                // bind screen is opened with the same ZFB request code, so its
                                // success returns through the ZFB branch of onActivityResult and
                                // closes this screen.
                                if(json.getBoolean("needBind")){
                                    //需要绑定手机
                                    Intent intent=new Intent(activity,LoginBindPhone.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("loginType","ZFB");
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,ReqAndResParam.ask_for_ZFB_login);
                                }else {
                                    //修改登录状态并加载权限
                                    String token=json.getString("token");

                                    // Same two-step finish as the password path: store the token,
                                    // then load rights.
                                    loginTool.updateLoginState(token);

                                    loginTool.loadRights();
                                }
                            }else {
                                Toast.makeText(activity,"支付宝登录失败！",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onMyFailure() {
                            Toast.makeText(activity,"支付宝登录失败！",Toast.LENGTH_SHORT).show();
                        }
                    };
                    cxHttpTool.clientPost(url,params,handler,true,false);
                } else {
                    // Any status or result code other than the pair checked above lands here; the
                    // auth code is shown even if it is null.
                    Toast.makeText(activity, "授权失败"+String.format("authCode:%s",authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set before the tools are built, because both constructors receive it.
        activity=this;
        loginTool=new CxLoginTool(activity);

        cxHttpTool= new CxHttpTool(activity);

        // Stores this screen in the shared static Params.loginActivity.
        Params.loginActivity=activity;

        //返回首页
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller receives no success code.
                finish();
            }
        });

        etUserName=(EditText)findViewById(R.id.loginUserName);
        etPassword=(EditText)findViewById(R.id.loginPassword);

        //用户名密码登录
        findViewById(R.id.loginSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByNameAndPassword();
            }
        });
        //手机验证码登录
        findViewById(R.id.loginByPhoneCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPhoneMessage();
            }
        });
        //支付宝登录
        findViewById(R.id.loginByAli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByZFB();
            }
        });
        //微信登录
        findViewById(R.id.loginByWX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWX();
            }
        });
        //注册
        findViewById(R.id.loginRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerFunc();
            }
        });
        //忘记密码
        findViewById(R.id.loginForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,LoginForgetPassword.class);
                startActivity(intent);
            }
        });

    }

    //实现用户名密码登录
    private void loginByNameAndPassword() {
        // Empty input is rejected before the password is read; a name made only of spaces passes
        // this check.
        String strUserName=String.valueOf(etUserName.getText());
        if(strUserName.equals("")){
            Toast.makeText(activity,"请输入用户名！",Toast.LENGTH_SHORT).show();
        }else {
            String strPassword=String.valueOf(etPassword.getText());
            if(strPassword.equals("")){
                Toast.makeText(activity,"请输入密码！",Toast.LENGTH_SHORT).show();
            }else {
                Map<String,String> params=new HashMap<String,String>();
                params.put("username",strUserName);
                params.put("password",strPassword);
                Handler handler=new CxHttpHandler(activity){
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject json=JSONObject.parseObject(result);
                        if(json.getBoolean("success")){
                            String token=json.getString("token");
                            //记录是否已注册账户以及优惠券
                            Params.alreadyHasAccount=true;
                            Params.coupons=new JSONArray();


                            loginTool.updateLoginState(token);

                            loginTool.loadRights();
                        }else {
                            // A reply with success false shows the server's msg text as is.
                            Toast.makeText(activity,json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity,"登录失败！",Toast.LENGTH_SHORT).show();
                    }
                };
                // Unlike the ZFB path, this request goes through loginTool rather than cxHttpTool.
                loginTool.loginByNameAndPSW(params,handler);
             }
        }
    }

    //执行手机短信登录
    private void loginByPhoneMessage() {
        Intent intent=new Intent(activity,LoginByPhone.class);
        // LoginByPhone's success arrives in onActivityResult under ask_for_message_login.
        startActivityForResult(intent,ReqAndResParam.ask_for_message_login);
    }

    //执行支付宝授权登录
    private void loginByZFB() {
        // This is the first ZFB round trip, which fetches the signed authInfo; the second round
        // trip happens in zfbHandler.
        String url=Params.dns+"zFBLoginGetSign.do";
        // The map stays empty, so the request carries no parameters.
        Map<String,String> params=new HashMap<String, String>();
        Handler handler=new CxHttpHandler(activity){
            @Override
            public void onMySuccess(String result) {
                JSONObject jsonResult = JSONObject.parseObject(result);
                if (jsonResult.getBoolean("success")) {
                    String strAuthInfo=jsonResult.getString("authInfo");
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(activity);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(strAuthInfo, true);
                            //在handler中更新UI
                            Message msg=new Message();
                            // This tag must match the check in zfbHandler, or the result is
                            // ignored.
                            msg.what=ReqAndResParam.ask_for_ZFB_login;
                            msg.obj=result;
                            // authV2 blocks, so it runs off the main thread. The result map
                            // travels to zfbHandler, which was created during construction on the
                            // main thread, so its toasts and requests run there.
                            zfbHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
                } else {
                    Toast.makeText(activity,"支付宝登录故障！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity,"支付宝登录故障！",Toast.LENGTH_SHORT).show();
            }
        };
        cxHttpTool.clientPost(url,params,handler,true,false);
    }

    //执行微信登录
    private void loginByWX() {
        SendAuth.Req req=new SendAuth.Req();
        // Only the scope is set on the request; sendReq returns nothing here, so this method does
        // not complete the login itself.
        req.scope="snsapi_userinfo";
        // Params.msgApi must already be initialized before this button is tapped.
        Params.msgApi.sendReq(req);
    }

    //注册函数
    private void registerFunc() {
        Intent intent=new Intent(activity,Register.class);
        // A registration that ends in login reports reply_for_login_success under
        // ask_for_register.
        startActivityForResult(intent,ReqAndResParam.ask_for_register);
    }

    //获取回传结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four request codes follow the same rule: only reply_for_login_success counts, and
        // any other result code leaves this screen open.
        if(requestCode==ReqAndResParam.ask_for_message_login&&resultCode==ReqAndResParam.reply_for_login_success){
            // Passes success on to whatever started Login, then closes Login.
            setResult(ReqAndResParam.reply_for_login_success);
            finish();
        }

        if(requestCode==ReqAndResParam.ask_for_ZFB_login&&resultCode==ReqAndResParam.reply_for_login_success){
            setResult(ReqAndResParam.reply_for_login_success);
            finish();
        }

        if(requestCode==ReqAndResParam.ask_for_WX_login&&resultCode==ReqAndResParam.reply_for_login_success){
            setResult(ReqAndResParam.reply_for_login_success);
            finish();
        }
        if(requestCode==ReqAndResParam.ask_for_register&&resultCode==ReqAndResParam.reply_for_login_success){
            setResult(ReqAndResParam.reply_for_login_success);
            finish();
        }
    }
}
