/*
 * Drives the WeChat log-in flow against the test backend under Robolectric. Each test opens a
 * Login screen, then builds a WXEntryActivity and hands it a SendAuth.Resp as WeChat would,
 * waiting for Login to react. The first test takes a new WeChat identity through the phone-binding
 * screen, then answers again with the same code to show that a bound identity logs straight in.
 * The second shows that a cancelled authorisation only toasts and closes, and that a wrong SMS
 * code keeps the bind screen open with nobody logged in.
 */
package com.cx.love_faith.chejiang.wxapi;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.login.LoginBindPhone;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.bindPhone;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends BackendTest {

    /** Plays WeChat's part: its answer to the Login screen's SendAuth.Req. */
    private WXEntryActivity answer(int errCode, String code) {
        // setup() takes the activity through create, start and resume before onResp is delivered.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        wx.onResp(resp);
        return wx;
    }

    @Test
    public void aNewWeChatUserBindsAPhoneThenLogsInAtOnce() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // wXLoginPhone.do hashes the code into the WeChat identity, so answering again below with
        // the same code reaches the identity bound here.
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        // The reply arrives asynchronously, so the test polls until Login starts its next screen.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginBindPhone bind = (LoginBindPhone) follow(login).get();
        assertEquals("WX", bind.getIntent().getStringExtra("loginType"));
        bindPhone(backend, login, bind, "13400000001");
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(login).getResultCode());
        assertEquals("13400000001", JSONObject.parseObject(runParam("personInfo")).getString("BASE_PHONE"));

        Login again = Robolectric.buildActivity(Login.class).setup().get();
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        // thirdLogin answers needBind false for an identity already on an account, so Login is
        // expected to finish without opening a bind screen.
        waitUntil(again::isFinishing);
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(again).getResultCode());
        // The saved token must map to the key of the account made for the bound phone, which
        // proves the second log-in reached the same user.
        assertEquals(Accounts.byNameOrPhone(backend, "13400000001").getString("key"),
                backend.tokens.get(runParam("token")));
    }

    @Test
    public void aCancelledAuthorisationAndAWrongSmsCodeLogNobodyIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A cancelled answer carries no code; a toast and the finished WXEntryActivity are its
        // only effects.
        WXEntryActivity wx = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("用户取消授权!", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        answer(BaseResp.ErrCode.ERR_OK, "wx-code-2");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        LoginBindPhone bind = (LoginBindPhone) follow(login).get();
        type(bind, R.id.loginBindPhoneNum, "13400000002");
        // No SMS code was requested for this number, so smsOk has no stored code to match and
        // refuses "0000".
        type(bind, R.id.loginBindPhoneCode, "0000");
        bind.findViewById(R.id.loginBindPhoneSubmit).performClick();
        waitUntil(() -> "短信验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("false", runParam("isLogin"));
    }
}
