/*
 * Checks that a recommend code survives logout and is credited at sign-up. The test logs in one
 * account, opens its recommend-code screen and saves the drawn code bitmap as a PNG. It then logs
 * out through settings and scans that PNG from the logged-out person-centre tab. It expects
 * LoginByPhone to open showing the recommending phone. An SMS login there by a new phone must
 * leave the first account's key as the new account's "recommender" in backend. The order matters:
 * the image is captured while still logged in, and the backend record is read only after the login
 * screen finishes.
 */
package com.cx.love_faith.chejiang.personCenter.myCode;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.login.LoginByPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Accounts;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.png;
import static com.cx.love_faith.chejiang.TestSupport.scan;
import static com.cx.love_faith.chejiang.TestSupport.smsCode;
import static com.cx.love_faith.chejiang.TestSupport.type;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterMyCodeTest extends BackendTest {

    @Test
    public void myCodeScannedOnALoggedOutTabLeadsToLoginByPhoneThatSendsTheRecommender() throws Exception {
        // The "key" of the logged-in account is the value the backend is expected to store as
        // recommender at the end.
        String recommender = logIn(backend, "13800000001", "secret1").getString("key");
        MainActivity main = personCenterTab().get();
        main.findViewById(R.id.personCenterMyRecommendCode).performClick();
        Activity myCode = follow(main).get();
        ImageView code = (ImageView) myCode.findViewById(R.id.personCenterCouponMyCodeImageCode);
        // The code image is set asynchronously; reading the drawable earlier would give null and
        // the cast below would fail.
        waitUntil(() -> code.getDrawable() != null);
        // png writes the bitmap to a file so that scan can feed the same code in after logout.
        File image = png(((BitmapDrawable) code.getDrawable()).getBitmap());

        main.findViewById(R.id.personCenterSettings).performClick();
        Activity settings = follow(main).get();
        settings.findViewById(R.id.personCenterOtherSettingsLLLoginOut).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A freshly obtained tab after logout, so the scan runs with no session and must route to
        // the phone login.
        MainActivity loggedOut = personCenterTab().get();
        scan(loggedOut, image);
        Activity login = follow(loggedOut).get();
        assertEquals(LoginByPhone.class, login.getClass());
        assertEquals("推荐您的账号：13800000001", ((TextView) login.findViewById(R.id.loginByPhoneRecommend)).getText().toString());

        // A new phone logs in there; the stand-in recorded the recommender the app sent.
        type(login, R.id.loginByPhonePhone, "13700000009");
        login.findViewById(R.id.loginByPhoneSendCode).performClick();
        type(login, R.id.loginByPhoneCode, smsCode(backend, "13700000009"));
        login.findViewById(R.id.loginByPhoneSubmit).performClick();
        // The new account's record is only checked once submit has completed and the login
        // activity is finishing.
        waitUntil(login::isFinishing);
        assertEquals(recommender, Accounts.byNameOrPhone(backend, "13700000009").getString("recommender"));
    }
}
