/*
 * Exercises the profile screen PersonCenterInfo and the screens its rows open: nickname, head
 * photo from the camera, phone binding, password questions and password reset, plus refused codes
 * and mismatched passwords. setUp logs in and keeps the backend's user object, so each test can
 * check saved fields both there and in the personInfo run parameter that stored reads. open clicks
 * a row and returns the screen it starts. Tests that need the profile to refresh pass the finished
 * screen's result back to info by hand.
 */
package com.cx.love_faith.chejiang.personCenter.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.login.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.Proxy;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterInfoTest extends BackendTest {

    /**
     * The backend's record of the logged-in account. The app's requests change this same object,
     * so assertions read it after each flow finishes.
     */
    private JSONObject user;
    private PersonCenterInfo info;

    @Before
    public void setUp() throws Exception {
        user = logIn(backend, "13800000001", "secret1");
        info = Robolectric.buildActivity(PersonCenterInfo.class).setup().get();
    }

    /** Taps the row of the profile screen and shows the screen it opens. */
    private Activity open(int row) {
        info.findViewById(row).performClick();
        return follow(info).get();
    }

    private static String stored(String key) {
        // Parses the personInfo run parameter afresh on each call, so it reflects the latest
        // write.
        return JSONObject.parseObject(runParam("personInfo")).getString(key);
    }

    @Test
    public void nicknameAndRealNameAreSaved() {
        Activity detail = open(R.id.llPersonCenterInfoNickName);
        // Submitting with the nickname still empty is refused with a toast, and the screen stays
        // open.
        detail.findViewById(R.id.personCenterInfoDetailSubmit).performClick();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.personCenterInfoDetailNickName, "小王");
        type(detail, R.id.personCenterInfoDetailRealName, "王小明");
        detail.findViewById(R.id.personCenterInfoDetailSubmit).performClick();
        // The asserts below depend on the detail screen having finished.
        waitUntil(() -> detail.isFinishing());

        assertEquals("小王", user.getString("BASE_NICENAME"));
        assertEquals("王小明", user.getString("BASE_REAL_NAME"));
        assertEquals("小王", stored("BASE_NICENAME"));
        // Hands the detail screen's result code back to info, so the header shows the new
        // nickname.
        shadowOf(info).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        assertEquals("小王", text(info, R.id.personCenterInfoHeadNickName));
    }

    @Test
    public void headPhotoFromTheCameraIsUploadedAndThenServed() throws Exception {
        // External storage is set as mounted before the photo flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.llPersonCenterInfoHeadPhoto).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogUploadImageUseCamera).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 120 by 90 red bitmap in the data extra is the camera result. The image the backend
        // later serves must still be 120 wide.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        Activity upload = follow(info).get();
        upload.findViewById(R.id.personCenterInfoUploadPhotoUpload).performClick();
        waitUntil(() -> upload.isFinishing());
        String url = user.getString("BASE_HEAD_PHOTO");
        assertEquals(url, stored("BASE_HEAD_PHOTO"));
        // Fetches the uploaded photo from the URL saved on the user, with no proxy, and checks
        // that the backend serves the uploaded image.
        BufferedImage served = ImageIO.read(new URL(url).openConnection(Proxy.NO_PROXY).getInputStream());
        assertEquals(120, served.getWidth());

        shadowOf(info).receiveResult(upload.getIntent(), shadowOf(upload).getResultCode(), null);
        // Once the upload result is handed back, the camera-or-gallery dialog must be closed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newPhoneIsBoundWithItsSmsCode() {
        Activity bind = open(R.id.llPersonCenterInfoPhone);
        assertEquals("13800000001", text(bind, R.id.personCenterInfoBindPhone));
        type(bind, R.id.personCenterInfoBindPhonePhoneNum, "13900000002");
        bind.findViewById(R.id.personCenterInfoBindPhoneGetCode).performClick();
        waitUntil(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the backend's SMS map for the new number, so the test needs no
        // real message.
        type(bind, R.id.personCenterInfoBindPhoneCode, Accounts.sms(backend).get("13900000002"));
        bind.findViewById(R.id.personCenterInfoBindPhoneSubmit).performClick();
        waitUntil(() -> bind.isFinishing());

        assertEquals("绑定手机成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", user.getString("BASE_PHONE"));
        assertEquals("13900000002", stored("BASE_PHONE"));
    }

    @Test
    public void passwordQuestionsAreSaved() {
        Activity questions = open(R.id.personCenterInfoResetPasswordQuestion);
        type(questions, R.id.personCenterInfoPasswordQuestionQuest1, "母亲的名字");
        type(questions, R.id.personCenterInfoPasswordQuestionQuest2, "第一所学校");
        questions.findViewById(R.id.personCenterInfoPasswordQuestionSubmit).performClick();
        waitUntil(() -> questions.isFinishing());

        assertEquals("恭喜您，密码保护问题设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("母亲的名字", user.getString("BASE_PASSWORD_QUESTION1"));
        assertEquals("第一所学校", stored("BASE_PASSWORD_QUESTION2"));
    }

    @Test
    public void newPasswordSetWithTheSmsCodeLogsIn() {
        Activity reset = open(R.id.personCenterInfoResetPassword);
        assertEquals("13800000001", text(reset, R.id.personCenterInfoResetPasswordPhone));
        reset.findViewById(R.id.personCenterInfoResetPasswordGetCode).performClick();
        // The code is sent and the loading dialog the request showed is gone again
        waitUntil(() -> Accounts.sms(backend).containsKey("13800000001")
                && !((CxCommonActivity) reset).progressDialog.isShowing());
        type(reset, R.id.personCenterInfoResetPasswordNewPassword, "secret2");
        type(reset, R.id.personCenterInfoResetPasswordNewPasswordAgain, "secret2");
        type(reset, R.id.personCenterInfoResetPasswordCode, Accounts.sms(backend).get("13800000001"));
        reset.findViewById(R.id.personCenterInfoDetailSubmit).performClick();
        waitUntil(() -> reset.isFinishing());
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());

        // A fresh Login that finishes with the new password proves the reset took effect at the
        // backend.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.loginUserName, "13800000001");
        type(login, R.id.loginPassword, "secret2");
        login.findViewById(R.id.loginSubmit).performClick();
        waitUntil(() -> login.isFinishing());
    }

    @Test
    public void wrongCodesAndTakenPhonesAreRefused() {
        // 13900000003 is taken by another account first, so asking for a code for it must fail.
        Accounts.createUser(backend, "13900000003", "other1");
        Activity bind = open(R.id.llPersonCenterInfoPhone);
        type(bind, R.id.personCenterInfoBindPhonePhoneNum, "13900000003");
        bind.findViewById(R.id.personCenterInfoBindPhoneGetCode).performClick();
        waitUntil(() -> "获取验证码失败！".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.personCenterInfoBindPhonePhoneNum, "13900000004");
        // 123 was never sent, so the bind is refused: the screen stays open and the user's phone
        // is unchanged.
        type(bind, R.id.personCenterInfoBindPhoneCode, "123");
        bind.findViewById(R.id.personCenterInfoBindPhoneSubmit).performClick();
        waitUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("13800000001", user.getString("BASE_PHONE"));

        Activity reset = open(R.id.personCenterInfoResetPassword);
        type(reset, R.id.personCenterInfoResetPasswordNewPassword, "secret2");
        type(reset, R.id.personCenterInfoResetPasswordNewPasswordAgain, "secret3");
        type(reset, R.id.personCenterInfoResetPasswordCode, "123");
        reset.findViewById(R.id.personCenterInfoDetailSubmit).performClick();
        // The mismatch toast is asserted straight after the click with no wait, so this refusal
        // happens synchronously on submit.
        assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.personCenterInfoResetPasswordNewPasswordAgain, "secret2");
        // Reset so the wrong-code toast below can only come from the second submit.
        ShadowToast.reset();
        reset.findViewById(R.id.personCenterInfoDetailSubmit).performClick();
        waitUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        // The stored password still equals the hash of secret1, so neither refused request changed
        // it.
        assertEquals(Accounts.hash("secret1"), user.getString("password"));
    }
}
