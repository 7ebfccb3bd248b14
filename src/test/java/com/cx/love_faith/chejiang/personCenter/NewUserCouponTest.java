/*
 * Checks that the first Alipay log-in of a new account creates its coupons and shows them in a
 * dialog, and that a later log-in of the same account does neither. alipayLogin walks from the
 * person-centre tab through Login, and through LoginBindPhone when that screen appears. It then
 * hands Login's result back to the main screen that setUp supplies before each test.
 */
package com.cx.love_faith.chejiang.personCenter;

import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.login.LoginBindPhone;
import com.cx.love_faith.chejiang.tool.DBTool.DB_Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cx.love_faith.chejiang.TestSupport.bindPhone;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.returnResult;
import static com.cx.love_faith.chejiang.TestSupport.shownDialog;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewUserCouponTest extends BackendTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = personCenterTab().get();
    }

    /** Logs in from the person-centre tab with Alipay, binding the phone if Alipay asks for it. */
    private void alipayLogin(String phone) {
        // Clearing queued starts first makes follow(main) pick up the Login screen this click
        // starts, not an earlier one.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.personCenterGoToLogin).performClick();
        Login login = (Login) follow(main).get();
        login.findViewById(R.id.loginByAli).performClick();
        // Alipay log-in either finishes Login directly or starts the bind-phone screen. Waiting
        // for either outcome lets the branch below tell them apart.
        waitUntil(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null);
        if (!login.isFinishing()) {
            LoginBindPhone bind = (LoginBindPhone) follow(login).get();
            bindPhone(backend, login, bind, phone);
        }
        // Feeds Login's result back so the main screen refreshes into its logged-in view.
        returnResult(main, login);
    }

    @Test
    public void aNewAccountIsShownItsCouponsOnce() {
        alipayLogin("13300000001");
        Dialog dialog = shownDialog();
        TextView show = (TextView) dialog.findViewById(R.id.windowGetCouponShow);
        assertEquals("1、现金券:10元\n2、现金券:15元\n3、现金券:20元\n4、礼品券:免费洗车一次", show.getText().toString());
        // The four backend coupons match the four lines of the dialog text.
        assertEquals(4, backend.coupons.size());
        dialog.findViewById(R.id.windowGetCouponSure).performClick();

        // Logged out, the same Alipay user logs in again: no coupons, no dialog.
        ContentValues cv = new ContentValues();
        // Writing false to the isLogin row of run_param logs the app out without going through the
        // UI. ShadowDialog.reset then makes shownDialog see only dialogs from the second log-in.
        cv.put("value", "false");
        new DB_Tool(main).getWritableDatabase().update("run_param", cv, "name=?", new String[]{"isLogin"});
        ShadowDialog.reset();
        alipayLogin("13300000001");
        // The phone being shown proves the second log-in has completed, so a null dialog means
        // none was shown, not that none was shown yet.
        assertEquals("13300000001", ((TextView) main.findViewById(R.id.personCenterIndexPhone)).getText().toString());
        assertNull(shownDialog());
    }
}
