/*
 * Drives the home tab of MainActivity against the seeded backend that BackendTest provides. It
 * checks the advert banner, the latest-news list, the tiles that switch tabs or start screens, and
 * the booking tab's banner and notice dialog. home() builds the activity and waits for the banner,
 * and every test starts from it. pages, dots and titleOf read counts and texts straight from the
 * rendered views, while content looks up a passage's body in backend.seed so that loaded HTML can
 * be compared with what the backend holds. SearchTest reuses home() as its own starting point.
 */
package com.cx.love_faith.chejiang.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.EmptyActivity;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.bigCar.BigCar;
import com.cx.love_faith.chejiang.customeWidget.CxBanner;
import com.cx.love_faith.chejiang.homeService.HomeService;
import com.cx.love_faith.chejiang.news.NewsContent;
import com.cx.love_faith.chejiang.sealWithoutCheck.SealWithoutCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.cx.love_faith.chejiang.TestSupport.dialogWith;
import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexTest extends BackendTest {

    /** MainActivity with its tabs built; the home tab is showing. */
    public static MainActivity home() {
        // setup() takes the activity through create, start and resume, but the banner appears
        // later, so the wait keeps callers from getting a null banner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.indexBanner) != null);
        return main;
    }

    /**
     * Counts the adverts bound to the pager's adapter rather than pages laid out on screen.
     */
    static int pages(View banner) {
        return ((ViewPager) banner.findViewById(R.id.cxBannerViewPager)).getAdapter().getCount();
    }

    /**
     * Counts the indicator children; the home test expects this to equal the page count.
     */
    static int dots(View banner) {
        return ((LinearLayout) banner.findViewById(R.id.cxBannerPointer)).getChildCount();
    }

    /**
     * i is a child position among laid-out rows, not an adapter position, so only rows currently
     * on screen can be read this way.
     */
    static String titleOf(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.newsTitle)).getText().toString();
    }

    /**
     * A linear scan that matches DATA_TITLE exactly and returns the first match's DATA_CONTENT. It
     * returns null when no passage has that title, so an equality assertion against it fails
     * instead of throwing.
     */
    String content(String title) {
        for (Object pass : backend.seed.getJSONArray("passages")) {
            if (((JSONObject) pass).getString("DATA_TITLE").equals(title)) {
                return ((JSONObject) pass).getString("DATA_CONTENT");
            }
        }
        return null;
    }

    @Test
    public void homeShowsAdvertsOfTheStoredPlaceAndLatestNews() {
        MainActivity main = home();
        CxBanner banner = (CxBanner) main.findViewById(R.id.indexBanner);
        RecyclerView news = (RecyclerView) main.findViewById(R.id.indexNewsRV);
        // Adverts and news arrive asynchronously, so both must be non-empty before any count is
        // asserted.
        waitUntil(() -> pages(banner) > 0 && news.getChildCount() > 0);
        // 北京市: two country adverts and one of the province; the city's "show" advert is the single image
        assertEquals(3, pages(banner));
        assertEquals(3, dots(banner));
        // The location label shows the area of the stored place.
        assertEquals("东城区", ((TextView) main.findViewById(R.id.indexLocationArea)).getText().toString());
        // Four rows, newest first: index 0 and index 3 hold the first and last seeded titles.
        assertEquals(4, news.getChildCount());
        assertEquals("车检高峰期提醒：月底人多请错峰", titleOf(news, 0));
        assertEquals("异地检车手续进一步简化", titleOf(news, 3));

        // Clicking the second row should open NewsContent for that passage; follow(main) yields
        // the activity the click started.
        news.getChildAt(1).performClick();
        Activity content = follow(main).get();
        assertEquals(NewsContent.class, content.getClass());
        assertEquals("挂车检验周期调整说明", ((TextView) content.findViewById(R.id.newsContentTitle)).getText().toString());
        // The WebView body is read from the shadow's last loadDataWithBaseURL call, so it must
        // equal the seeded DATA_CONTENT exactly.
        String html = shadowOf((WebView) content.findViewById(R.id.newsContent)).getLastLoadDataWithBaseURL().data;
        assertEquals(content("挂车检验周期调整说明"), html);
    }

    /** What a pull on the layout does once the spinner is let go (Robolectric runs no view animations). */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of SwipeRefreshLayout reached by reflection; if the support
        // library names it differently, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener is called, so the refresh test's
        // assertFalse shows that the handler turned it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void pullToRefreshLoadsNewAdvertsAndNews() throws Exception {
        MainActivity main = home();
        CxBanner banner = (CxBanner) main.findViewById(R.id.indexBanner);
        RecyclerView news = (RecyclerView) main.findViewById(R.id.indexNewsRV);
        // Waiting for the exact seeded counts of 3 pages and 4 rows ensures the later change to 4
        // pages comes from the refresh and not from the first load.
        waitUntil(() -> pages(banner) == 3 && news.getChildCount() == 4);
        // The clone of the first passage gets a new title and a later publish date, so it should
        // come first after the reload.
        JSONObject pass = (JSONObject) backend.seed.getJSONArray("passages").getJSONObject(0).clone();
        pass.put("DATA_TITLE", "今日新闻");
        pass.put("DATA_PUB_DATE", "2018-06-01 09:00:00");
        backend.seed.getJSONArray("passages").add(pass);
        // The copied advert gets the distinct key AD009 so that it counts as a new page.
        JSONObject adv = (JSONObject) backend.seed.getJSONArray("adverts").getJSONObject(0).clone();
        adv.put("key", "AD009");
        backend.seed.getJSONArray("adverts").add(adv);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.indexSwipe);
        pull(swipe);
        // 3 seeded adverts plus AD009 give 4 pages, and the new passage takes row 0.
        waitUntil(() -> pages(banner) == 4 && "今日新闻".equals(titleOf(news, 0)));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tilesOpenTheirScreensAndTabs() {
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        // Each tab tile is clicked from tab 0. indexQCZX and indexMoreNews both expect tab 2, so
        // without the reset a click that did nothing would still pass.
        main.findViewById(R.id.indexQCZX).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        main.findViewById(R.id.indexMoreNews).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        main.findViewById(R.id.indexCJYY).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);

        // tiles and screens are parallel arrays: the i-th tile must start the i-th activity.
        // getNextStartedActivity consumes the intent, so each pass sees only its own click.
        int[] tiles = {R.id.indexDCYY, R.id.indexMJGZ, R.id.indexSMQC, R.id.indexSearchText};
        Class<?>[] screens = {BigCar.class, SealWithoutCheck.class, HomeService.class, Search.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // These three tiles all open EmptyActivity and differ only in the title it shows, paired
        // by index with titles.
        int[] empties = {R.id.indexQCYY, R.id.indexQCBJ, R.id.indexQBFW};
        String[] titles = {"汽车医院", "汽车保健", "全部服务"};
        for (int i = 0; i < empties.length; i++) {
            main.findViewById(empties[i]).performClick();
            Activity empty = follow(main).get();
            assertEquals(EmptyActivity.class, empty.getClass());
            assertEquals(titles[i], ((TextView) empty.findViewById(R.id.emptyActivityTitle)).getText().toString());
        }
    }

    @Test
    public void bookingTabShowsCityAdvertsAndServiceNotice() {
        MainActivity main = home();
        // The booking tile switches to tab 1, whose banner and notice dialog load asynchronously.
        main.findViewById(R.id.indexCJYY).performClick();
        View banner = main.findViewById(R.id.carCheckOrderIndexBanner);
        waitUntil(() -> pages(banner) > 0 && dialogWith(R.id.windowNoticeWB) != null);
        // 北京市 市辖区: the adverts of the country, province and city that have a 375x120 picture
        assertEquals(3, pages(banner));
        // dialogWith finds the shown dialog that holds the notice WebView; its body must match the
        // seeded service passage.
        Dialog notice = dialogWith(R.id.windowNoticeWB);
        String html = shadowOf((WebView) notice.findViewById(R.id.windowNoticeWB)).getLastLoadDataWithBaseURL().data;
        assertEquals(content("小车预约_服务说明"), html);
        // The show-more button starts the detailed notice, so the wait runs until an activity has
        // been queued before following it.
        notice.findViewById(R.id.windowNoticeShowMore).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity more = follow(main).get();
        assertEquals("小车预约_详细服务说明", ((TextView) more.findViewById(R.id.newsContentTitle)).getText().toString());
    }
}
