/*
 * Tests the person-centre tab of the main screen in three states. Logged in, the profile shows and
 * each row starts its own screen. The update check is run against a backend whose version can be
 * raised. Logged out, rows are hidden or inert, a cancelled log-in changes nothing and scanned
 * codes not in recommend-code format are refused. Each test gets the tab from personCenterTab and
 * reads started activities through the Robolectric shadow instead of running them.
 */
package com.cx.love_faith.chejiang.personCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.login.Login;
import com.cx.love_faith.chejiang.personCenter.coupon.PersonCenterCoupon;
import com.cx.love_faith.chejiang.personCenter.info.PersonCenterInfo;
import com.cx.love_faith.chejiang.personCenter.myCar.PersonCenterMyCar;
import com.cx.love_faith.chejiang.personCenter.myCode.PersonCenterMyCode;
import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCar;
import com.cx.love_faith.chejiang.personCenter.order.freeCheck.PersonCenterOrderFreeCheck;
import com.cx.love_faith.chejiang.personCenter.order.homeService.PersonCenterOrderHomeService;
import com.cx.love_faith.chejiang.personCenter.other.PersonCenterOtherNewsList;
import com.cx.love_faith.chejiang.personCenter.other.PersonCenterOtherSettings;
import com.yzq.zxinglibrary.encode.CodeCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.png;
import static com.cx.love_faith.chejiang.TestSupport.scan;
import static com.cx.love_faith.chejiang.TestSupport.shownDialog;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterIndexTest extends BackendTest {

    @Test
    public void loggedInTabShowsTheProfileAndItsRowsOpenTheirScreens() {
        // Logging in before the tab is built makes it open in the logged-in layout, where the scan
        // entry is hidden and the profile shows this account's phone.
        logIn(backend, "13800000001", "secret1");
        MainActivity main = personCenterTab().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.personCenterInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.personCenterInfoLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.personCenterScan).getVisibility());
        assertEquals("用户0001", text(main, R.id.personCenterIndexNickName));
        assertEquals("13800000001", text(main, R.id.personCenterIndexPhone));

        // rows and screens are parallel arrays: the row at index i must start screens[i], so
        // adding a row means adding its screen at the same index. For example, the eighth row,
        // personCenterAcrossProvince, must open PersonCenterOrderHomeService.
        int[] rows = {R.id.personCenterInfo, R.id.personCenterSettings, R.id.personCenterMyCar, R.id.personCenterMyCoupon,
                R.id.personCenterMyRecommendCode, R.id.personCenterCarOrder, R.id.personCenterFreeCheck,
                R.id.personCenterAcrossProvince, R.id.personCenterHelpCenter};
        Class<?>[] screens = {PersonCenterInfo.class, PersonCenterOtherSettings.class, PersonCenterMyCar.class,
                PersonCenterCoupon.class, PersonCenterMyCode.class, PersonCenterOrderCar.class,
                PersonCenterOrderFreeCheck.class, PersonCenterOrderHomeService.class, PersonCenterOtherNewsList.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start caused by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheDownload() {
        MainActivity main = personCenterTab().get();
        // With the backend at its starting version, the check ends in the up-to-date toast and no
        // dialog.
        main.findViewById(R.id.personCenterUpdate).performClick();
        waitUntil(() -> "已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));

        // Raising the backend version to 2.0 makes the same click show the update dialog instead.
        backend.version = "2.0";
        main.findViewById(R.id.personCenterUpdate).performClick();
        waitUntil(() -> shownDialog() != null);
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("检测到新版本，是否更新！", shadowOf(dialog).getMessage().toString());
        // Accepting the update must post exactly one notification whose text names version 2.0
        // once the download is done.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1 && "下载完成 2.0".equals(
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
    }

    @Test
    public void loggedOutTabOffersLogInAndRefusesCodesOfAnotherFormat() throws Exception {
        MainActivity main = personCenterTab().get();
        assertEquals(View.GONE, main.findViewById(R.id.personCenterInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.personCenterSettings).getVisibility());
        // While logged out, a row click starts no screen.
        main.findViewById(R.id.personCenterMyCar).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A log-in given up with back leaves the logged-out view.
        main.findViewById(R.id.personCenterGoToLogin).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Returning RESULT_CANCELED with no data is what backing out of Login delivers. The
        // logged-out view must stay visible afterwards.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.personCenterInfoLogin).getVisibility());

        // Two contents are tried: plain text, and JSON carrying a phone field. Each must be
        // refused with the same format-error toast and no started screen. The toast is reset first
        // so an earlier toast cannot satisfy the assert.
        for (String content : new String[]{"车检网", "{\"phone\":\"13800000009\"}"}) {
            ShadowToast.reset();
            // Encodes the content as a 300 by 300 QR image and passes it through the tab's scan
            // handling.
            scan(main, png(CodeCreator.createQRCode(content, 300, 300, null)));
            assertEquals("推荐码格式错误，请扫描正确的推荐码！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
