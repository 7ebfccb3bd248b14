/*
 * Covers password recovery. The phone, two security answers and a captcha lead to a reset screen,
 * and the new password then logs in; wrong answers are refused with a fresh captcha, and the reset
 * screen's voucher works only once. setUp creates the user with both answers, opens the forget
 * screen from Login and waits for the captcha image. answer fills and submits the form, and reset
 * answers correctly using the captcha text read from the backend session, then enters the new
 * password twice.
 */
package com.cx.love_faith.chejiang.login;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.session;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginForgetPasswordTest extends BackendTest {

    private Login login;
    private LoginForgetPassword forget;

    @Before
    public void setUp() throws Exception {
        // Both answers are set on the created user before any screen opens. answer() always sends
        // the second one unchanged, so only answer1 varies between tests.
        JSONObject user = Accounts.createUser(backend, "13600000001", "old");
        user.put("BASE_PASSWORD_QUESTION1", "杭州");
        user.put("BASE_PASSWORD_QUESTION2", "小白");
        login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.loginForgetPassword).performClick();
        forget = (LoginForgetPassword) follow(login).get();
        ImageView captcha = (ImageView) forget.findViewById(R.id.loginForgetPasswordImageCode);
        // The tests read imageCode from the backend session, so the captcha must have been fetched
        // first.
        waitUntil(() -> captcha.getDrawable() != null);
    }

    private void answer(String answer1, String captcha) {
        type(forget, R.id.loginForgetPasswordPhone, "13600000001");
        type(forget, R.id.loginForgetPasswordAnswer1, answer1);
        type(forget, R.id.loginForgetPasswordAnswer2, "小白");
        type(forget, R.id.loginForgetPasswordCode, captcha);
        forget.findViewById(R.id.loginForgetPasswordSubmit).performClick();
    }

    private LoginForgetPasswordResetPassword reset(String password) {
        // A correct submission starts the reset screen asynchronously, so the wait runs until it
        // is queued before following it.
        answer("杭州", (String) session(backend).get("imageCode"));
        waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        LoginForgetPasswordResetPassword reset = (LoginForgetPasswordResetPassword) follow(forget).get();
        type(reset, R.id.loginForgetPasswordResetPasswordPassword, password);
        type(reset, R.id.loginForgetPasswordResetPasswordPasswordAgain, password);
        reset.findViewById(R.id.loginForgetPasswordResetPasswordSubmit).performClick();
        return reset;
    }

    @Test
    public void answeringTheQuestionsSetsANewPasswordThatLogsIn() {
        LoginForgetPasswordResetPassword reset = reset("new1");
        // The reset screen shows the phone carried over from the forget screen.
        assertEquals("手机号码：13600000001",
                ((TextView) reset.findViewById(R.id.loginForgetPasswordResetPasswordPhone)).getText().toString());
        waitUntil(reset::isFinishing);
        assertEquals("密码已重置，请用新密码登录！", ShadowToast.getTextOfLatestToast());

        // Logging in through the original Login screen with the new password shows that the stored
        // password changed.
        type(login, R.id.loginUserName, "13600000001");
        type(login, R.id.loginPassword, "new1");
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(login::isFinishing);
        assertEquals("true", runParam("isLogin"));
    }

    @Test
    public void wrongAnswersAreRefusedAndAVoucherServesOnce() {
        ImageView captcha = (ImageView) forget.findViewById(R.id.loginForgetPasswordImageCode);
        // Kept so the test can detect that the drawable is replaced after the refusal.
        Object first = captcha.getDrawable();
        answer("上海", (String) session(backend).get("imageCode"));
        waitUntil(() -> "密保问题的答案不正确！".equals(ShadowToast.getTextOfLatestToast()));
        // A refused answer brings a new captcha.
        waitUntil(() -> captcha.getDrawable() != first);

        LoginForgetPasswordResetPassword reset = reset("new2");
        waitUntil(reset::isFinishing);
        // A second reset screen built from the same intent reuses a voucher the first one already
        // spent. It must be refused, stay open, and leave the password hashed from "new2".
        LoginForgetPasswordResetPassword again = Robolectric.buildActivity(
                LoginForgetPasswordResetPassword.class, reset.getIntent()).setup().get();
        type(again, R.id.loginForgetPasswordResetPasswordPassword, "new3");
        type(again, R.id.loginForgetPasswordResetPasswordPasswordAgain, "new3");
        again.findViewById(R.id.loginForgetPasswordResetPasswordSubmit).performClick();
        waitUntil(() -> "凭证已失效，请重新回答密保问题！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(Accounts.hash("new2"), Accounts.byNameOrPhone(backend, "13600000001").getString("password"));
    }
}
