/*
 * Checks login by SMS code. A new phone gets an account with four coupons, a wrong code is
 * refused, and a known phone logs in without new coupons. sendCode types the phone, taps send and
 * reads the code the backend stored for that phone, so no real SMS is needed. The send-button
 * countdown is kept in static fields of PhoneTool, so a second screen opened while it runs also
 * sees the button disabled.
 */
package com.cx.love_faith.chejiang.login;

import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.TestSupport;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneTest extends BackendTest {

    private String sendCode(LoginByPhone screen, String phone) {
        type(screen, R.id.loginByPhonePhone, phone);
        screen.findViewById(R.id.loginByPhoneSendCode).performClick();
        return TestSupport.smsCode(backend, phone);
    }

    @Test
    public void aNewPhoneGetsAnAccountAndTheResendWaitsOutTheCountdown() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.loginByPhoneCode).performClick();
        LoginByPhone screen = (LoginByPhone) follow(login).get();
        String code = sendCode(screen, "13700000001");
        Button send = (Button) screen.findViewById(R.id.loginByPhoneSendCode);
        // The button shows the remaining seconds followed by a fixed suffix; the pattern accepts
        // any number of digits.
        assertTrue(send.getText().toString().matches("\\d+s后重发"));
        assertFalse(send.isClickable());
        // A screen opened while the countdown runs goes on with it.
        waitUntil(() -> PhoneTool.time != PhoneTool.lastTime);
        LoginByPhone other = Robolectric.buildActivity(LoginByPhone.class).setup().get();
        assertFalse(other.findViewById(R.id.loginByPhoneSendCode).isClickable());

        type(screen, R.id.loginByPhoneCode, code);
        screen.findViewById(R.id.loginByPhoneSubmit).performClick();
        waitUntil(screen::isFinishing);
        // Hands the finished screen's result to login so the result code can be read there.
        returnResult(login, screen);
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(login).getResultCode());
        assertEquals("true", runParam("isLogin"));
        assertEquals("13700000001", JSONObject.parseObject(runParam("personInfo")).getString("BASE_PHONE"));
        // A new account reports alreadyHasAccount false and receives four coupons.
        assertFalse(Params.alreadyHasAccount);
        assertEquals(4, Params.coupons.size());
    }

    @Test
    public void aWrongCodeIsRefusedAndAKnownPhoneGetsNoNewCoupons() {
        // Creating the user first makes this an existing account.
        Accounts.createUser(backend, "13700000002", "pw");
        LoginByPhone screen = Robolectric.buildActivity(LoginByPhone.class).setup().get();
        String code = sendCode(screen, "13700000002");
        // Appending a digit guarantees a wrong code.
        type(screen, R.id.loginByPhoneCode, code + "0");
        screen.findViewById(R.id.loginByPhoneSubmit).performClick();
        waitUntil(() -> "短信验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", runParam("isLogin"));

        // The right code still logs in after a refusal, so a wrong attempt does not spend the
        // code.
        type(screen, R.id.loginByPhoneCode, code);
        screen.findViewById(R.id.loginByPhoneSubmit).performClick();
        waitUntil(screen::isFinishing);
        // An existing account reports alreadyHasAccount true and gets no coupons.
        assertTrue(Params.alreadyHasAccount);
        assertEquals(0, Params.coupons.size());
    }
}
