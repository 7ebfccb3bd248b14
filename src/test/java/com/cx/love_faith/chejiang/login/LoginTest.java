/*
 * Checks password login, characters that are reserved in form bodies, a refused password, and
 * Alipay login that binds a phone once. TestSupport's logIn and bindPhone drive the screens.
 * Outcomes are read from runtime parameters through runParam and from the backend's tokens map,
 * whose keys are tokens and whose values are user keys.
 */
package com.cx.love_faith.chejiang.login;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.bindPhone;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    @Test
    public void passwordLoginStoresTokenAndProfile() {
        logIn(backend, "13800000001", "secret1");
        assertEquals("true", runParam("isLogin"));
        // After the test's single login, the first key of the token map should be the token the
        // app stored.
        assertEquals(backend.tokens.keySet().iterator().next(), runParam("token"));
        assertEquals("13800000001", JSONObject.parseObject(runParam("personInfo")).getString("BASE_PHONE"));
    }

    @Test
    public void aPasswordWithAmpersandPlusAndPercentLogsIn() {
        // &, + and % are reserved in URL-encoded form bodies; a password sent without encoding
        // would arrive changed and fail.
        logIn(backend, "13800000004", "p&ss+w%rd");
        assertEquals("true", runParam("isLogin"));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNothing() {
        // On failure the screen stays open, isLogin stays "false" and the token stays empty.
        Accounts.createUser(backend, "13800000002", "secret2");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.loginUserName, "13800000002");
        type(login, R.id.loginPassword, "wrong");
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("false", runParam("isLogin"));
        assertEquals("", runParam("token"));
    }

    @Test
    public void alipayLoginBindsAPhoneOnceThenLogsInAtOnce() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The first Alipay login has no bound phone, so the binding screen opens with loginType
        // "ZFB".
        login.findViewById(R.id.loginByAli).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginBindPhone bind = (LoginBindPhone) follow(login).get();
        assertEquals("ZFB", bind.getIntent().getStringExtra("loginType"));
        bindPhone(backend, login, bind, "13800000003");
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(login).getResultCode());
        assertEquals("true", runParam("isLogin"));
        JSONObject user = Accounts.byNameOrPhone(backend, "13800000003");
        // Binding stores the Alipay id on the user found by phone.
        assertNotNull(user.getString("zfbId"));

        // The same Alipay user needs no binding the next time.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // The second login finishes directly, and its token maps to the same user key.
        again.findViewById(R.id.loginByAli).performClick();
        waitUntil(again::isFinishing);
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(again).getResultCode());
        assertEquals(user.getString("key"), backend.tokens.get(runParam("token")));
    }
}
