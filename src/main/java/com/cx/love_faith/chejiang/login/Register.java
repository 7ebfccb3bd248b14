/*
 * Drives account sign-up against the server at Params.dns. On creation it requests a captcha
 * image; the reply may replace the shared Params.str_cookie session value, and its bitmap reaches
 * the ImageView through the handler field. Tapping the image repeats that request. The SMS button
 * validates the phone, starts a one-second Timer whose ticks drive the handler2 countdown while
 * the button stays disabled, and then posts the request. Submitting checks the fields in a fixed
 * order and posts them; a successful reply stores account flags in Params before the token goes to
 * CxLoginTool.
 */
package com.cx.love_faith.chejiang.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpUtil;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxLoginTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registration screen: collects phone, password twice, image code and SMS code. On success it
 * updates the login state and, once the rights are stored, sets result 3888 and closes.
 */
public class Register extends CxCommonActivity {
    /**
     * Posts form requests; each call passes a CxHttpHandler whose onMySuccess receives the reply
     * as a string that the callers parse as JSON.
     */
    private CxHttpTool cxHttpTool;
    /**
     * Receives the token after a successful registration in registerSubmit and is then asked to
     * load rights.
     */
    private CxLoginTool loginTool;
    private EditText etPhone;
    private ImageView ivCode;
    private Button btnSendCode;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private EditText etImageCode;
    private EditText etMessageCode;
    /**
     * Holds this same activity so the anonymous listeners and handlers can pass it as a Context
     * without qualifying this.
     */
    private CxCommonActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;

        // Both tools are created here, before any listener is bound, because every request path
        // below uses them.
        cxHttpTool = new CxHttpTool(activity);
        loginTool = new CxLoginTool(activity);

