/*
 * Covers registration started from the Login screen. A new phone with a correct captcha and SMS
 * code is registered and logged in with its profile, role and four new coupons. A password with
 * reserved form characters is the one later accepted, and a wrong captcha is refused. setUp opens
 * Register from Login and waits for a visible captcha; fill types every field and submits, and
 * smsCode taps the send button and reads the code from the backend.
 */
package com.cx.love_faith.chejiang.login;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.TestSupport;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.session;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends BackendTest {

    private Login login;
    private Register register;
    /**
     * A field so a test can change it before calling fill; one test uses "&", "+" and "%".
     */
    private String password = "pw123";

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.loginRegister).performClick();
        register = (Register) follow(login).get();
        ImageView captcha = (ImageView) register.findViewById(R.id.registerImageCode);
        waitUntil(() -> captcha.getDrawable() != null);
        assertTrue(captcha.isShown());
    }

    private void fill(String phone, String captcha, String smsCode) {
        type(register, R.id.registerPhone, phone);
        type(register, R.id.registerPassword, password);
        type(register, R.id.registerPasswordAgain, password);
        type(register, R.id.registerImageCodeText, captcha);
        type(register, R.id.registerMessageCode, smsCode);
        register.findViewById(R.id.registerSubmit).performClick();
    }

    /**
     * Reads the code for the phone passed in, but the send tap uses whatever the phone field
     * already holds.
     */
    private String smsCode(String phone) {
        register.findViewById(R.id.registerMessageGetCode).performClick();
        return TestSupport.smsCode(backend, phone);
    }

    @Test
    public void registeringLogsTheNewAccountInWithItsProfile() {
        // The phone is typed first because Java evaluates fill's arguments, including smsCode's
        // send tap, before fill types the phone itself.
        type(register, R.id.registerPhone, "13900000001");
        fill("13900000001", (String) session(backend).get("imageCode"), smsCode("13900000001"));
        waitUntil(register::isFinishing);
        assertEquals("恭喜您！注册成功。", ShadowToast.getTextOfLatestToast());
        returnResult(login, register);
        assertEquals(ReqAndResParam.reply_for_login_success, shadowOf(login).getResultCode());
        assertEquals("true", runParam("isLogin"));
        // The registered account's role is stored as deptRole and must equal Accounts.DEPT_ROLE.
        assertEquals(Accounts.DEPT_ROLE, runParam("deptRole"));
        assertEquals("13900000001", JSONObject.parseObject(runParam("personInfo")).getString("BASE_PHONE"));
        assertFalse(Params.alreadyHasAccount);
        assertEquals(4, Params.coupons.size());
    }

    @Test
    public void aPasswordWithAmpersandPlusAndPercentIsTheOneThatLogsIn() {
        password = "pw&1+2%";
        type(register, R.id.registerPhone, "13900000004");
        fill("13900000004", (String) session(backend).get("imageCode"), smsCode("13900000004"));
        waitUntil(register::isFinishing);
        // A fresh Login with the same password shows that the stored password kept &, + and %; the
        // test passes only if that login finishes.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        type(again, R.id.loginUserName, "13900000004");
        type(again, R.id.loginPassword, password);
        again.findViewById(R.id.loginSubmit).performClick();
        waitUntil(again::isFinishing);
    }

    @Test
    public void aWrongCaptchaIsRefused() {
        String captcha = (String) session(backend).get("imageCode");
        type(register, R.id.registerPhone, "13900000003");
        // Appending "9" makes the captcha wrong while the SMS code stays valid, so the captcha is
        // the only reason for the refusal.
        fill("13900000003", captcha + "9", smsCode("13900000003"));
        waitUntil(() -> "图片验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("false", runParam("isLogin"));
    }
}
