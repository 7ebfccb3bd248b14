package run;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.cx.love_faith.chejiang.AppStart;
import com.cx.love_faith.chejiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.shownDialog;
import static com.cx.love_faith.chejiang.TestSupport.idleFor;
import static com.cx.love_faith.chejiang.TestSupport.screenshot;
import static com.cx.love_faith.chejiang.TestSupport.startBackend;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;

/**
 * Starts the app in its host as a user starts it on a new install: the backend stand-in on this
 * machine, the launcher intent to AppStart, the guide, the countdown, then whatever AppStart opens.
 * Prints each screen reached with its visible texts and saves a screenshot of it under target/screens.
 * Run: mvn -q test -Dtest=StartApp (add -Dbackend.version=2.0 to see the update dialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Incremented before each screenshot, so file names sort in the order the screens were shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Backend backend = startBackend();
        System.out.println("backend stand-in at " + backend.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<AppStart> start = Robolectric.buildActivity(AppStart.class, launcher).setup();
        show(start.get());

        // follow returns null when AppStart started nothing, so the guide steps run only when it
        // did.
        ActivityController<Activity> guide = follow(start.get());
        if (guide != null) {
            show(guide.get());
            ((ViewPager) guide.get().findViewById(R.id.cxGuideViewPager)).setCurrentItem(2);
            show(guide.get());
            guide.get().findViewById(R.id.cxGuideStartUse).performClick();
            waitUntil(() -> guide.get().isFinishing());
            // Robolectric resumes nothing by itself when the guide finishes, so this cycle stands
            // in for returning to AppStart; the wait below expects AppStart to finish afterwards.
            start.pause().stop().restart().resume();
            show(start.get());
        }
        waitUntil(() -> start.get().isFinishing());
        ActivityController<Activity> main = follow(start.get());
        // Either the tabs' pager or an update dialog appears, depending on the backend's version,
        // so waiting for either covers both kinds of run.
        waitUntil(() -> main.get().findViewById(R.id.mainViewPager) != null || shownDialog() != null);
        show(main.get());
        if (shownDialog() != null) {
            show("update dialog", shownDialog().getWindow());
        }
        backend.stop();
    }


    private void show(Activity activity) throws Exception {
        show(activity.getClass().getName(), activity.getWindow());
    }

    private void show(String name, Window window) throws Exception {
        idleFor(1000);
        // Only the simple class name is kept: com.cx.love_faith.chejiang.AppStart shown first
        // becomes 1-AppStart.png. "update dialog" has no dot, so it stays whole.
        File file = new File("target/screens/" + (++screens) + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
        screenshot(window.getDecorView(), file);
        System.out.println("on screen: " + name);
        System.out.println("  texts: " + visibleTexts(window.getDecorView()));
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }
}