        // 绑定返回按钮的事件;
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register.this.finish();
            }
        });

        etPhone = (EditText) findViewById(R.id.registerPhone);
        ivCode = (ImageView) findViewById(R.id.registerImageCode);
        btnSendCode = (Button) findViewById(R.id.registerMessageGetCode);
        etPassword = (EditText) findViewById(R.id.registerPassword);
        etPasswordAgain = (EditText) findViewById(R.id.registerPasswordAgain);
        etImageCode = (EditText) findViewById(R.id.registerImageCodeText);
        etMessageCode = (EditText) findViewById(R.id.registerMessageCode);

        // 绑定验证协议的点击事件;
        findViewById(R.id.registerCheckContract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContract();
            }
        });

        // 首次加载加载Session和验证码;
        getCode();
        // 绑定对验证码图片的事件;
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        // 绑定发送手机验证码的按钮;
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = String.valueOf(etPhone.getText());
                // Only a phone that passes PhoneTool.checkPhone starts the countdown and the SMS
                // request; otherwise the button stays clickable and nothing is sent.
                if (PhoneTool.checkPhone(strPhone)) {
                    getMessageCode(strPhone);
                } else {
                    Toast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 网络注册提交;
        findViewById(R.id.registerSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSubmit();
            }
        });
    }

    /**
     * Fetches the registration agreement by a fixed kind id and passage name. On a success reply
     * it opens NewsContent with the reply's data object serialized into the "detail" extra, which
     * NewsContent parses for DATA_TITLE and DATA_CONTENT. A reply with success false shows
     * nothing.
     */
    private void checkContract() {
        String url = Params.dns + "phoneReadPassageById.do";
        Map<String, String> params = new HashMap<>();
        params.put("passageKindId", "NEWS/3301/3145/3150");
        params.put("passageName", "平台注册协议");

        Handler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                if (o.getBoolean("success")) {
                    JSONObject data = o.getJSONObject("data");
                    Intent intent = new Intent(Register.this.activity, NewsContent.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detail", data.toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, false, false);
    }

    private void getCode() {
        // The current time in milliseconds is appended so every request has a distinct URL and a
        // previously fetched image cannot be returned for it.
        String url = Params.dns + "imageCode.do?timeStamp=" + System.currentTimeMillis();
        // Uses the shared OkHttpClient directly and sends the stored session cookie, so the
        // reply's Set-Cookie header and raw image bytes can both be read.
        OkHttpClient okHttpClient = CxHttpUtil.getInstance();
        final Request request = new Request.Builder()
                .addHeader("cookie", Params.str_cookie)
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns immediately; the result comes back only through the callback below.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 回调不在主线程，Toast需切回UI线程;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取验证码失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the first Set-Cookie header is used. Its text before the first ';' becomes
                // the stored cookie, so "SID=ab12; Path=/" gives "SID=ab12". When no header comes
                // back, the old cookie is kept.
                List<String> cookies = response.headers().values("Set-Cookie");
                if (cookies.size() != 0) {
                    String session = cookies.get(0);
                    String sessionId = session.substring(0, session.indexOf(";"));
                    // The shared static is written only when the value actually changed.
                    if (!Params.str_cookie.equals(sessionId)) {
                        Params.str_cookie = sessionId;
                    }
                }

                // The response is closed only after decoding, because closing it first would end
                // the body stream. decodeStream returns null for bytes it cannot decode, and that
                // null is posted on and clears the image.
                InputStream inputStream = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                response.close();
                // The bitmap is handed to the handler field because ivCode may only be changed on
                // the UI thread.
                Message msg = new Message();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage may set views. Its only messages come from getCode and carry the decoded
     * bitmap in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            ivCode.setImageBitmap(bitmap);
        }
    };

    private void getMessageCode(String strPhone) {
        // The button stays unclickable until handler2 sees the countdown reach zero, so taps
        // during the countdown send nothing.
        btnSendCode.setClickable(false);
        PhoneTool.startMission();
        // time is the countdown start. If PhoneTool.lastTime is 60, the button shows "60s后重发" down
        // to "1s后重发" and is restored on the 61st tick, 60 seconds after the tap.
        time = PhoneTool.lastTime;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                handler2.sendMessage(message);
            }
        };
        // The first tick fires at once, then one every 1000 ms. Timer runs on its own thread, so
        // it only posts an empty message for handler2 to handle on the UI thread.
        timer.schedule(timerTask, 0, 1000);


        // The countdown has already started, so it runs for its full length even if this request
        // fails.
        String url = Params.dns + "phoneLoginPhoneCode.do";
        Map<String, String> params = new HashMap<>();
        params.put("phone", strPhone);

        // This local handler shadows the captcha-image field of the same name for the rest of the
        // method.
        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                // On success the server's own msg text is shown; any other reply gets a fixed
                // failure message.
                if (o.getBoolean("success")) {
                    Toast.makeText(Register.this.activity, o.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Register.this.activity, "手机验证码发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(Register.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, false);
    }

    /**
     * Checks the phone, that both passwords are filled and equal, then the image and SMS codes.
     * The first failing check shows its toast and returns before anything is sent. Blank fields
     * are caught by the empty-string tests, since String.valueOf of an empty Editable is "".
     */
    private void registerSubmit() {
        String strPhone = String.valueOf(etPhone.getText());
        if (!PhoneTool.checkPhone(strPhone)) {
            Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return;
        }
        String strPassword = String.valueOf(etPassword.getText());
        String strPasswordAgain = String.valueOf(etPasswordAgain.getText());
        if (strPassword.equals("") || strPasswordAgain.equals("")) {
            Toast.makeText(activity, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!strPassword.equals(strPasswordAgain)) {
            Toast.makeText(activity, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        String strImageCode = String.valueOf(etImageCode.getText());
        if (strImageCode.equals("")) {
            Toast.makeText(activity, "请输入图片验证码！", Toast.LENGTH_SHORT).show();
            return;
        }
        String strMessageCode = String.valueOf(etMessageCode.getText());
        if (strMessageCode.equals("")) {
            Toast.makeText(activity, "请输入短信验证码！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone number doubles as the username, and both password copies are sent as typed.
        String url = Params.dns + "userRegeditByNamePsw.do";
        Map<String, String> params = new HashMap<>();
        params.put("code", strImageCode);
        params.put("username", strPhone);
        params.put("password", strPassword);
        params.put("passwordAgain", strPasswordAgain);
        params.put("phoneCode", strMessageCode);

        CxHttpHandler handler = new CxHttpHandler(activity) {
            @Override
            public void onMySuccess(String result) {
                JSONObject o = JSONObject.parseObject(result);
                // On failure the server's msg is shown and the form keeps what was typed, so it
                // can be corrected and resubmitted.
                if (!o.getBoolean("success")) {
                    String strMsg = o.getString("msg");
                    Toast.makeText(Register.this.activity, strMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Register.this.activity, "恭喜您！注册成功。", Toast.LENGTH_SHORT).show();
                    // These are stored in static fields of Params, where other code can read them
                    // after this screen closes.
                    Params.alreadyHasAccount = o.getBoolean("alreadyHasAccount");
                    Params.coupons = o.getJSONArray("coupons");
                    // 更新顶端登录信息，权限;
                    String token = o.getString("token");
                    loginTool.updateLoginState(token);
                    loginTool.loadRights();
                }
            }

            @Override
            public void onMyFailure() {
                Toast.makeText(Register.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };

        cxHttpTool.clientPost(url, params, handler, true, false);
    }


    // 验证码控制;
    private int time;
    /**
     * A new Timer is created for each SMS request in getMessageCode; handler2 cancels it when the
     * countdown ends.
     */
    private Timer timer = null;
    /**
     * Also bound to the main Looper at construction. Each empty message from the timer counts as
     * one second of countdown.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Reaching zero resets time to PhoneTool.lastTime, restores the label, stops the timer
            // and re-enables the button, so the next tap starts a fresh countdown.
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
}
