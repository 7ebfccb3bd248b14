/*
 * Tests that the person centre's help centre, customer service and about entries open article
 * lists and their first articles, and that settings clear the image cache and log out. setUp logs
 * a fixed user in before each test. confirm taps a settings row, accepts its dialog and runs the
 * main looper idle, so the toast or finish is in place before the caller asserts. firstArticle
 * waits for a list to load, then opens its first entry.
 */
package com.cx.love_faith.chejiang.personCenter.other;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.text;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.logIn;
import static com.cx.love_faith.chejiang.TestSupport.personCenterTab;
import static com.cx.love_faith.chejiang.TestSupport.runParam;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterOtherTest extends BackendTest {

    @Before
    public void setUp() throws Exception {
        logIn(backend, "13800000001", "secret1");
    }

    private static void confirm(Activity a, int row) {
        a.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the caller
        // checks for a toast or a finishing screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the article list and opens its first article. */
    private static Activity firstArticle(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.personCenterOtherNewsListRV);
        // The list fills asynchronously, so both the adapter and at least one laid-out child must
        // exist before row 0 can be tapped.
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        return follow(list).get();
    }

    @Test
    public void helpCentreCustomerServiceAndAboutOpenTheirArticles() {
        MainActivity main = personCenterTab().get();
        main.findViewById(R.id.personCenterHelpCenter).performClick();
        Activity help = follow(main).get();
        assertEquals("帮助中心", text(help, R.id.personCenterOtherNewsListTitle));
        assertEquals("如何预约车检", text(firstArticle(help), R.id.newsContentTitle));

        main.findViewById(R.id.personCenterSettings).performClick();
        Activity settings = follow(main).get();
        settings.findViewById(R.id.personCenterOtherSettingsLLCustomerService).performClick();
        // Customer service opens a news list directly, so firstArticle runs on the screen that
        // follows settings.
        assertEquals("联系客服", text(firstArticle(follow(settings).get()), R.id.newsContentTitle));
        settings.findViewById(R.id.personCenterOtherSettingsLLAboutUs).performClick();
        Activity about = follow(settings).get();
        assertEquals("关于车检网", text(about, R.id.personCenterOtherNewsListTitle));
        assertEquals("关于我们", text(firstArticle(about), R.id.newsContentTitle));
    }

    @Test
    public void settingsClearTheImageCacheAndLogOut() {
        ActivityController<MainActivity> main = personCenterTab();
        main.get().findViewById(R.id.personCenterSettings).performClick();
        Activity settings = follow(main.get()).get();
        confirm(settings, R.id.personCenterOtherSettingsLLClearCache);
        assertEquals("清楚缓存成功！", ShadowToast.getTextOfLatestToast());

        confirm(settings, R.id.personCenterOtherSettingsLLLoginOut);
        assertTrue(settings.isFinishing());
        // Logging out resets the run params isLogin to "false" and token to an empty string.
        assertEquals("false", runParam("isLogin"));
        assertEquals("", runParam("token"));
        // Cycling the main screen through pause, stop, restart, start and resume makes it show the
        // logged-out state: the login prompt visible and the user info gone.
        main.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.personCenterInfoLogin).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.personCenterInfo).getVisibility());
    }
}
