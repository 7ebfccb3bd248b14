package com.cx.love_faith.chejiang;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cx.love_faith.chejiang.tool.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.shownDialog;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTest {

    /**
     * Starts AppStart with the launcher intent and runs it up to resumed, as tapping the app icon
     * would.
     */
    private ActivityController<AppStart> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(AppStart.class, launcher).setup();
    }

    @Test
    public void newInstallShowsGuideThenCountsDownToTheFourTabs() {
        ActivityController<AppStart> start = launch();
        ActivityController<Activity> guide = follow(start.get());
        assertEquals(WelcomeGuide.class, guide.get().getClass());
        ((ViewPager) guide.get().findViewById(R.id.cxGuideViewPager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.get().findViewById(R.id.cxGuideStartUse).getVisibility());
        guide.get().findViewById(R.id.cxGuideStartUse).performClick();
        waitUntil(() -> guide.get().isFinishing());
        // Robolectric does not bring AppStart back when the guide finishes, so this lifecycle
        // cycle returns it to the front.
        start.pause().stop().restart().resume();

        waitUntil(() -> start.get().isFinishing());
        ActivityController<Activity> main = follow(start.get());
        assertEquals(MainActivity.class, main.get().getClass());
        waitUntil(() -> main.get().findViewById(R.id.mainViewPager) != null);
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.mainViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1.0", Params.localVersion);

        // The guide is not shown a second time.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Earlier started intents were cleared just above, so a null here means this launch opened
        // nothing, the guide included.
        ActivityController<AppStart> again = launch();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialogInsteadOfTabs() {
        backend.version = "2.0";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> shownDialog() != null);
        TextView title = (TextView) shownDialog().findViewById(R.id.updateAppDialogTitle);
        assertEquals("是否升级到2.0版本？", title.getText().toString());
        assertNull(main.get().findViewById(R.id.mainViewPager));
    }

    @Test
    public void failedUpdateCheckStillOpensTheFourTabs() {
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.mainViewPager) != null);
        assertTrue(ShadowToast.showedToast("查询新版本失败！"));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.mainViewPager)).getAdapter().getCount());
    }

    @Test
    public void tabsKeepBackForTheExitHintAndLeaveOtherKeysToTheSystem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.mainViewPager) != null);
        // A false return from dispatchKeyEvent means the key was not consumed and passes on to the
        // system.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
    }

}
