/*
 * Sets a new password after the forgot-password checks pass. initData reads phone, voucher and key
 * from the intent extras and shows the phone number. Submit checks that both password fields are
 * filled and equal. It then posts them, with the three stored values, to
 * forgetPasswordResetPassword.do and closes the screen when the server reports success.
 */
package com.cx.love_faith.chejiang.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.HashMap;
import java.util.Map;

/*
*
* 简述: 重置密码
*
* */
public class LoginForgetPasswordResetPassword extends CxCommonActivity {
    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;
    private TextView tvPhone;
    private EditText etPassword, etPasswordAgain;
    /**
     * Set once by initData from the starting intent's extras and sent back unchanged with the new
     * password.
     */
    private String strKey, strPhone, strVoucher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_password_reset_password);
        activity = this;
        cxHttpTool = new CxHttpTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPhone = (TextView) findViewById(R.id.loginForgetPasswordResetPasswordPhone);
        etPassword = (EditText) findViewById(R.id.loginForgetPasswordResetPasswordPassword);
        etPasswordAgain = (EditText) findViewById(R.id.loginForgetPasswordResetPasswordPasswordAgain);
        initData();
        findViewById(R.id.loginForgetPasswordResetPasswordSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordSubmit();
            }
        });
    }

    private void changePasswordSubmit() {
        String strPassword = String.valueOf(etPassword.getText());
        String strPasswordAgain = String.valueOf(etPasswordAgain.getText());
        // Empty fields are checked before equality, so two empty fields get the missing-password
        // toast rather than the mismatch one.
        if (strPassword.equals("") || strPasswordAgain.equals("")) {
            Toast.makeText(activity, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else {
            if (strPassword.equals(strPasswordAgain)) {
                String url = Params.dns + "forgetPasswordResetPassword.do";
                Map<String, String> params = new HashMap<>();
                params.put("key", strKey);
                params.put("phone", strPhone);
                params.put("voucher", strVoucher);
                params.put("password", strPassword);
                params.put("passwordAgain", strPasswordAgain);
                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                       JSONObject o = JSONObject.parseObject(result);
                        // The server message is shown whether or not the reset succeeded. Only
                        // success finishes the activity; otherwise the user stays here to try
                        // again.
                        Toast.makeText(activity, o.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (o.getBoolean("success")) {
                            finish();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "修改密码失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                cxHttpTool.clientPost(url, params, handler, true, false);
            } else {
                Toast.makeText(activity, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // initData is called only after tvPhone has been found in onCreate, because it writes the
        // phone number into that view.
        strPhone = bundle.getString("phone");
        tvPhone.setText("手机号码：" + strPhone);
        strVoucher = bundle.getString("voucher");
        strKey = bundle.getString("key");
    }
}
