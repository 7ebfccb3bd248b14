/*
 * Starts a password reset from a phone number, two security answers and an image captcha. The
 * captcha image is fetched through the shared OkHttp client when the screen opens and on each tap
 * of the image. Its session cookie is read from and written to Params.str_cookie, and the decoded
 * Bitmap reaches the main thread through the handler field. Submit validates the phone, the
 * answers and the captcha in that order, then posts them to forgetPasswordCheckAnswer.do. A
 * successful reply opens LoginForgetPasswordResetPassword with the returned key and voucher; a
 * failed one fetches a new captcha and shows the server message.
 */
package com.cx.love_faith.chejiang.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpUtil;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
*
* 简述: 忘记密码
*
* */
public class LoginForgetPassword extends CxCommonActivity {
    private CxHttpTool cxHttpTool;
    private EditText etPhone, etAnswer1, etAnswer2, etCode;
    private ImageView ivCode;
    private CxCommonActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_password);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivCode = (ImageView) findViewById(R.id.loginForgetPasswordImageCode);
        etPhone = (EditText) findViewById(R.id.loginForgetPasswordPhone);
        etAnswer1 = (EditText) findViewById(R.id.loginForgetPasswordAnswer1);
        etAnswer2 = (EditText) findViewById(R.id.loginForgetPasswordAnswer2);
        etCode = (EditText) findViewById(R.id.loginForgetPasswordCode);
        // The first captcha is requested as soon as the views exist; tapping the image requests a
        // fresh one.
        getImageCode();
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });
        findViewById(R.id.loginForgetPasswordSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: phone format, both answers, then the captcha.
                // The first failure shows its toast and stops without sending a request.
                String strPhone = String.valueOf(etPhone.getText());
                if (PhoneTool.checkPhone(strPhone)) {
                    String strAnswer1 = String.valueOf(etAnswer1.getText());
                    String strAnswer2 = String.valueOf(etAnswer2.getText());
                    if(strAnswer1.equals("")||strAnswer2.equals("")){
                        Toast.makeText(activity, "请输入密保问题！", Toast.LENGTH_SHORT).show();
                    }else{
                        String strCode = String.valueOf(etCode.getText());
                        if (strCode.equals("")) {
                            Toast.makeText(activity, "请输入验证码！", Toast.LENGTH_SHORT).show();
                        } else {
                            String url = Params.dns + "forgetPasswordCheckAnswer.do";
                            Map<String, String> params = new HashMap<>();
                            params.put("phone", strPhone);
                            params.put("answer1", strAnswer1);
                            params.put("answer2", strAnswer2);
                            params.put("code", strCode);
                            // This local handler hides the handler field only inside this block;
                            // getImageCode still posts captcha images to the field.
                            Handler handler = new CxHttpHandler(activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    JSONObject o = JSONObject.parseObject(result);
                                    if (o.getBoolean("success")) {
                                        String strVoucher = o.getString("voucher");
                                        String strKey = o.getString("key");
                                        // key, phone and voucher are the three extras
                                        // LoginForgetPasswordResetPassword reads in initData. This
                                        // activity is not finished, so finishing the reset screen
                                        // returns here.
                                        Intent intent = new Intent(activity, LoginForgetPasswordResetPassword.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("key", strKey);
                                        bundle.putString("phone", strPhone);
                                        bundle.putString("voucher", strVoucher);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        // A rejected attempt fetches a new captcha before the
                                        // server's message is shown.
                                        getImageCode();
                                        String strMsg = o.getString("msg");
                                        Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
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
                } else {
                    Toast.makeText(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getImageCode() {
        // The current time in milliseconds gives each request a distinct URL.
        String url = Params.dns + "forgetPasswordImageCode.do?timeStamp=" + System.currentTimeMillis();
        OkHttpClient okHttpClient = CxHttpUtil.getInstance();
        // Sends the stored session cookie so the captcha request carries the same session as
        // earlier requests.
        Request request = new Request.Builder().addHeader("cookie",Params.str_cookie).url(url).build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the main thread. Both callbacks run on an OkHttp thread,
        // which is why the failure toast goes through runOnUiThread and the bitmap goes through
        // handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 回调不在主线程，提示需切回主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "获取验证码失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 保存服务器返回的会话 Cookie
                List<String> cookies = response.headers().values("Set-Cookie");
                if(cookies.size()!=0){
                    // Only the first Set-Cookie header is used, cut at its first semicolon to drop
                    // the attributes. For example, "JSESSIONID=abc; Path=/" becomes
                    // "JSESSIONID=abc". Params.str_cookie is replaced only when the value differs.
                    String session = cookies.get(0);
                    String sessionId = session.substring(0, session.indexOf(";"));
                    if(!Params.str_cookie.equals(sessionId))
                        Params.str_cookie = sessionId;
                }
                InputStream inputStream = response.body().byteStream();
                // decodeStream reads the body before the response is closed on the next line. If
                // the bytes are not an image it returns null, which then clears the ImageView.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                response.close();
                Message msg = new Message();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may set the ImageView.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            ivCode.setImageBitmap(bitmap);
        }
    };
}
